/*
 * Reads a whole map index stream at construction: the format version, the map bounds, a map key
 * and a tile table. Each tile entry has a rectangle and a starting byte offset, and one end offset
 * follows for the last tile. After that the reader holds the data in memory and serves it through
 * getters, while the stream stays open until close. The array getters return the reader's own
 * arrays, so callers share them.
 */
package com.pb.routing.internal.engine.io;

import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class MapIndexReader extends MapIO {
    
    private final DataInputStream   m_in;   
    private       Rectangle         m_mapBounds;
    private       int               m_mapKey; 
    private       int               m_tileCount;
    private       int[]             m_tileXs;
    private       int[]             m_tileYs;
    private       int[]             m_tileWs;
    private       int[]             m_tileHs;
    private       int[]             m_tileBegOffsets;
    private       int               m_lastTileEndOffset;
    
    
    
    /**
     * If reading fails, the stream is closed before the exception is rethrown.
     */
    protected MapIndexReader(InputStream in) throws FileNotFoundException, IOException {
        m_in = new DataInputStream(new BufferedInputStream(in));
        try {
            read();
        } catch (IOException e) {
            m_in.close();
            throw e;
        }
    }
    
    public MapIndexReader(File file) throws FileNotFoundException, IOException {
        this(new FileInputStream(file));
    }

    


    public void close() throws IOException {
        m_in.close();
    }



    
    
    /**
     * After the version short come four bound ints, the key, the tile count, five ints per tile
     * and a final int; e.g. 10 tiles take 2 + 24 + 200 + 4 = 230 bytes.
     */
    private void read() throws IOException {
        readVersion(m_in);
        
        int x = m_in.readInt();
        int y = m_in.readInt();
        int width = m_in.readInt();
        int height = m_in.readInt();
        m_mapBounds = new Rectangle(x, y, width, height);
        
        m_mapKey = m_in.readInt();
        m_tileCount = m_in.readInt();
        m_tileXs = new int[m_tileCount];
        m_tileYs = new int[m_tileCount];
        m_tileWs = new int[m_tileCount];
        m_tileHs = new int[m_tileCount];
        m_tileBegOffsets = new int[m_tileCount];
        for (int i = 0; i < m_tileCount; i++) {
            m_tileXs[i] = m_in.readInt();
            m_tileYs[i] = m_in.readInt();
            m_tileWs[i] = m_in.readInt(); 
            m_tileHs[i] = m_in.readInt();
            m_tileBegOffsets[i] = m_in.readInt();
        }
        m_lastTileEndOffset = m_in.readInt();
    }
    
    
    public Rectangle getMapBounds() {
        return m_mapBounds;
    }

    
    public int getMapKey() {
        return m_mapKey;
    }

    
    public int getTileCount() {
        return m_tileCount;
    }

    
    public int[] getTileXs() {
        return m_tileXs;
    }

    
    public int[] getTileYs() {
        return m_tileYs;
    }

    
    public int[] getTileWs() {
        return m_tileWs;
    }

    
    public int[] getTileHs() {
        return m_tileHs;
    }

    
    public int[] getTileBegOffsets() {
        return m_tileBegOffsets;
    }

    
    /**
     * Each tile entry stores only its begin offset; this is the one end offset stored, and it
     * belongs to the last tile.
     */
    public int getLastTileEndOffset() {
        return m_lastTileEndOffset;
    }
}
