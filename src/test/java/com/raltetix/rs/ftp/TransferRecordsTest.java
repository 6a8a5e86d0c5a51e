/*
 * Builds little-endian records by hand and checks that TransferHeader and FileInfo parse them:
 * 32-bit fields, a 64-bit value split over two ints, and UTF-16LE names. It is plain JUnit with no
 * Android runtime.
 */
package com.raltetix.rs.ftp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class TransferRecordsTest {

    /**
     * Packs each int as four little-endian bytes, so le(1) gives 01 00 00 00.
     */
    private static byte[] le(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values)
            buffer.putInt(v);
        return buffer.array();
    }

    @Test
    public void transferHeaderReadsCommandSizeAndName() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Three leading bytes check that parsing starts at the given offset rather than at zero.
        out.write(new byte[3]);
        // With -1 as the low word and 1 as the high word, the size is 0xFFFFFFFF read unsigned
        // plus 1 shifted left 32 bits, which is 0x1FFFFFFFF.
        out.write(le(0x21, -1, 1));
        // The name has no length field or terminator and runs to the end of the parsed range.
        out.write("보고서.txt".getBytes(StandardCharsets.UTF_16LE));
        byte[] data = out.toByteArray();

        TransferHeader header = new TransferHeader();
        header.parse(data, 3, data.length);
        assertEquals(0x21, header.commandCode);
        assertEquals(0x1FFFFFFFFL, header.fileSize);
        assertEquals("보고서.txt", header.fileNameText);

        // reset brings the name back to an empty string and the size back to 0.
        header.reset();
        assertEquals("", header.fileNameText);
        assertEquals(0, header.fileSize);
    }

    @Test
    public void fileInfoReadsAnEntryAndStopsAtABadLength() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // "C:\" is 3 characters, 6 bytes in UTF-16LE, and that byte count is the length prefix.
        byte[] raw = "C:\\".getBytes(StandardCharsets.UTF_16LE);
        out.write(le(raw.length));
        out.write(raw);
        out.write(le(-1, 1, 0x10, 0x20, 3));
        // The two trailing NUL characters are dropped, so the name reads back as "photo".
        out.write("photo\0\0".getBytes(StandardCharsets.UTF_16LE));
        byte[] data = out.toByteArray();

        FileInfo info = new FileInfo();
        info.parse(data, 0, data.length);
        assertEquals("C:\\", info.rawName);
        assertEquals(0x1FFFFFFFFL, info.packedId);
        assertEquals(0x10, info.flags);
        assertEquals(0x20, info.attributes);
        assertEquals(3, info.count);
        assertEquals("photo", info.name);
        // 4-byte prefix, 6 name bytes, five 4-byte ints and 10 bytes for "photo": the NULs are not
        // counted.
        assertEquals(4 + 6 + 20 + 10, info.getSize());

        FileInfo bad = new FileInfo();
        // A length of 600 exceeds the 12 bytes given, so parsing stops and the fields keep their
        // defaults.
        byte[] tooLong = le(600, 0, 0);
        bad.parse(tooLong, 0, tooLong.length);
        assertEquals("", bad.rawName);
        assertEquals(0, bad.flags);
    }
}
