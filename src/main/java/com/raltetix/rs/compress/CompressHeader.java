/*
 * An 8-byte frame header placed in front of compressed data. The original size takes the first
 * four bytes and the compressed size the next four, each read and written through ByteUtils ints.
 */
package com.raltetix.rs.compress;

import com.raltetix.rs.net.model.BinaryField;

import com.raltetix.rs.util.ByteUtils;

public class CompressHeader implements BinaryField
{
    public int compressedSize;
    public int originalSize;
    
    @Override
    public void read(byte[] bytes, int offset)
    {
        this.originalSize = ByteUtils.readInt(bytes, offset);
        this.compressedSize = ByteUtils.readInt(bytes, offset + 4);
    }
    
    /**
     * Left empty: the header is only read whole, through read.
     */
    @Override
    public void readChunk(byte[] bytes, int offset, int readPoint, int readSize)
    {
    
    }
    
    @Override
    public int size()
    {
        // Two 4-byte ints. Compressor places the payload right after these 8 bytes.
        return 8;
    }
    
    @Override
    public void write(byte[] bytes, int offset)
    {
        ByteUtils.writeInt(this.originalSize, bytes, offset);
        ByteUtils.writeInt(this.compressedSize, bytes, offset + 4);
    }
}
