/*
 * Encodes a field as one type byte, a 4-byte length, and then data held in a reusable buffer that
 * starts at 204800 bytes and grows only when an incoming length exceeds it. write emits the whole
 * buffer and size counts buffer.length plus 5, so both follow the buffer's capacity rather than
 * the length field. readChunk picks its starting stage from readPoint: 0 starts at the type byte,
 * 1 at the length, and 2 at the data.
 */
package com.raltetix.rs.net.model;

import com.raltetix.rs.util.ByteUtils;

/**
 * 데이터 리드를 위한 최대 버퍼
 */
public class BufferedDataField implements BinaryField {
    public byte type;
    public int length;

    public byte[] buffer = new byte[204800];

    @Override
    public void write(byte[] readBuffer, int offset) {
        int fillPoint = offset;

        // write type.1B || length
        readBuffer[fillPoint] = type;  // write

        byte[] lengthB = ByteUtils.intToBytesLE(length);
        // ++fillPoint steps past the type byte before the copy, so the length lands at offset+1,
        // and the following += 4 leaves fillPoint at offset+5, where data starts.
        System.arraycopy(lengthB, 0, readBuffer, ++fillPoint, 4);
        fillPoint += 4;

        if (null != buffer) {
            // write data
            System.arraycopy(buffer, 0, readBuffer, fillPoint, buffer.length);
        }
    }

    @Override
    public void readChunk(byte[] readBuffer, int offset, int readPoint, int readSize) {
        int fillPoint = offset;

        // read type.1B
        if (readPoint <= 0) {
            // With readPoint 0 the chunk starts at the type byte, and a readSize of 1 ends the
            // call right after it.
            type = readBuffer[fillPoint];
            fillPoint += 1;
        }

        // early return.
        if (fillPoint - offset >= readSize) return;

        // read length
        if (1 >= readPoint) {
            // Runs for readPoint 0 or 1; with readPoint 1 the type step was skipped, so the length
            // is read at offset itself.
            length = ByteUtils.readInt(readBuffer, fillPoint);
            fillPoint += 4;

        }

        // early return.
        if (fillPoint - offset >= readSize) return;

        // read data
        if (2 >= readPoint && length >= 0 && length <= readBuffer.length - fillPoint) {
            // The buffer only grows: a length of 300000 replaces the 204800-byte array, while
            // smaller lengths reuse it, so bytes past length keep earlier contents.
            if (buffer.length < length) {
                buffer = new byte[length];
            }
            System.arraycopy(readBuffer, fillPoint, buffer, 0, length);
        }
    }

    @Override
    public void read(byte[] readBuffer, int offset) {
        // type.1B || length.4B || data.(length)B
        type = readBuffer[offset];
        // Unlike readChunk, read has no sign or bounds check on length, so a negative or oversized
        // length makes arraycopy throw.
        length = ByteUtils.readInt(readBuffer, offset + 1);
        if (buffer.length < length) {
            buffer = new byte[length];
        }
        System.arraycopy(readBuffer, offset + 5, buffer, 0, length);
    }

    @Override
    public int size() {
        int length = 0;
        if (null != buffer) {
            length = buffer.length;
        }

        // With the default buffer this gives 204800 + 1 + 4 = 204805, whatever length holds.
        return length + 1 + 4;
    }
}
