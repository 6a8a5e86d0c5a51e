/*
 * Encodes a signed type byte, defaulting to 0x02, followed by a 4-byte int value, for a fixed size
 * of 5 bytes.
 */
package com.raltetix.rs.net.model;

import com.raltetix.rs.util.ByteUtils;

public class TypedIntField implements BinaryField {
    public int value = 0;
    public byte type = 0x02;

    @Override
    public void write(byte[] buffer, int offset) {
        byte[] typeB = new byte[]{type};

       // Copying through a one-element array puts the type at buffer[offset], the same as a direct
       // assignment.
       System.arraycopy(typeB,0, buffer, offset, 1);
       System.arraycopy(ByteUtils.intToBytesLE(value), 0, buffer, offset + 1, 4);
    }

    @Override
    public void readChunk(byte[] buffer, int offset, int readPoint, int readSize) {
        int fillPoint = offset;

        // read type.1B
        if (readPoint <= 0) {
            // Unlike IntPairField, the type stays a signed byte, so a stored 0xFF reads back as
            // -1.
            type = buffer[fillPoint];
            fillPoint += 1;
        }

        // early return.
        if (fillPoint - offset >= readSize) return;

        // read value.4B
        if (1 >= readPoint) {
            // With readPoint 1 the type step is skipped and the value is read at offset itself.
            value = ByteUtils.readInt(buffer, fillPoint);
        }
    }

    @Override
    public void read(byte[] buffer, int offset) {
        type = buffer[offset];
        // read copies the four value bytes into a separate array and parses them from index 0 of
        // that copy.
        byte[] sub = new byte[4];
        System.arraycopy(buffer, offset+1, sub, 0, 4);

        value = ByteUtils.readInt(sub, 0);
    }

    @Override
    public int size() {
        return 1 + 4;
    }
}
