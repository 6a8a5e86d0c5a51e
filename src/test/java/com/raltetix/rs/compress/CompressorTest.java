package com.raltetix.rs.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltetix.rs.util.DeflateUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompressorTest {
    private static byte[] report() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 200; i++)
            sb.append("<process name=\"com.example.app").append(i % 7).append("\" pid=\"").append(1000 + i).append("\"/>\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void compressedDataComesBackWhole() {
        byte[] data = report();
        byte[] packet = new Compressor().compress(data);

        // 8-byte little-endian header: original size, then compressed size
        CompressHeader header = new CompressHeader();
        header.read(packet, 0);
        assertEquals(data.length, header.originalSize);
        assertEquals(packet.length - 8, header.compressedSize);
        assertTrue(packet.length < data.length);

        assertArrayEquals(data, new Compressor().decompress(packet));
        byte[] one = {42};
        assertArrayEquals(one, new Compressor().decompress(new Compressor().compress(one)));
    }

    @Test
    public void decompressRejectsShortOrInconsistentHeaders() {
        Compressor compressor = new Compressor();
        assertNull(compressor.decompress(new byte[7]));
        byte[] packet = compressor.compress(report());
        // compressed size larger than what follows the header
        assertNull(compressor.decompress(Arrays.copyOf(packet, packet.length - 1)));
        byte[] zeroOriginal = packet.clone();
        Arrays.fill(zeroOriginal, 0, 4, (byte) 0);
        assertNull(compressor.decompress(zeroOriginal));
    }

    @Test
    public void deflateUtilRoundTripsAndRefusesWhatDoesNotShrink() throws Exception {
        byte[] data = report();
        assertArrayEquals(data, DeflateUtil.decompress(DeflateUtil.compress(data, 9)));
        assertNull(DeflateUtil.compress(new byte[] {1, 2, 3}, 9));
    }
}
