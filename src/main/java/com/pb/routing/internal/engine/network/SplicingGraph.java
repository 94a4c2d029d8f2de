/*
 * Wraps a base graph so that arcs added here go both into a fresh private graph and into the base
 * graph. Every read is answered by the private graph. Ids, counts, node lookups and traversal
 * therefore cover only arcs added through this wrapper, in the private graph's own numbering.
 * addArc returns the base graph's result, and the private graph's result is ignored.
 */
package com.pb.routing.internal.engine.network;

import com.pb.routing.internal.common.RestrictionCollection;

/**
 * Graph that keeps its own copy of the added arcs while also adding them to the base graph;
 * all reads are answered from its own copy.
 */
final class SplicingGraph implements MinimumGraphContainer {
    /**
     * Private store created in the constructor and the only source for reads.
     */
    private final MinimumGraphContainer m_spliceGraph;
    /**
     * Also receives every added arc, but is never read here.
     */
    private final MinimumGraphContainer m_baseGraph;

    public SplicingGraph(MinimumGraphContainer baseGraph) {
        m_spliceGraph = new GraphImpl();
        m_baseGraph = baseGraph ;
    }

    public boolean addArc(int mapKey, int offset, int begLon, int begLat, short begLev,
                          int endLon, int endLat, short endLev, byte type,
                          byte travDir, int length, short speed, short amPeakSpeed, short pmPeakSpeed, short offPeakSpeed, short nightSpeed,
                          RestrictionCollection restrictions, int ltrOffset, int lrsOffset, boolean tollRoad) {
        // Added to the private graph first, with the same arguments, so both graphs receive
        // identical arc data.
        m_spliceGraph.addArc(mapKey, offset, begLon, begLat, begLev, endLon, endLat,
                   endLev, type, travDir, length, speed, amPeakSpeed, pmPeakSpeed, offPeakSpeed, nightSpeed,
                   restrictions,ltrOffset, lrsOffset, tollRoad);
       
        // The caller sees only whether the base graph accepted the arc.
        return m_baseGraph.addArc(mapKey, offset, begLon, begLat, begLev, endLon, endLat,
                endLev, type, travDir, length, speed, amPeakSpeed, pmPeakSpeed, offPeakSpeed, nightSpeed,
                restrictions, ltrOffset, lrsOffset, tollRoad);
    }

    /**
     * Reflects only arcs added through this wrapper, not arcs already in the base graph.
     */
    public int getMaxArcId() {
        return m_spliceGraph.getMaxArcId();
    }

    public int getMaxNodeId() {
        return m_spliceGraph.getMaxNodeId();
    }

    /**
     * Arc ids given to these getters must be ids of the private graph.
     */
    public int getLength(int arcId) {
        return m_spliceGraph.getLength(arcId);
    }

    public short getSpeed(int arcId) {
        return m_spliceGraph.getSpeed(arcId);
    }

    public byte getTravelDir(int arcId) {
        return m_spliceGraph.getTravelDir(arcId);
    }

    public byte getType(int arcId) {
        return m_spliceGraph.getType(arcId);
    }

    public int getMapKey(int arcId) {
        return m_spliceGraph.getMapKey(arcId);
    }

    public int getArcOffset(int arcId) {
        return m_spliceGraph.getArcOffset(arcId);
    }

    public int getBegNodeId(int arcId) {
        return m_spliceGraph.getBegNodeId(arcId);
    }

    public int getEndNodeId(int arcId) {
        return m_spliceGraph.getEndNodeId(arcId);
    }

    public int getLon(int nodeId) {
        return m_spliceGraph.getLon(nodeId);
    }

    public int getLat(int nodeId) {
        return m_spliceGraph.getLat(nodeId);
    }

    public short getLev(int nodeId) {
        return m_spliceGraph.getLev(nodeId);
    }

    /**
     * Only nodes created by arcs added here can be found; the base graph's other nodes are not
     * searched.
     */
    public int findNodeId(int lon, int lat, short lev) {
        return m_spliceGraph.findNodeId(lon, lat, lev);
    }

    /**
     * Traversal from a node lists only the spliced arcs.
     */
    public int getFirstArc(int nodeId) {
        return m_spliceGraph.getFirstArc(nodeId);
    }

    public int getNextArc(int nodeId, int lastArcId) {
        return m_spliceGraph.getNextArc(nodeId, lastArcId);
    }

    public RestrictionCollection getRestrictions(int arcId) {
        return m_spliceGraph.getRestrictions(arcId);
    }

    public int getLtrOffset(int arcId) {
        return m_spliceGraph.getLtrOffset(arcId);
    }

    public int getLrsOffset(int arcId) {
        return m_spliceGraph.getLrsOffset(arcId);
    }

    @Override
    public short getAMPeakSpeed(int arcId) {
        return m_spliceGraph.getAMPeakSpeed(arcId);
    }

    @Override
    public short getPMPeakSpeed(int arcId) {
        return m_spliceGraph.getPMPeakSpeed(arcId);
    }

    @Override
    public short getOffPeakSpeed(int arcId) {
        return m_spliceGraph.getOffPeakSpeed(arcId);
    }

    @Override
    public short getNightSpeed(int arcId) {
        return m_spliceGraph.getNightSpeed(arcId);
    }

    @Override
    public boolean isTollRoad(int arcId) {
        return m_spliceGraph.isTollRoad(arcId);
    }
}
