package com.pb.routing.internal.engine.io;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.internal.engine.EngineErrorCodes;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Creates {@link LTRStreamReader}.
 */
public final class LTRStreamReaderFactory {
    /**
     * Shared when either file is missing, so it must hold no state.
     */
    private static final LTRStreamReader NULL_LTR_STREAM_READER = new NullLTRStreamReader();

    private final File m_ltrFile;

    private final int[] m_tileBegOffsets;

    /**
     * Construct object that can create readers for the provided map database.
     * 
     * @param indexFile
     *            map database stub index
     * @param ltrFile
     *            map database LTR data
     * @param TileCount
     *            the number of tiles to process
     * @throws DataAccessException
     *             Problem accessing file
     */
    public LTRStreamReaderFactory(File indexFile, File ltrFile, int TileCount) throws DataAccessException {
        // If either file is missing, this returns the null reader and does not fail.
        if (indexFile.exists() && ltrFile.exists()) {
            m_ltrFile = ltrFile;
            DataInputStream in = openIndexFile(indexFile);

            try {
                // The header short is skipped; the tile count comes from the argument.
                in.readShort();
                // The tile count is taken from the caller rather than from the stub file header.
                int nbrTiles = TileCount;
                m_tileBegOffsets = new int[nbrTiles];
                // The bounds are read only to step over the 20-byte index records.
                Rectangle[] tileBounds = new Rectangle[nbrTiles];

                for (int i = 0; i < nbrTiles; ++i) {
                    int x = in.readInt();
                    int y = in.readInt();
                    int width = in.readInt();
                    int height = in.readInt();
                    tileBounds[i] = new Rectangle(x, y, width, height);
                    m_tileBegOffsets[i] = in.readInt();
                }
            } catch (IOException e) {
                throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { indexFile }, e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        } else {
            m_ltrFile = null;
            m_tileBegOffsets = null;
        }
    }

    private DataInputStream openIndexFile(File indexFile) throws DataAccessException {
        try {
            return new DataInputStream(new BufferedInputStream(new FileInputStream(indexFile)));
        } catch (FileNotFoundException e) {
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { indexFile }, e);
        }
    }

    /**
     * Creates LTR stream reader.
     * 
     * @return instance of LTR stream reader
     * @throws DataAccessException
     *             Problem creating reader
     */
    public LTRStreamReader createReader() throws DataAccessException {
        // A new open stream comes back on each call, and the caller has to close it.
        return m_ltrFile == null ? NULL_LTR_STREAM_READER : new LTRStreamReaderImpl(m_ltrFile, m_tileBegOffsets);
    }
}
