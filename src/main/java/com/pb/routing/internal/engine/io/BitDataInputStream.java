package com.pb.routing.internal.engine.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Class BitDataInputStream.
 */
final class BitDataInputStream extends DataInputStream {
    /**
     * Holds the last byte read, and m_nBitsHave counts how many of its low bits are not yet used,
     * read from most significant downward.
     */
    private int m_buf = 0;

    private int m_nBitsHave = 0;

    /**
     * Instantiates a new bit data input stream.
     * 
     * @param in
     *            the in
     */
    public BitDataInputStream(InputStream in) {
        super(in);
    }

    /**
     * Read bits.
     * 
     * @param nBits
     *            the n bits
     * @return the int
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public final int readBits(int nBits) throws IOException {
        // Unlike readSignedBits, an EOF here gives -1, which cannot be told apart from a 32-bit
        // read of all ones.
        int result = -1;

        try {
            result = _readBits(nBits);
        } catch (EOFException e) {

        }

        return result;
    }

    /**
     * Read signed bits.
     * 
     * @param nBits
     *            the n bits
     * @return the int
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws EOFException
     *             the EOF exception
     */
    public final int readSignedBits(int nBits) throws IOException, EOFException {
        int result = _readBits(nBits);

        // For 32 bits the value already has the sign in bit 31, so no extension is needed.
        if (nBits < 32) {
            if (0 != (result & (1 << (nBits - 1)))) // a negative
            {
                // Sets every bit above nBits, so with 4 bits 0b1010 becomes -6.
                result |= (-1 - ((1 << nBits) - 1));
            }
        }

        return result;
    }

    /**
     * _read bits.
     * 
     * @param nBits
     *            the n bits
     * @return the int
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     * @throws EOFException
     *             the EOF exception
     */
    protected final int _readBits(int nBits) throws IOException, EOFException {
        // nBits of 0 returns 0 without reading anything.
        if (nBits < 0 || nBits > 32) {
            throw new IOException();
        }

        int result = 0;

        // The first chunk takes the leftover bits (nBits mod 8) and later chunks take whole bytes,
        // so 12 bits read 4 and then 8, MSB-first.
        int nBitsWantedFromByte = 0 == nBits % 8 ? 8 : nBits % 8;

        for (int i = (nBits + 7) / 8 - 1; i >= 0; --i) {
            int tmpByte = 0;

            if (0 == m_nBitsHave) {
                m_buf = read();
                if (-1 == m_buf) {
                    throw new EOFException();
                }
                m_nBitsHave = 8;
            }

            if (nBitsWantedFromByte <= m_nBitsHave) {
                // enough bits in integral byte
                m_nBitsHave -= nBitsWantedFromByte;
                tmpByte = (m_buf >> m_nBitsHave) & ((1 << nBitsWantedFromByte) - 1);
            } else {
                // first part of bits
                int nBitsFirst = nBitsWantedFromByte - m_nBitsHave;
                // The remaining bits of the current byte become the high part of this chunk.
                tmpByte = (m_buf << nBitsFirst) & ((1 << nBitsWantedFromByte) - (1 << nBitsFirst));

                // last part of bits
                m_buf = read();
                if (-1 == m_buf) {
                    throw new EOFException();
                }
                // The top nBitsFirst bits of the next byte fill the low part of the chunk.
                tmpByte |= (m_buf >> (8 - nBitsFirst)) & ((1 << nBitsFirst) - 1);

                m_nBitsHave = 8 - nBitsFirst;
            }

            result |= tmpByte << (8 * i);
            nBitsWantedFromByte = 8;
        }

        return result;
    }

    /**
     * Flush.
     */
    public final void flush() {
        // Drops any unread bits, so the next read starts on a byte boundary.
        m_buf = 0;
        m_nBitsHave = 0;
    }
}
