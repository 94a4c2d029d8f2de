/*
 * Checks that BitDataInputStream reads bits most-significant first across byte boundaries, and
 * that a zero-width read returns 0 without consuming bits.
 */
package com.pb.routing.internal.engine.io;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BitDataInputStreamTest {

    @Test
    void aZeroWidthReadTakesNoBits() throws Exception {
        BitDataInputStream in = new BitDataInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xA5, 0x3C}));
        assertEquals(0, in.readBits(0));
        // The 8-bit read spans the byte boundary: the low nibble of 0xA5 followed by the high
        // nibble of 0x3C gives 0x53.
        assertEquals(0xA, in.readBits(4));
        assertEquals(0x53, in.readBits(8));
        assertEquals(0, in.readBits(0));
        assertEquals(0xC, in.readBits(4));
    }
}
