/*
 * Exposes routing-graph data through lookups by integer id: arc attributes, node attributes, and a
 * node's outgoing arcs, which callers walk with getFirstArc and then repeated getNextArc calls.
 */
package com.pb.routing.internal.engine.network;

import com.pb.routing.internal.common.RestrictionCollection;

/**
 * Defines the graph interface used
 * for accessing graph data.
 */
public interface Graph
{

    // get max arc/node ids
    public int getMaxArcId();

    public int getMaxNodeId();

    // get arc attributes
    public int getLength(int arcId);

    /**
     * DistanceCoster treats a speed of zero or below as impassable and gives the arc a cost of
     * Integer.MAX_VALUE.
     */
    public short getSpeed(int arcId);
    public short getAMPeakSpeed(int arcId);
    public short getPMPeakSpeed(int arcId);
    public short getOffPeakSpeed(int arcId);
    public short getNightSpeed(int arcId);
    
    boolean isTollRoad(int arcId);

    public byte getTravelDir(int arcId);
    public byte getType(int arcId);
    public int getMapKey(int arcId);
    public int getArcOffset(int arcId);

    // get node attributes
    public int getBegNodeId(int arcId);

    public int getEndNodeId(int arcId);

    public int getLon(int nodeId);

    public int getLat(int nodeId);
    public short getLev(int nodeId);

    /**
     * ClosestArcs passes an arc end's longitude, latitude and level here to get the node whose
     * outgoing arcs it walks.
     */
    public int findNodeId(int lon, int lat, short lev);

    // forward adjacency methods
    public int getFirstArc(int nodeId);

    /**
     * Takes the arc last returned for the same node; ClosestArcs ends its walk when this returns
     * Integer.MIN_VALUE.
     */
    public int getNextArc(int nodeId, int arcId);

    public RestrictionCollection getRestrictions(int arcId);
    
    public int getLtrOffset(int arcId);
    public int getLrsOffset(int arcId);
}
