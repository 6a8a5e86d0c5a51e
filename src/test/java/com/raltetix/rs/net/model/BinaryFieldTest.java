/*
 * Round-trips four binary field types through byte arrays: size() sizes the buffer, write places
 * the field at an offset, and read or readChunk on a fresh instance must give back the same
 * values. IntPairField and TypedIntField are also read one chunk at a time.
 */
package com.raltetix.rs.net.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BinaryFieldTest {
    @Test
    public void fieldsReadBackWhatTheyWriteWholeOrInChunks() {
        VariableDataField variable = new VariableDataField();
        variable.type = (byte) 0xE7;
        variable.data = new byte[]{1, 2, 3};
        variable.length = 3;
        // Two spare bytes before the field check that write and read honour the offset.
        byte[] packet = new byte[variable.size() + 2];
        variable.write(packet, 2);
        VariableDataField readVariable = new VariableDataField();
        readVariable.read(packet, 2);
        // The type byte 0xE7 is -25 as a signed byte; unsignedType gives 231.
        assertEquals(231, readVariable.unsignedType);
        assertEquals(3, readVariable.length);
        assertArrayEquals(new byte[]{1, 2, 3}, readVariable.data);

        BufferedDataField buffered = new BufferedDataField();
        buffered.type = 9;
        buffered.buffer = new byte[]{7, 8};
        buffered.length = 2;
        packet = new byte[buffered.size()];
        buffered.write(packet, 0);
        BufferedDataField readBuffered = new BufferedDataField();
        readBuffered.read(packet, 0);
        assertEquals(9, readBuffered.type);
        assertEquals(2, readBuffered.length);
        assertEquals(8, readBuffered.buffer[1]);

        IntPairField pair = new IntPairField();
        pair.type = 200;
        pair.value = -5;
        packet = new byte[pair.size()];
        pair.write(packet, 0);
        // a chunk of one byte holds only the type; the next chunk, from readPoint 1, the value
        IntPairField readPair = new IntPairField();
        // The one-byte type fits in the first chunk and the value stays 0 until the chunk starting
        // at readPoint 1 brings its four bytes.
        readPair.readChunk(packet, 0, 0, 1);
        assertEquals(200, readPair.type);
        assertEquals(0, readPair.value);
        readPair.readChunk(packet, 1, 1, 4);
        assertEquals(-5, readPair.value);

        TypedIntField typed = new TypedIntField();
        // The type is never set, yet it reads back as 2, so the class fixes it; 70000 needs more
        // than 16 bits.
        typed.value = 70000;
        packet = new byte[typed.size()];
        typed.write(packet, 0);
        TypedIntField readTyped = new TypedIntField();
        readTyped.readChunk(packet, 0, 0, typed.size());
        assertEquals(2, readTyped.type);
        assertEquals(70000, readTyped.value);
    }
}
