package com.raltetix.rs.compress;

public interface BinaryCodec
{
    int size();
    
    void read(byte[] bytes, int offset);
    
    void readChunk(byte[] bytes, int offset, int size, int nonce);
    
    void write(byte[] bytes, int offset);
}
