package com.pb.routing.internal.engine.util;

import java.util.Arrays;

public final class NodeContainer {

    /**
     * Mask indexing needs a power-of-two table; it starts at 64 and only doubles.
     */
    private static final int   DEFAULT_HASH_CAPACITY = 64;
    private static final float DEFAULT_LOAD_FACTOR   = 1.5f;

    private int[] m_lon;
    private int[] m_lat;
    private short[] m_lev;
    private int m_nodeCount;
    private int[] m_nodePointer;
    private int[] m_hashTable;
    private int m_threshold;

    public NodeContainer() {
        m_lon = new int[DEFAULT_HASH_CAPACITY];
        m_lat = new int[DEFAULT_HASH_CAPACITY];
        m_lev = new short[DEFAULT_HASH_CAPACITY];
        m_nodePointer = new int[DEFAULT_HASH_CAPACITY];
        m_hashTable = new int[DEFAULT_HASH_CAPACITY];
        Arrays.fill(m_hashTable,-1);
        Arrays.fill(m_nodePointer,-1);
        m_threshold = DEFAULT_HASH_CAPACITY;
    }

    /**
     * Returns the existing id for an identical lon, lat and level, otherwise assigns the next id
     * in sequence from zero.
     */
    public int putNode(final int lon, final int lat, final short lev) {
        int result = -1;
        int hashIndex = hash(lon, lat, lev) & (m_hashTable.length - 1);
        for (int i = m_hashTable[hashIndex]; i >= 0; i = m_nodePointer[i]) {
            if (lon == m_lon[i] && lat == m_lat[i] && lev == m_lev[i]) {
                result = i;
                break;
            }
        }
        if (result < 0) {
            result = addNode(lon, lat, lev, hashIndex);
        }
        return result;
    }

    /**
     * Find the internal node id, based on the Coordinate values.
     *
     * @param lon Longitude (internal) Coordinate value.
     * @param lat Latitude (internal) Coordinate value.
     * @param lev Level.
     * @return The internal node Identifier.
     */
    public int findNodeId(final int lon, final int lat, final short lev) {
        // Integer.MIN_VALUE means not found, unlike the -1 chain terminator.
        int result = Integer.MIN_VALUE;
        int hashIndex = hash(lon, lat, lev) & (m_hashTable.length - 1);
        for (int i = m_hashTable[hashIndex]; i >= 0; i = m_nodePointer[i]) {
            if (lon == m_lon[i] && lat == m_lat[i] && lev == m_lev[i]) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Get Longitude internal Coordinate value.
     *
     * @param nodeId The internal node Identifier.
     * @return The Longitude internal Coordinate value.
     */
    public int getLon(final int nodeId) {
        return m_lon[nodeId];
    }

    /**
     * Get Latitude internal Coordinate value.
     *
     * @param nodeId The internal node Identifier.
     * @return The Latitude internal Coordinate value.
     */
    public int getLat(final int nodeId) {
        return m_lat[nodeId];
    }

    /**
     * Get Level associated with this node.
     *
     * @param nodeId The internal node Identifier.
     * @return The Level value.
     */
    public short getLev(final int nodeId) {
        return m_lev[nodeId];
    }

    /**
     * Get the maximun node id.
     *
     * @return the max node id.
     */
    public int getMaxNodeId() {
        // Ids are dense, so the maximum id is one less than the count, or -1 when empty.
        return m_nodeCount - 1;
    }

    /**
     * The hash table is not trimmed; after trimming, adding a node grows the arrays again by
     * doubling from the trimmed length, or to one node when that length is zero.
     */
    public void trimToSize() {
        if (m_nodeCount < m_lon.length) {
            int[] newLon = new int[m_nodeCount];
            System.arraycopy(m_lon, 0, newLon, 0, m_nodeCount);
            m_lon = newLon;

            int[] newLat = new int[m_nodeCount];
            System.arraycopy(m_lat, 0, newLat, 0, m_nodeCount);
            m_lat = newLat;

            short[] newLev = new short[m_nodeCount];
            System.arraycopy(m_lev, 0, newLev, 0, m_nodeCount);
            m_lev = newLev;

            int[] newNodePointer = new int[m_nodeCount];
            System.arraycopy(m_nodePointer, 0, newNodePointer, 0, m_nodeCount);
            m_nodePointer = newNodePointer;
        }
    }


    private int addNode(final int lon, final int lat, final short lev, final int hashIndex) {
        int result = m_nodeCount;
        ensureNodeCapacity(m_nodeCount + 1);

        m_lon[m_nodeCount] = lon;
        m_lat[m_nodeCount] = lat;
        m_lev[m_nodeCount] = lev;
        m_nodePointer[m_nodeCount] = m_hashTable[hashIndex];
        m_hashTable[hashIndex] = m_nodeCount;
        m_nodeCount++;

        // Growth runs first at 64 nodes, then at 1.5 times each new table size, e.g. a 128 table
        // gives 192.
        if (m_nodeCount >= m_threshold) {
            resize(2 * m_hashTable.length);
        }

        return result;
    }

    /** Resize the Hash indexes.
     *
     * @param  newSize The new size of the Index.
     */
    private void resize(final int newSize) {
        m_hashTable  = new int[newSize] ;
        Arrays.fill(m_hashTable, -1);
        for(int i = 0 ; i < m_nodeCount ; i++) {
            int hashIndex = hash(m_lon[i], m_lat[i], m_lev[i]) & (m_hashTable.length - 1);
            m_nodePointer[i] = m_hashTable[hashIndex];
            m_hashTable[hashIndex] = i;
        }
        m_threshold = (int)(newSize*DEFAULT_LOAD_FACTOR);
    }

    /**
     * A simple hashCode function
     * @param lon Longitude value
     * @param lat Latitude value
     * @param lev Level value
     * @return Hash value for the key.
     */
    private static int hash(final int lon, final int lat, final short lev) {
        int result = 17;
        // Products wrap on overflow; the mask keeps the low bits so any sign still lands in range.
        result = 37 * result + lon;
        result = 37 * result + lat;
        result = 37 * result + lev;
        return result;
    }

    /**
     * Increases the capacity of this set if necessary, to ensure
     * that it can hold at least the number of elements specified by
     * the minimum capacity argument.
     *
     * @param   reqCapacity   the desired minimum capacity.
     */
    private void ensureNodeCapacity(final int reqCapacity) {
        int oldCapacity = m_lon.length;
        if (reqCapacity > oldCapacity) {
            int newCapacity = Math.max(oldCapacity * 2, reqCapacity);
            int[] newLon = new int[newCapacity];
            System.arraycopy(m_lon, 0, newLon, 0, oldCapacity);
            m_lon = newLon;

            int[] newLat = new int[newCapacity];
            System.arraycopy(m_lat, 0, newLat, 0, oldCapacity);
            m_lat = newLat;

            short[] newLev = new short[newCapacity];
            System.arraycopy(m_lev, 0, newLev, 0, oldCapacity);
            m_lev = newLev;

            int[] newNodePointer = new int[newCapacity];
            System.arraycopy(m_nodePointer, 0, newNodePointer, 0, oldCapacity);
            m_nodePointer = newNodePointer;
            Arrays.fill(m_nodePointer, oldCapacity, newCapacity, -1);
        }
    }

}
