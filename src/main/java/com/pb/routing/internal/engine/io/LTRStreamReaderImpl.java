package com.pb.routing.internal.engine.io;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.enums.LTRRestriction;
import com.pb.routing.internal.engine.EngineErrorCodes;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The Class LTRStreamReaderImpl.
 */
final class LTRStreamReaderImpl extends MapIO implements LTRStreamReader {
    private File m_ltrFile;

    private int[] m_tileBegOffsets;

    private DataInputStream m_in;

    /**
     * Starts at -1 so that the first setTile always seeks.
     */
    private int m_tileIndex;

    private long m_position;

    private LTRRestriction m_restrictionSetting;

    LTRStreamReaderImpl(InputStream in, int[] tileBegOffsets) throws IOException, DataAccessException {
        init(in, tileBegOffsets);
        readHeader();
    }

    /**
     * Instantiates a new LTR stream reader impl.
     * 
     * @param ltrFile
     *            the ltr file
     * @param tileBegOffsets
     *            the tile beg offsets
     * @throws DataAccessException
     *             the data access exception
     */
    public LTRStreamReaderImpl(File ltrFile, int[] tileBegOffsets) throws DataAccessException {
        init(openLTRFile(ltrFile), tileBegOffsets);
        m_ltrFile = ltrFile;
        try {
            readHeader();
        } catch (IOException e) {
            IOUtils.closeQuietly(m_in);
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { ltrFile }, e);
        }
    }

    /**
     * Read next.
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    public void readNext() throws IOException {

        final byte b = m_in.readByte();
        final LTRRestriction[] restrictions = LTRRestriction.values();
        // One byte per edge, and it must be a valid LTRRestriction ordinal.
        if (b < 0 || b >= restrictions.length) {
            throw new IOException("Invalid LTR restriction: " + b);
        }
        m_restrictionSetting = restrictions[b];
        m_position += 1;
    }

    /**
     * Gets the LTR restrictions.
     * 
     * @return the LTR restrictions
     */
    @Override
    public LTRRestriction getRestrictionSetting() {
        return m_restrictionSetting;
    }

    /**
     * Sets the tile.
     * 
     * @param tileIndex
     *            the new tile
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    public void setTile(int tileIndex) throws IOException {
        // Setting the same tile again is skipped, so already-read bytes are not re-skipped with a
        // negative offset.
        if (tileIndex == m_tileIndex) {
            return;
        }

        int newPosition = m_tileBegOffsets[tileIndex];
        // Seeks only forward; a lower offset is not undone, and skipBytes can skip less than
        // requested.
        m_in.skipBytes((int) (newPosition - m_position));
        m_position = newPosition;
        m_tileIndex = tileIndex;
    }

    /**
     * Close.
     */
    @Override
    public void close() {
        IOUtils.closeQuietly(m_in);
    }

    /**
     * Move stream to the specified position.
     * 
     * @param newPosition
     *            the new position
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    @Override
    public void position(int newPosition) throws IOException {
        // Forward only; moving backward throws IllegalStateException.
        if (newPosition > m_position) {
            m_position += m_in.skipBytes((int) (newPosition - m_position));
        } else {
            if (newPosition < m_position) {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Gets the position.
     * 
     * @return the position
     */
    @Override
    public int position() {
        return (int) m_position;
    }

    private void init(InputStream in, int[] tileBegOffsets) {
        m_in = new DataInputStream(in);
        m_tileBegOffsets = tileBegOffsets;
        m_tileIndex = -1;
        m_position = 0;
        // NONE is returned until the first readNext.
        m_restrictionSetting = LTRRestriction.NONE;

    }

    private DataInputStream openLTRFile(File ltrFile) throws DataAccessException {
        try {
            return new DataInputStream(new BufferedInputStream(new FileInputStream(ltrFile)));
        } catch (FileNotFoundException e) {
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { ltrFile }, e);
        }
    }

    private void readHeader() throws IOException, DataAccessException {
        // Read and check version number, and increment the current position
        final short version = m_in.readShort();
        // Only version 400 is accepted.
        if (version != VERSION_400) {
            throw new DataAccessException(56002, new Object[] { m_ltrFile,
                    Short.valueOf(version) });
        }
        m_position += 2;
    }
}
