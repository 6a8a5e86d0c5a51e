/*
 * Contract for a field that writes itself into a byte array at an offset, parses itself back, and
 * reports its encoded size in bytes.
 */
package com.raltetix.rs.net.model;

/**
 * 패킷에서 사용하는 바이너리 데이터의 단위
 */
public interface BinaryField {
    void write(byte[] buffer, int offset);

    void readChunk(byte[] buffer, int offset, int readPoint, int readSize);

    void read(byte[] buffer, int offset);

    int size();
}
