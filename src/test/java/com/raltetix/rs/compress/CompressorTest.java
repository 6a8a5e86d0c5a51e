/*
 * Checks that Compressor gives back the bytes it packed, for data that shrinks, a single byte and
 * random bytes, and that its header holds the original and compressed sizes. It also checks that
 * decompress returns null for too-short, size-inconsistent or corrupt packets. DeflateUtil gets
 * the same round trip, a null result for input that does not shrink, raw output from
 * compressReusable, and an IOException for an oversized length prefix. report() supplies data that
 * compresses well and noise() data that does not.
 */
package com.raltetix.rs.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raltetix.rs.util.DeflateUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Inflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompressorTest {
    /**
     * 200 lines built from only 7 package names and rising pids are highly repetitive, so deflate
     * packs them into far fewer bytes.
     */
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
        // The compressed size counts only the bytes after the 8-byte header.
        assertEquals(packet.length - 8, header.compressedSize);
        assertTrue(packet.length < data.length);

        assertArrayEquals(data, new Compressor().decompress(packet));
        byte[] one = {42};
        assertArrayEquals(one, new Compressor().decompress(new Compressor().compress(one)));
        // data that does not shrink (a photo, a zip) needs more room than its own size
        byte[] noise = noise(5000);
        assertArrayEquals(noise, new Compressor().decompress(new Compressor().compress(noise)));
    }

    private static byte[] noise(int size) {
        byte[] data = new byte[size];
        // The fixed seed gives the same bytes on every run, and random bytes hardly compress.
        new Random(7).nextBytes(data);
        return data;
    }

    @Test
    public void decompressRejectsShortOrInconsistentHeaders() {
        Compressor compressor = new Compressor();
        // Seven bytes cannot even hold the 8-byte header.
        assertNull(compressor.decompress(new byte[7]));
        byte[] packet = compressor.compress(report());
        // compressed size larger than what follows the header
        assertNull(compressor.decompress(Arrays.copyOf(packet, packet.length - 1)));
        byte[] zeroOriginal = packet.clone();
        // Bytes 0 to 3 are the little-endian original size, so this sets it to 0.
        Arrays.fill(zeroOriginal, 0, 4, (byte) 0);
        assertNull(compressor.decompress(zeroOriginal));
        // an original size more than deflate can give from what follows
        byte[] hugeOriginal = packet.clone();
        // Byte 3 is the high byte of the little-endian original size, so 0x40 there makes it at
        // least 0x40000000, over a billion bytes.
        hugeOriginal[3] = 0x40;
        assertNull(compressor.decompress(hugeOriginal));
        // what follows the header is no deflate stream
        byte[] corrupt = packet.clone();
        Arrays.fill(corrupt, 8, corrupt.length, (byte) 0xff);
        assertNull(compressor.decompress(corrupt));
    }

    @Test
    public void deflateUtilRoundTripsAndRefusesWhatDoesNotShrink() throws Exception {
        byte[] data = report();
        assertArrayEquals(data, DeflateUtil.decompress(DeflateUtil.compress(data, 9)));
        // Deflate output for three bytes is longer than the input, so compress returns null.
        assertNull(DeflateUtil.compress(new byte[] {1, 2, 3}, 9));

        byte[] noise = noise(20000);
        Inflater inflater = new Inflater();
        // Element 0 is fed straight into a default Inflater, and the noise still comes back, so
        // compressReusable gives output even for data that does not shrink.
        inflater.setInput((byte[]) DeflateUtil.compressReusable(noise, 9)[0]);
        byte[] inflated = new byte[noise.length];
        assertEquals(noise.length, inflater.inflate(inflated));
        assertArrayEquals(noise, inflated);
        // a length of 1 GB ahead of a few bytes
        try {
            DeflateUtil.decompress(new byte[] {0x40, 0, 0, 0, 3, 0});
            fail();
        } catch (IOException expected) {
        }
    }
}
