/*
 * Frames data for sending and unframes it. compress deflates the input with DeflaterEx into
 * reusable buffers, doubling them until the stream fits, then returns a CompressHeader followed by
 * the compressed bytes. decompress checks that header against the array length and sane bounds. It
 * then inflates the payload through InflaterWrapper into an array of the original size and returns
 * null on any mismatch or failure. The buffers used by compress are instance fields that grow and
 * stay grown across calls.
 */
package com.raltetix.rs.compress;

import com.raltetix.rs.util.RemoteCallLogger;

import control.DeflaterEx;

import java.util.Arrays;

public class Compressor
{
    public static final int WINDOW_BITS = 8;
    /**
     * Working buffers kept between calls. sendBuffer is always zipBuffer's length plus 8 for the
     * header.
     */
    private byte[] zipBuffer = new byte[15];
    private byte[] sendBuffer = new byte[23];
    private CompressHeader header = new CompressHeader();
    
    public byte[] compress(byte[] data)
    {
        int originalSize = data.length;
        boolean needsResize = true;
        int compressedSize = 0;
        
        // Buffers only grow. After a 1000-byte input they stay at least 1000 and 1008 bytes for
        // later calls.
        if (this.zipBuffer.length < originalSize)
        {
            this.zipBuffer = new byte[originalSize];
            this.sendBuffer = new byte[originalSize + 8];
        }
        
        while (needsResize)
        {
            // DeflaterEx 사용
            DeflaterEx deflaterEx = new DeflaterEx(8, true, true, true);
            
            // 입력 데이터에서 직접 압축 수행
            deflaterEx.setInput(data, 0, originalSize);
            
            // Each pass builds a new DeflaterEx and restarts from the first input byte, so a retry
            // never continues a partial stream. Zero-filling leaves nothing from an earlier pass
            // in the buffers.
            Arrays.fill(this.zipBuffer, (byte) 0);
            Arrays.fill(this.sendBuffer, (byte) 0);
            compressedSize = deflaterEx.deflate(this.zipBuffer);
            
            RemoteCallLogger.infoInt("Systeminfo Compress send_buffer.length : ", sendBuffer.length);
            RemoteCallLogger.infoInt("Systeminfo Compress zip_buffer.length : ", zipBuffer.length);
            RemoteCallLogger.infoInt("Systeminfo Compress compressedSize : ", compressedSize);
            
            // A non-positive count or an unfinished stream both send the loop around again. For
            // example, a 100-byte zipBuffer becomes 200, then 400, until deflate both finishes and
            // reports a positive size.
            if (compressedSize <= 0 || !deflaterEx.finished())
            {
                RemoteCallLogger.errorInt("Systeminfo Compress compressedSize errorcatch : ", compressedSize);
                // the stream did not fit: deflate again into buffers twice the size
                this.zipBuffer = new byte[this.zipBuffer.length * 2];
                this.sendBuffer = new byte[this.zipBuffer.length + 8];
                needsResize = true;
            }
            else
            {
                needsResize = false;
            }
        }
        
        // Frame layout: the sizes in bytes 0 to 7, then the deflated data. For 1000 input bytes
        // deflated to 300, the result is 308 bytes with originalSize 1000 and compressedSize 300.
        header.originalSize = originalSize;
        header.compressedSize = compressedSize;
        header.write(sendBuffer, 0);
        int offset = 0 + header.size();
        System.arraycopy(this.zipBuffer, 0, this.sendBuffer, offset, compressedSize);
        offset = header.size();
        int totalSize = offset + compressedSize;
        // The exact-size copy keeps the reusable sendBuffer and its trailing zeros away from the
        // caller.
        byte[] resultBuffer = new byte[totalSize];
        System.arraycopy(this.sendBuffer, 0, resultBuffer, 0, totalSize);
        return resultBuffer;
    }
    
    public byte[] decompress(byte[] data)
    {
        CompressHeader compressHeader = new CompressHeader();
        byte[] buffer = new byte[8];
        // Anything shorter than a header cannot be read.
        if (data.length < buffer.length)
        {
            return null;
        }
        System.arraycopy(data, 0, buffer, 0, 8);
        compressHeader.read(buffer, 0);
        
        // A header is rejected when a size is non-positive or equals the int maximum, or when the
        // payload is longer than the bytes present. The original size is also checked against the
        // compressed size: compressedSize 10 allows originalSize up to 10320. The long cast keeps
        // that product from overflowing.
        if (compressHeader.compressedSize <= 0 || compressHeader.originalSize <= 0 ||
            compressHeader.compressedSize == Integer.MAX_VALUE || compressHeader.originalSize == Integer.MAX_VALUE ||
            compressHeader.compressedSize > data.length - 8 ||
            // deflate shrinks data at most 1032-fold, so a larger original size is no stream's
            (long) compressHeader.compressedSize * 1032 < compressHeader.originalSize)
        {
            return null;
        }
        
        int originalSize = compressHeader.originalSize;
        // Both arrays are sized from the checked header, so the allocation is bounded by 1032
        // times the received payload.
        byte[] decompressedBuffer = new byte[originalSize];
        byte[] compressedBuffer = new byte[compressHeader.compressedSize];
        System.arraycopy(data, 8, compressedBuffer, 0, compressHeader.compressedSize);
        
        // InflaterWrapper 사용
        InflaterWrapper inflaterWrapper = new InflaterWrapper(true);
        
        try
        {
            // setInputBuffer only records the array, offset and length that inflate will fill.
            // setInput hands the compressed bytes to InflaterEx.
            inflaterWrapper.setInputBuffer(decompressedBuffer, 0, compressHeader.originalSize);
            inflaterWrapper.setInput(compressedBuffer, 0, compressHeader.compressedSize);
            // inflate returns -1 after a format error. Any count other than originalSize means the
            // stream and header disagree, so the output is dropped.
            if (inflaterWrapper.inflate() != originalSize)
            {
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        
        return decompressedBuffer;
    }
}
