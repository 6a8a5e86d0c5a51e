/*
 * Reads and writes little-endian 16- and 32-bit integers and NUL-terminated UTF-8 strings in byte
 * arrays at an offset the caller gives. Each writer returns the offset just past its output, so
 * calls can be chained to pack one buffer.
 */
package com.raltetix.rs.util;

import java.io.UnsupportedEncodingException;

public class ByteUtils {
	public static int readUnsignedShort(byte[] src, int offset) {
		// The low byte sits at offset and the high byte at offset+1, and the 0xFF masks stop sign
		// extension, so 0x34,0x12 gives 0x1234 and 0xFF,0xFF gives 65535.
		return (src[(offset + 1)] & 0xFF) << 8 | src[(offset + 0)] & 0xFF;
	}
	
	public static short readShort(byte[] src, int offset) {
		// Uses the same bytes as readUnsignedShort, but the cast to short turns 0xFF,0xFF into -1.
		return (short) ((src[(offset + 1)] & 0xFF) << 8 | src[(offset + 0)] & 0xFF);
	}
	
	public static int readInt(byte[] src, int offset) {
		// Builds the value from the most significant byte downward, so 0x78,0x56,0x34,0x12 gives
		// 0x12345678.
		int ret = (src[(offset + 3)] & 0xFF) << 8 | src[(offset + 2)] & 0xFF;
		ret = ret << 8 | src[(offset + 1)] & 0xFF;
		ret = ret << 8 | src[(offset + 0)] & 0xFF;
		return ret;
	}
	
	public static byte[] intToBytesLE(int data) {
		byte[] dst = new byte[4];
		writeInt(data, dst, 0);
		return dst;
	}
	
	public static int writeString(byte[] src, int offset, String string) {
		if (string != null) {
			byte[] data = null;
			try {
				data = string.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			int length = data.length;
			// src must have room for the UTF-8 bytes plus the terminator, or arraycopy or the
			// store below throws.
			System.arraycopy(data, 0, src, offset, length);
			offset += length;
		}
		// The zero is written even for a null string, so null is stored as an empty string and the
		// offset advances by one.
		src[(offset++)] = 0;

		return offset;
	}
	
	public static int writeUnsignedShort(int data, byte[] dst, int offset) {
		dst[(offset + 0)] = ((byte) data);
		dst[(offset + 1)] = ((byte) (data >> 8));

		offset += 2;
		return offset;
	}
	
	public static int writeInt(int data, byte[] dst, int offset) {
		dst[(offset + 0)] = ((byte) data);
		dst[(offset + 1)] = ((byte) (data >> 8));
		dst[(offset + 2)] = ((byte) (data >> 16));
		dst[(offset + 3)] = ((byte) (data >> 24));

		offset += 4;
		return offset;
	}
	
	public static int writeShort(short data, byte[] dst, int offset) {
		dst[(offset + 0)] = ((byte) data);
		dst[(offset + 1)] = ((byte) (data >> 8));

		offset += 2;
		return offset;
	}
}
