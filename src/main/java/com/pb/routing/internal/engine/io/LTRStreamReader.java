package com.pb.routing.internal.engine.io;

import com.pb.routing.enums.LTRRestriction;

import java.io.Closeable;
import java.io.IOException;

/**
 * Allows to read LTR data for each edge separately sequentially.
 */
public interface LTRStreamReader extends Closeable {
    /**
     * Read next edge data.
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    void readNext() throws IOException;

    /**
     * Gets LTR attributes associated with current edge.
     * 
     * @return LTR attributes
     */
    LTRRestriction getRestrictionSetting();

    /**
     * Position stream at the beginning of the specified tile.
     * 
     * @param tileIndex
     *            tile index
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    void setTile(int tileIndex) throws IOException;

    /**
     * Overridden without throws, so callers need not handle IOException on close.
     */
    @Override
    void close();

    /**
     * Move stream to the specified position.
     * 
     * @param newPosition
     *            position to move to
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    void position(int newPosition) throws IOException;

    /**
     * Gets current position.
     * 
     * @return current position
     */
    int position();
}
