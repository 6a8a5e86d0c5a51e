/*
 * Encodes a byte array as a type byte, a 4-byte length and the data, and keeps unsignedType as the
 * type masked to 0..255. Unlike BufferedDataField, reads allocate a fresh array of exactly length
 * bytes. write and size use data.length rather than the length field, so the two must agree for
 * the header to describe the bytes that follow.
 */
package com.raltetix.rs.net.model;

import com.raltetix.rs.util.ByteUtils;

/**
 * byte[] 타입
 */
public class VariableDataField implements BinaryField {
    public byte type;
    public int length;  // (int, 4 bytes)
    public byte[] data; // (byte[], length)

    public int unsignedType;    // for logic

    @Override
    public void write(byte[] buffer, int offset) {
        int fillPoint = offset;

        // write type.1B || length
        buffer[fillPoint] = type;  // write

        byte[] lengthB = ByteUtils.intToBytesLE(length);
        // ++fillPoint moves past the type byte, so the length lands at offset+1 and the data
        // starts at offset+5.
        System.arraycopy(lengthB, 0, buffer, ++fillPoint, 4);
        fillPoint += 4;

        // A null data writes only the 5-byte header, which matches size counting 0 data bytes.
        if (null != data) {
            // write data
            System.arraycopy(data, 0, buffer, fillPoint, data.length);
        }
    }

    @Override
    public void readChunk(byte[] buffer, int offset, int readPoint, int readSize) {
        int fillPoint = offset;

        // read type.1B
        if (readPoint <= 0) {
            // When readPoint is above 0 this step is skipped, and unsignedType is then recomputed
            // from the type already held.
            type = buffer[fillPoint];
            fillPoint += 1;
        }

        // for logic
        unsignedType = type & 0xFF;

        // early return.
        if (fillPoint - offset >= readSize) return;

        // read length
        if (1 >= readPoint) {
            length = ByteUtils.readInt(buffer, fillPoint);
            fillPoint += 4;

        }

        // early return.
        if (fillPoint - offset >= readSize) return;

        // read data
        if (2 >= readPoint && length >= 0 && length <= buffer.length - fillPoint) {
            // Each successful read allocates a new array, so an array obtained earlier from data
            // is left untouched; a length of 0 gives an empty array.
            data = new byte[length];
            System.arraycopy(buffer, fillPoint, data, 0, data.length);
        }
    }

    @Override
    public void read(byte[] buffer, int offset) {
        // type.1B || length.4B || data.(length)B
        type = buffer[offset];
        unsignedType = type & 0xFF;
        length = ByteUtils.readInt(buffer, offset + 1);
        // There is no bounds check here: a negative length makes this allocation throw, and a
        // length past the buffer's end makes arraycopy throw.
        data = new byte[length];
        System.arraycopy(buffer, offset + 5, data, 0, length);
    }

    @Override
    public int size() {
        int length = 0;
        if (null != data) {
            length = data.length;
        }

        // For example, 3 data bytes give 3 + 1 + 4 = 8.
        return length + 1 + 4;
    }
}
