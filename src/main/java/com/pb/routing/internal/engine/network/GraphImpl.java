/*
 * Stores a road graph as parallel arrays indexed by arc id, with node coordinates kept in a
 * NodeContainer and each node's arcs looked up through a NodeArcIndex. addArc first rejects an arc
 * equal to one already stored, then turns both end coordinates into node ids, registers the arc in
 * the index, grows the arrays if needed and writes every attribute at slot m_arcCount before
 * incrementing it, so arc ids run densely from 0. Getters read the arrays directly, and walking a
 * node's arcs goes getFirstArc, then getNextArc, until Integer.MIN_VALUE. trimToSize shrinks
 * everything to the used length, and later adds still work because growth restarts from the
 * trimmed capacity.
 */
package com.pb.routing.internal.engine.network;

import com.pb.routing.internal.common.RestrictionCollection;
import com.pb.routing.internal.engine.util.NodeArcIndex;
import com.pb.routing.internal.engine.util.NodeContainer;

/**
 * One type that can be passed where LocationSplicer takes a MinimumGraphContainer, so the same
 * object both answers its reads and receives the arcs it splices in.
 */
public final class GraphImpl implements MinimumGraphContainer {

    /**
     * Starting slot count for every per-arc array; growth doubles from here.
     */
    private static final int DEFAULT_CAPACITY = 16;

    /**
     * Holds node coordinates and levels; the node ids that putNode hands out index into it, not
     * into the arc arrays below.
     */
    private NodeContainer m_nodeContainer = new NodeContainer();
    /**
     * addArc hands it both end node ids with the new arc id, and getFirstArc and getNextArc read
     * it back.
     */
    private NodeArcIndex m_index = new NodeArcIndex();

    /**
     * Every per-arc array shares one length, which ensureArcCapacity reads from m_begNodeId and
     * trimToSize from m_mapKey; an array added here must be copied in both methods too, or it
     * falls out of step with the others.
     */
    private int[] m_begNodeId = new int[DEFAULT_CAPACITY];
    private int[] m_endNodeId = new int[DEFAULT_CAPACITY];

    private int[] m_length = new int[DEFAULT_CAPACITY];
    /**
     * Default speed read by getSpeed; the four arrays after it hold the per-period speeds read by
     * the matching getters.
     */
    private short[] m_speed = new short[DEFAULT_CAPACITY];
    private short[] m_amPeakSpeed = new short[DEFAULT_CAPACITY];
    private short[] m_pmPeakSpeed = new short[DEFAULT_CAPACITY];
    private short[] m_offPeakSpeed = new short[DEFAULT_CAPACITY];
    private short[] m_nightSpeed = new short[DEFAULT_CAPACITY];
    private byte[] m_travelDir = new byte[DEFAULT_CAPACITY];
    private byte[] m_type = new byte[DEFAULT_CAPACITY];
    private int[] m_mapKey = new int[DEFAULT_CAPACITY];
    private int[] m_arcOffset = new int[DEFAULT_CAPACITY];
    /**
     * References are stored as passed to addArc, with no null check, and take no part in the
     * duplicate check, nor do the two offset arrays below.
     */
    private RestrictionCollection[] m_restrictions = new RestrictionCollection[DEFAULT_CAPACITY];
    private int[] m_ltrOffsets = new int[DEFAULT_CAPACITY];
    private int[] m_lrsOffsets = new int[DEFAULT_CAPACITY];
    private boolean[] m_tollRoad = new boolean[DEFAULT_CAPACITY];

    /**
     * Number of stored arcs and also the next free slot; every index below it holds a complete
     * arc.
     */
    private int m_arcCount = 0;

    /**
     * Returns -1 for an empty graph; valid arc ids run from 0 to this value inclusive.
     */
    public int getMaxArcId() {
        return m_arcCount - 1;
    }

    public int getMaxNodeId() {
        return m_nodeContainer.getMaxNodeId();
    }

    /**
     * Arc getters do not check against m_arcCount, so an id between the count and the capacity
     * reads a default 0 instead of failing; callers must stay within 0 to getMaxArcId.
     */
    public int getLength(int arcId) {
        return m_length[arcId];
    }

    /**
     * Get the speed at the specified arc.
     *
     * @param arcId The ID of the arc that the speed is being sought for.
     * @return The speed on the specified arc.
     */
    public short getSpeed(int arcId) {
        return m_speed[arcId];
    }

    /**
     * Get the speed at the specified arc in the given period.
     * @param arcId The ID of the arc that the speed is being sought for.
     * @return The speed on the specified arc.
     */
    public short getAMPeakSpeed(int arcId) { return m_amPeakSpeed[arcId]; }
    public short getPMPeakSpeed(int arcId) { return m_pmPeakSpeed[arcId]; }
    public short getOffPeakSpeed(int arcId) { return m_offPeakSpeed[arcId]; }
    public short getNightSpeed(int arcId) { return m_nightSpeed[arcId]; }

    /**
     * Gets the travel direction that can be used on the arc.
     *
     * @param arcId The ID of the arc to check.
     * @return The travel direction.
     */
    public byte getTravelDir(int arcId) {
        return m_travelDir[arcId];
    }

    /**
     * Gets the road type of an arc.
     *
     * @param arcId The ID of the arc to check.
     * @return The road type.
     */
    public byte getType(int arcId) {
        return m_type[arcId];
    }

    public int getMapKey(int arcId) {
        return m_mapKey[arcId];
    }

    public int getArcOffset(int arcId) {
        return m_arcOffset[arcId];
    }

    public int getBegNodeId(int arcId) {
        return m_begNodeId[arcId];
    }

    public int getEndNodeId(int arcId) {
        return m_endNodeId[arcId];
    }

    public boolean isTollRoad(int arcId) {
        return m_tollRoad[arcId];
    }

    public int getLon(int nodeId) {
        return m_nodeContainer.getLon(nodeId);
    }

    public int getLat(int nodeId) {
        return m_nodeContainer.getLat(nodeId);
    }

    public short getLev(int nodeId) {
        return m_nodeContainer.getLev(nodeId);
    }

    /**
     * Returns Integer.MIN_VALUE when no node has these coordinates, which arcExists and
     * LocationSplicer test for.
     */
    public int findNodeId(int lon, int lat, short lev) {
        return m_nodeContainer.findNodeId(lon, lat, lev);
    }

    /**
     * Starts a walk over a node's arcs; callers continue with getNextArc(nodeId, previous) until
     * it returns Integer.MIN_VALUE.
     */
    public int getFirstArc(int nodeId) {
        return m_index.getFirstArc(nodeId);
    }

    public int getNextArc(int nodeId, int lastArcId) {
        return m_index.getNextArc(nodeId, lastArcId);
    }

    public RestrictionCollection getRestrictions(int arcId) {
        return m_restrictions[arcId];
    }

    /**
     * Returns false and changes nothing when arcExists finds a match; otherwise appends the arc at
     * id m_arcCount and returns true. Restrictions and the two offsets do not count toward a
     * match, so an arc that differs only in them is dropped.
     */
    public boolean addArc(int mapKey, int arcOffset, int begLon, int begLat, short begLev,
                          int endLon, int endLat, short endLev, byte type, byte travelDir, int length,
                          short speed, short amPeakSpeed, short pmPeakSpeed, short offPeakSpeed, short nightSpeed,
                          RestrictionCollection ltrAttributes, int ltrOffset, int lrsOffset, boolean tollRoad) {
        if (arcExists(mapKey, arcOffset, begLon, begLat, begLev, endLon, endLat, endLev,
                      type, travelDir, length, speed, amPeakSpeed, pmPeakSpeed,  offPeakSpeed, nightSpeed, tollRoad)) {
            return false;
        }
        // Runs only after the duplicate check, which uses findNodeId, so looking for a duplicate
        // never creates nodes.
        int begNodeId = m_nodeContainer.putNode(begLon, begLat, begLev);
        int endNodeId = m_nodeContainer.putNode(endLon, endLat, endLev);

        // The new id is indexed before its attributes are written; the slot is filled before
        // addArc returns.
        m_index.index(begNodeId, endNodeId, m_arcCount);

        // Grows the arrays when slot m_arcCount does not fit, e.g. the 17th arc (count 16,
        // capacity 16) doubles capacity to 32.
        ensureArcCapacity(m_arcCount + 1);

        m_mapKey[m_arcCount] = mapKey;
        m_arcOffset[m_arcCount] = arcOffset;
        m_begNodeId[m_arcCount] = begNodeId;
        m_endNodeId[m_arcCount] = endNodeId;
        m_type[m_arcCount] = type;
        m_travelDir[m_arcCount] = travelDir;
        m_length[m_arcCount] = length;
        m_speed[m_arcCount] = speed;
        m_amPeakSpeed[m_arcCount] = amPeakSpeed;
        m_pmPeakSpeed[m_arcCount] = pmPeakSpeed;
        m_offPeakSpeed[m_arcCount] = offPeakSpeed;
        m_nightSpeed[m_arcCount] = nightSpeed;
        m_restrictions[m_arcCount] = ltrAttributes;
        m_ltrOffsets[m_arcCount] = ltrOffset;
        m_lrsOffsets[m_arcCount] = lrsOffset;

        m_tollRoad[m_arcCount] = tollRoad;

        // Incrementing last means getMaxArcId covers the slot only after every array holds its
        // values.
        m_arcCount++;

        return true;
    }

    /**
     * Cuts every array to exactly m_arcCount, e.g. 10 arcs in 16 slots leaves arrays of length 10.
     * The copy is skipped when the arrays are already full, but the node container and index are
     * trimmed either way.
     */
    public void trimToSize() {
        // m_mapKey stands for all arrays because they always share one length.
        if (m_arcCount < m_mapKey.length) {
            int[] newBegNodeId = new int[m_arcCount];
            System.arraycopy(m_begNodeId, 0, newBegNodeId, 0, m_arcCount);
            m_begNodeId = newBegNodeId;

            int[] newEndNodeId = new int[m_arcCount];
            System.arraycopy(m_endNodeId, 0, newEndNodeId, 0, m_arcCount);
            m_endNodeId = newEndNodeId;

            int[] newLength = new int[m_arcCount];
            System.arraycopy(m_length, 0, newLength, 0, m_arcCount);
            m_length = newLength;

            short[] newSpeed = new short[m_arcCount];
            System.arraycopy(m_speed, 0, newSpeed, 0, m_arcCount);
            m_speed = newSpeed;
            short[] newAMPeakSpeed = new short[m_arcCount];
            System.arraycopy(m_amPeakSpeed, 0, newAMPeakSpeed, 0, m_arcCount);
            m_amPeakSpeed = newAMPeakSpeed;

            short[] newPMPeakSpeed = new short[m_arcCount];
            System.arraycopy(m_pmPeakSpeed, 0, newPMPeakSpeed, 0, m_arcCount);
            m_pmPeakSpeed = newPMPeakSpeed;

            short[] newOffPeakSpeed = new short[m_arcCount];
            System.arraycopy(m_offPeakSpeed, 0, newOffPeakSpeed, 0, m_arcCount);
            m_offPeakSpeed = newOffPeakSpeed;

            short[] newNightSpeed = new short[m_arcCount];
            System.arraycopy(m_nightSpeed, 0, newNightSpeed, 0, m_arcCount);
            m_nightSpeed = newNightSpeed;
            byte[] newTravelDir = new byte[m_arcCount];
            System.arraycopy(m_travelDir, 0, newTravelDir, 0, m_arcCount);
            m_travelDir = newTravelDir;

            byte[] newType = new byte[m_arcCount];
            System.arraycopy(m_type, 0, newType, 0, m_arcCount);
            m_type = newType;

            int[] newMapKey = new int[m_arcCount];
            System.arraycopy(m_mapKey, 0, newMapKey, 0, m_arcCount);
            m_mapKey = newMapKey;

            int[] newArcOffset = new int[m_arcCount];
            System.arraycopy(m_arcOffset, 0, newArcOffset, 0, m_arcCount);
            m_arcOffset = newArcOffset;

            RestrictionCollection[] newRestrictions = new RestrictionCollection[m_arcCount];
            System.arraycopy(m_restrictions, 0, newRestrictions, 0, m_arcCount);
            m_restrictions = newRestrictions;

            int[] newLtrOffset = new int[m_arcCount];
            System.arraycopy(m_ltrOffsets, 0, newLtrOffset, 0, m_arcCount);
            m_ltrOffsets = newLtrOffset;

            int[] newLrsOffset = new int[m_arcCount];
            System.arraycopy(m_lrsOffsets, 0, newLrsOffset, 0, m_arcCount);
            m_lrsOffsets = newLrsOffset;

            boolean[] tollRoad = new boolean[m_arcCount];
            System.arraycopy(m_tollRoad, 0, tollRoad, 0, m_arcCount);
            m_tollRoad = tollRoad;
        }
        m_nodeContainer.trimToSize();
        m_index.trimToSize();
    }

    /**
     * Compares map key, offset, both end node ids, type, direction, length, all five speeds and
     * the toll flag; a missing end node means no stored arc can join the two points, so it returns
     * false without scanning.
     */
    private boolean arcExists(int mapKey, int arcOffset, int begLon, int begLat, short begLev,
                              int endLon, int endLat, short endLev, byte type,
                              byte travelDir, int length, short speed, short amPeakSpeed, short pmPeakSpeed,
                              short offPeakSpeed, short nightSpeed, boolean tollRoad) {
        int begNodeId = m_nodeContainer.findNodeId(begLon, begLat, begLev);
        if (begNodeId == Integer.MIN_VALUE) {
            return false;
        }
        int endNodeId = m_nodeContainer.findNodeId(endLon, endLat, endLev);
        if (endNodeId == Integer.MIN_VALUE) {
            return false;
        }
        // Only arcs indexed on the begin node are scanned, and begin and end ids are both
        // compared, so an arc stored with its ends swapped does not match unless both ends are one
        // node.
        for (int testArcId = getFirstArc(begNodeId); testArcId != Integer.MIN_VALUE;
             testArcId = getNextArc(begNodeId, testArcId)) {
            if (getArcOffset(testArcId) == arcOffset &&
                getMapKey(testArcId) == mapKey &&
                getBegNodeId(testArcId) == begNodeId &&
                getEndNodeId(testArcId) == endNodeId &&
                getType(testArcId) == type &&
                getTravelDir(testArcId) == travelDir &&
                getLength(testArcId) == length &&
                getSpeed(testArcId) == speed &&
                getAMPeakSpeed(testArcId) == amPeakSpeed &&
                getPMPeakSpeed(testArcId) == pmPeakSpeed &&
                getOffPeakSpeed(testArcId) == offPeakSpeed &&
                getNightSpeed(testArcId) == nightSpeed &&
                isTollRoad(testArcId) == tollRoad) {
                    return true;
            }
        }
        return false;
    }

    /**
     * Doubles capacity, for example 16 to 32 to 64, so n inserts cost amortised O(n) copying; a
     * capacity trimmed to zero grows to the required one.
     */
    private void ensureArcCapacity(int reqCapacity) {
        // m_begNodeId's length serves as the shared capacity of all arrays.
        int oldCapacity = m_begNodeId.length;
        if (reqCapacity > oldCapacity) {
            int newCapacity = Math.max(oldCapacity * 2, reqCapacity);

            // Only the old capacity is copied; the new slots keep Java defaults (0, false, null)
            // until addArc writes them.
            int[] newBegNodeId = new int[newCapacity];
            System.arraycopy(m_begNodeId, 0, newBegNodeId, 0, oldCapacity);
            m_begNodeId = newBegNodeId;

            int[] newEndNodeId = new int[newCapacity];
            System.arraycopy(m_endNodeId, 0, newEndNodeId, 0, oldCapacity);
            m_endNodeId = newEndNodeId;

            int[] newLength = new int[newCapacity];
            System.arraycopy(m_length, 0, newLength, 0, oldCapacity);
            m_length = newLength;

            short[] newSpeed = new short[newCapacity];
            System.arraycopy(m_speed, 0, newSpeed, 0, oldCapacity);
            m_speed = newSpeed;

            short[] newAMPeakSpeed = new short[newCapacity];
            System.arraycopy(m_amPeakSpeed, 0, newAMPeakSpeed, 0, oldCapacity);
            m_amPeakSpeed = newAMPeakSpeed;

            short[] newPMPeakSpeed = new short[newCapacity];
            System.arraycopy(m_pmPeakSpeed, 0, newPMPeakSpeed, 0, oldCapacity);
            m_pmPeakSpeed = newPMPeakSpeed;

            short[] newOffPeakSpeed = new short[newCapacity];
            System.arraycopy(m_offPeakSpeed, 0, newOffPeakSpeed, 0, oldCapacity);
            m_offPeakSpeed = newOffPeakSpeed;

            short[] newNightSpeed = new short[newCapacity];
            System.arraycopy(m_nightSpeed, 0, newNightSpeed, 0, oldCapacity);
            m_nightSpeed = newNightSpeed;

            byte[] newTravelDir = new byte[newCapacity];
            System.arraycopy(m_travelDir, 0, newTravelDir, 0, oldCapacity);
            m_travelDir = newTravelDir;

            byte[] newType = new byte[newCapacity];
            System.arraycopy(m_type, 0, newType, 0, oldCapacity);
            m_type = newType;

            int[] newMapKey = new int[newCapacity];
            System.arraycopy(m_mapKey, 0, newMapKey, 0, oldCapacity);
            m_mapKey = newMapKey;

            int[] newArcOffset = new int[newCapacity];
            System.arraycopy(m_arcOffset, 0, newArcOffset, 0, oldCapacity);
            m_arcOffset = newArcOffset;

            RestrictionCollection[] newRestrictions = new RestrictionCollection[newCapacity];
            System.arraycopy(m_restrictions, 0, newRestrictions, 0, oldCapacity);
            m_restrictions = newRestrictions;

            int[] newLtrOffsets = new int[newCapacity];
            System.arraycopy(m_ltrOffsets, 0, newLtrOffsets, 0, oldCapacity);
            m_ltrOffsets = newLtrOffsets;

            int[] newLrsOffsets = new int[newCapacity];
            System.arraycopy(m_lrsOffsets, 0, newLrsOffsets, 0, oldCapacity);
            m_lrsOffsets = newLrsOffsets;

            boolean[] tollRoad = new boolean[newCapacity];
            System.arraycopy(m_tollRoad, 0, tollRoad, 0, oldCapacity);
            m_tollRoad = tollRoad;
        }
    }

    /**
     * Offset stored by addArc; LocationSplicer copies it unchanged into the connecting arcs it
     * adds.
     */
    public int getLtrOffset(int arcId) {
        return m_ltrOffsets[arcId];
    }

    public int getLrsOffset(int arcId) {
        return m_lrsOffsets[arcId];
    }

}
