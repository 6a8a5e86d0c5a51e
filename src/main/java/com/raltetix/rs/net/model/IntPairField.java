/*
 * Encodes a type and an int value in 5 bytes: the type's low byte, then the value through
 * ByteUtils.intToBytesLE. Reading masks the type byte with 0xFF, so the type reads back in the
 * range 0 to 255, and reset sets both fields back to zero.
 */
package com.raltetix.rs.net.model;

import com.raltetix.rs.util.ByteUtils;

public class IntPairField implements BinaryField {
    /**
     * 필드의 종류
     */
    public int type;    // 1B

    /**
     * 데이터
     */
    public int value;   // 4B

    @Override
    public void write(byte[] buffer, int offset) {
        // The cast keeps only the low 8 bits, so a type of 256 is written as 0 and reads back as
        // 0.
        buffer[offset] = (byte) type;

        System.arraycopy(ByteUtils.intToBytesLE(value), 0, buffer, offset + 1, 4);
    }

    @Override
    public void readChunk(byte[] buffer, int offset, int readPoint, int readSize) {
        int fillPoint = offset;

        // read type.1B
        if (readPoint <= 0) {
            type = buffer[fillPoint] & 0xFF;
            fillPoint += 1;
        }

        // early return.
        if (fillPoint - offset >= readSize) return;

        // read value.4B
        if (1 >= readPoint) {
            // With readPoint 1 the type step is skipped and the value is read at offset; with
            // readPoint 0 and a readSize of 1, the call returns before reaching this.
            value = ByteUtils.readInt(buffer, fillPoint);
        }
    }

    @Override
    public void read(byte[] buffer, int offset) {
        type = buffer[offset] & 0xFF;
        value = ByteUtils.readInt(buffer, offset + 1);
    }

    public void reset() {
        type = 0;
        value = 0;
    }

    @Override
    public int size() {
        return 1 + 4;
    }
}
