package com.raltetix.rs.ftp;

import com.raltetix.rs.util.ByteUtils;

/**
 * One file entry decoded from a little-endian record: a length-prefixed UTF-16LE name, a 64-bit id
 * split in two ints, flags, attributes, a count and a trailing UTF-16LE name.
 */
public class FileInfo {
    public long startOffset;
    public String name = "";
    public long fileSize;
    public String label = "";
    public int flags;
    public int count;
    public int attributes;
    public long reserved;
    public int idLow;
    public int idHigh;
    public long packedId;

    /**
     * Scratch space for both strings; 520 bytes holds 260 UTF-16 code units.
     */
    public byte[] buffer = new byte[520];
    public String rawName = "";

    private long pack(int high, int low) {
        // Masks the low half so a negative low int does not sign-extend over the high bits, e.g.
        // high 1 and low -1 give 0x1FFFFFFFF.
        return (((long) high) << 32) | (((long) low) & 0xFFFFFFFFL);
    }

    /**
     * end is exclusive. On a bad length it returns early and leaves earlier fields set and later
     * ones at their previous values; exceptions are swallowed the same way.
     */
    public void parse(byte[] buffer, int start, int end) {
        int sz, pos = start;
        try {
            sz = ByteUtils.readInt(buffer, pos);
            pos += 4;

            // Rejects a prefix larger than the scratch buffer or the bytes remaining; a negative
            // size passes this check but is skipped by the next one.
            if (sz > this.buffer.length || sz > end - pos) {
                return;
            }

            if (sz > 0) {
                System.arraycopy(buffer, pos, this.buffer, 0, sz);
                rawName = new String(this.buffer, 0, sz, "UTF-16LE");
                pos += sz;
            }

            idLow = ByteUtils.readInt(buffer, pos);
            pos += 4;
            idHigh = ByteUtils.readInt(buffer, pos);
            pos += 4;

            packedId = pack(idHigh, idLow);

            // not read from the buffer; always zero
            startOffset = 0;

            flags = ByteUtils.readInt(buffer, pos);
            pos += 4;
            attributes = ByteUtils.readInt(buffer, pos);
            pos += 4;

            // not read from the buffer; always zero
            reserved = 0;

            count = ByteUtils.readInt(buffer, pos);
            pos += 4;

            // The trailing name takes every byte left up to end, so it must fit in 520 bytes.
            if (end - pos < 0 || end - pos > this.buffer.length) {
                return;
            }

            System.arraycopy(buffer, pos, this.buffer, 0, end - pos);

            name = new String(this.buffer, 0, end - pos, "UTF-16LE");
            // trim removes padding and control characters such as trailing NUL code units.
            name = name.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Four bytes for the length prefix, plus the raw name, five 4-byte ints and the trailing name,
     * e.g. a 3-char raw name and a 5-char name give 4 + 6 + 20 + 10 = 40.
     */
    public int getSize() {
        int ret = 4;
        try {
            ret += rawName.getBytes("UTF-16LE").length + 20;
            ret += name.getBytes("UTF-16LE").length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
}
