/*
 * Decodes a transfer header from a byte array. The header holds a command code, a 64-bit file size
 * sent as two 32-bit words (low word first), and a UTF-16LE file name that fills the rest. Errors
 * are printed and caught, leaving the fields partly updated.
 */
package com.raltetix.rs.ftp;

import com.raltetix.rs.util.ByteUtils;

public class TransferHeader {

    public int commandCode;
    public long fileSize;
    public String fileNameText;
    public byte[] nameBuffer = new byte[520];

    private long combineToLong(int high, int low) {
        // Masking the low word stops its sign from spreading into the high bits. Example: high = 1
        // and low = -1 give 0x1FFFFFFFF, not -1.
        return ((long)high << 32) | ((long)low & 0xffffffffL);
    }

    public void reset() {
        commandCode = 0;
        fileSize = 0;
        fileNameText = "";
    }

    public void parse(byte[] data, int readOffset, int headerLen) {
        try {
            int offset = readOffset;
            commandCode = ByteUtils.readInt(data, offset);
            offset += 4;
            int sizeLow = ByteUtils.readInt(data, offset);
            offset += 4;
            int sizeHigh = ByteUtils.readInt(data, offset);
            offset += 4;

            fileSize = combineToLong(sizeHigh, sizeLow);

            // offset already includes readOffset, so headerLen acts as an end index into data.
            // With readOffset 0 and headerLen 44, the name is 32 bytes, or 16 UTF-16 characters. A
            // length above 520 bytes makes arraycopy throw, and the catch handles it.
            int nameLen = headerLen - offset;
            System.arraycopy(data, offset, nameBuffer, 0, nameLen);
            fileNameText = new String(nameBuffer, 0, nameLen, "UTF-16LE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
