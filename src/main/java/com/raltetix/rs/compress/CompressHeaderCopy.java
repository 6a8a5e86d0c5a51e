package com.raltetix.rs.compress;

import com.raltetix.rs.net.model.BinaryField;

import control.Converter;

public class CompressHeaderCopy
        implements BinaryField
{
    public int compressedSize;
    public int originalSize;

    @Override
    public void read(byte[] bytes, int offset)
    {
        this.originalSize = Converter.readIntLittleEndian(bytes, offset);
        this.compressedSize = Converter.readIntLittleEndian(bytes, offset + 4);
    }

    @Override
    public void readChunk(byte[] bytes, int offset, int size, int nonce)
    {
    }

    @Override
    public int size()
    {
        return 8;
    }

    @Override
    public void write(byte[] bytes, int offset)
    {
        System.arraycopy(Converter.getBytesFromIntLE(this.originalSize), 0, bytes, offset, 4);
        System.arraycopy(Converter.getBytesFromIntLE(this.compressedSize), 0, bytes, offset + 4, 4);
    }
}
