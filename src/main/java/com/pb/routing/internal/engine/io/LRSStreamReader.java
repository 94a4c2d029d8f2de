package com.pb.routing.internal.engine.io;

import com.pb.routing.enums.VehicleType;
import com.pb.routing.internal.common.LRSAttributes;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

/**
 * Allows to read LRS data for each edge separately sequentially.
 */
public interface LRSStreamReader extends Closeable {
    /**
     * Read next edge data.
     * 
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    void readNext() throws IOException;

    /**
     * Gets LRS attributes associated with current edge.
     * 
     * @return LRS attributes
     */
    Map<VehicleType, LRSAttributes> getLRSAttributes();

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
