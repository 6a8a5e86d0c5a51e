/*
 * Contract for records that know their byte size and read or write themselves in byte arrays.
 */
package com.raltetix.rs.compress;

public interface BinaryCodec
{
    int size();
    
    void read(byte[] bytes, int offset);
    
    void readChunk(byte[] bytes, int offset, int readPoint, int readSize);
    
    void write(byte[] bytes, int offset);
}
