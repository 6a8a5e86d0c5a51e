package com.raltetix.rs.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class DeflateUtil {

    private static byte[] buffer = new byte[256 * 48];
    private static byte[] largeBuffer;

    public static byte[] compress(byte[] data, int compressionLevel) {
        final Deflater compresser = new Deflater(compressionLevel);
        compresser.setInput(data, 0, data.length);
        compresser.finish();

        byte[] output = new byte[data.length + 50];
        compresser.deflate(output);
        int end = compresser.getTotalOut();

        if (compresser.getTotalIn() != data.length) {
            return null;
        }

        if (end >= data.length-4) {
            return null;
        }

        byte[] compressed = new byte[end + 4];

        // The first four bytes hold the uncompressed length, big-endian
        System.arraycopy(output, 0, compressed, 4, end);
        compressed[0] = (byte) (data.length >> 24);
        compressed[1] = (byte) (data.length >> 16);
        compressed[2] = (byte) (data.length >> 8);
        compressed[3] = (byte) (data.length);
        return compressed;
    }

    public static Object[] compressReusable(byte[] data, int compressionLevel) {

        final Deflater compresser = new Deflater(compressionLevel);
        compresser.setInput(data, 0, data.length);
        compresser.finish();
        // zlib's compressBound: the most a single finishing deflate can write for this input
        int bound = data.length + (data.length >> 12) + (data.length >> 14) + (data.length >> 25) + 13;

        if (bound <= buffer.length) {
            Arrays.fill(buffer, (byte) 0);

            compresser.deflate(buffer);
            byte[] compressed = new byte[compresser.getTotalOut()];
            System.arraycopy(buffer, 0, compressed, 0, compresser.getTotalOut());
            RemoteCallLogger.info("Compression", compresser.getTotalOut() + " : " + compressed.length);
            return new Object[]{compressed, compresser.getTotalOut()};
        } else {
            largeBuffer = new byte[bound];
            Arrays.fill(largeBuffer, (byte) 0);

            compresser.deflate(largeBuffer);
            byte[] compressed = new byte[compresser.getTotalOut()];
            System.arraycopy(largeBuffer, 0, compressed, 0, compresser.getTotalOut());
            RemoteCallLogger.info("Compression", compresser.getTotalOut() + " : " + compressed.length);
            return new Object[]{compressed, compresser.getTotalOut()};
        }
    }

    public static byte[] decompress(byte[] compressedData) throws IOException {
        int size;

        try {
            size = ((compressedData[0] & 0xFF) << 24) + ((compressedData[1] & 0xFF) << 16) + ((compressedData[2] & 0xFF) << 8) + (compressedData[3] & 0xFF);
            // deflate shrinks data at most 1032-fold, so a larger length is no stream's
            if (size < 0 || size > 1032L * (compressedData.length - 4)) {
                throw new IOException("Input Stream is corrupt: length " + size);
            }
            Inflater decompresser = new Inflater();
            decompresser.setInput(compressedData, 4, compressedData.length - 4);
            decompresser.finished();
            byte[] result = new byte[size];
            decompresser.inflate(result );
            decompresser.reset();
            return result;
        } catch (DataFormatException e) {
            throw new IOException("Input Stream is corrupt: " + e);
        }
    }
}
