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
 * Creates {@link LRSStreamReader}.
 */
public final class LRSStreamReaderFactory {
    /**
     * Shared for every caller when the data files are missing, so it must hold no state of its
     * own.
     */
    private static final LRSStreamReader NULL_LRS_STREAM_READER = new NullLRSStreamReader();

    private final File m_lrsFile;

    private final int[] m_tileBegOffsets;

    /**
     * Construct object that can create readers for the provided map database.
     * 
     * @param indexFile
     *            map database stub index
     * @param lrsFile
     *            map database LRS data
     * @param TileCount
     *            the number of tiles to process
     * @throws DataAccessException
     *             Problem accessing file
     */
    public LRSStreamReaderFactory(File indexFile, File lrsFile, int TileCount) throws DataAccessException {
        // If either file is missing, LRS data is treated as absent and createReader returns the
        // shared null reader, with no error.
        if (indexFile.exists() && lrsFile.exists()) {
            m_lrsFile = lrsFile;
            DataInputStream in = openIndexFile(indexFile);

            try {
                // The header short is skipped; the tile count comes from the TileCount argument.
                in.readShort();
                // The tile count is taken from the caller rather than from the stub file header.
                int nbrTiles = TileCount;
                m_tileBegOffsets = new int[nbrTiles];
                // The bounds are read only to step over them, since each index record is 20 bytes:
                // four ints of bounds and then the offset.
                Rectangle[] tileBounds = new Rectangle[nbrTiles];

                for (int i = 0; i < nbrTiles; ++i) {
                    int x = in.readInt();
                    int y = in.readInt();
                    int width = in.readInt();
                    int height = in.readInt();
                    tileBounds[i] = new Rectangle(x, y, width, height);
                    // A byte offset into the LRS file where the tile's records begin.
                    m_tileBegOffsets[i] = in.readInt();
                }
            } catch (IOException e) {
                throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE, new Object[] { indexFile }, e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        } else {
            m_lrsFile = null;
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
     * Creates LRS stream reader.
     * 
     * @return instance of LRS stream reader
     * @throws DataAccessException
     *             Problem creating reader
     */
    public LRSStreamReader createReader() throws DataAccessException {
        // Each call opens a new stream, so the caller has to close what it gets.
        return m_lrsFile == null ? NULL_LRS_STREAM_READER : new LRSStreamReaderImpl(m_lrsFile, m_tileBegOffsets);
    }
}
