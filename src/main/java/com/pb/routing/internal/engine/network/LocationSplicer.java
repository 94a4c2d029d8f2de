/*
 * Splices points of interest into a road graph, then links points that landed on the same source
 * segment. The constructor builds one ClosestArcs per location up front. Each mergeLocation call
 * then finds that location's nearest arcs by cross-track distance and adds the split arcs, either
 * straight into the graph or into a given PartialArcContainer. mergeInterconnections must come
 * after the merges, because it finds split arcs by walking from each location's start-level node
 * in the graph.
 */
package com.pb.routing.internal.engine.network;

import com.pb.routing.internal.common.RestrictionCollection;
import com.pb.routing.internal.engine.dataprovider.MinimumArcContainer;
import com.pb.routing.internal.engine.dataprovider.PartialArcContainer;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.IntSet;
import com.pb.routing.internal.engine.util.Location;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Merges location points into the network.
 */
final class LocationSplicer {

    /**
     * Keyed by Location, so lookups rely on its equals and hashCode; a location not given to the
     * constructor maps to null, and mergeLocation then throws NullPointerException.
     */
    private Map<Location, ClosestArcs> m_locToClosestArcs = new HashMap<Location, ClosestArcs>();

    /**
     * The raw Set is cast one element at a time, so a non-Location entry fails here with
     * ClassCastException.
     */
    public LocationSplicer(Set pointsOfInterest, ArcsProcessor arcsProcessor) {
        for (Iterator itr = pointsOfInterest.iterator(); itr.hasNext();) {
            Location loc = (Location) itr.next();
            ClosestArcs arcs = new ClosestArcs(loc, arcsProcessor);
            m_locToClosestArcs.put(loc, arcs);
        }
    }

    public ClosestArcs getClosestArcs(Location loc) {
        return m_locToClosestArcs.get(loc);
    }

    /**
     * Wraps the graph itself so the split arcs go directly into it, with any intermediate points
     * dropped.
     */
    public void mergeLocation(Location loc, ShapePointContainer shapePointContainer, MinimumGraphContainer graph) {
        ClosestArcs closestArcs = m_locToClosestArcs.get(loc);
        closestArcs.findClosestArcsByCrossTrackDistance(graph);
        closestArcs.addSplitArcs(new MinimumToPartialContainer(graph), graph);
    }

    public void mergeLocation(Location loc, PartialArcContainer container, MinimumGraphContainer graph) {
        ClosestArcs closestArcs = m_locToClosestArcs.get(loc);
        closestArcs.findClosestArcsByCrossTrackDistance(graph);
        closestArcs.addSplitArcs(container, graph);
    }

    public void mergeInterconnections(MinimumGraphContainer graph) {
        connectLocationsSplicedToSameSegment(graph);
    }

    private void connectLocationsSplicedToSameSegment(MinimumGraphContainer graph) {
        // HashMap order depends on the keys' hash codes, and so do the ids that the connecting
        // arcs below receive.
        for (Location loc : m_locToClosestArcs.keySet()) {
            int[] splitArcs = findSplitArcs(loc, graph);
            for (int primarySplitArc : splitArcs) {
                int primaryMapKey = graph.getMapKey(primarySplitArc);
                int primaryArcOffset = graph.getArcOffset(primarySplitArc);
                // The split arc's node that is neither start nor end level, where a split arc of
                // another location on the same segment can also meet.
                int splitEndNodeId = getSplitArcEndNodeId(primarySplitArc, graph);
                int primarySplitStartNodeId = getSplitArcStartNodeId(primarySplitArc, graph);

                for (int otherSplitArc = graph.getFirstArc(splitEndNodeId);
                     otherSplitArc != Integer.MIN_VALUE; otherSplitArc = graph.getNextArc(splitEndNodeId, otherSplitArc)) {

                    // The primary split arc itself is no partner. Only the longer (or equal) primary
                    // split arc produces the connecting arc, so the length difference is never
                    // negative. For example, 300 minus 120 gives
                    // 180.
                    if (otherSplitArc == primarySplitArc || !isSplitArc(otherSplitArc, graph) ||
                            graph.getMapKey(otherSplitArc) != primaryMapKey ||
                            graph.getArcOffset(otherSplitArc) != primaryArcOffset ||
                            graph.getLength(primarySplitArc) < graph.getLength(otherSplitArc)) {

                        continue;
                    }

                    int otherStartNodeId = getSplitArcStartNodeId(otherSplitArc, graph);
                    int otherEndNodeId = graph.findNodeId(graph.getLon(otherStartNodeId),
                            graph.getLat(otherStartNodeId), Network.END_NODE_LEVEL);

                    // Adds an arc only when an end-level node exists at the other split arc's
                    // start coordinates. It runs from the primary's start node, is set to
                    // START_END and copies the primary's attributes. addArc turns down an exact
                    // repeat, and with equal lengths each arc of the pair passes the filter,
                    // giving a zero-length arc each way.
                    if (otherEndNodeId != Integer.MIN_VALUE) {
                        graph.addArc(graph.getMapKey(primarySplitArc),
                                graph.getArcOffset(primarySplitArc),
                                graph.getLon(primarySplitStartNodeId),
                                graph.getLat(primarySplitStartNodeId),
                                graph.getLev(primarySplitStartNodeId),
                                graph.getLon(otherEndNodeId),
                                graph.getLat(otherEndNodeId),
                                graph.getLev(otherEndNodeId),
                                graph.getType(primarySplitArc),
                                Arc.START_END,
                                graph.getLength(primarySplitArc) - graph.getLength(otherSplitArc),
                                graph.getSpeed(primarySplitArc),
                                graph.getAMPeakSpeed(primarySplitArc),
                                graph.getPMPeakSpeed(primarySplitArc),
                                graph.getOffPeakSpeed(primarySplitArc),
                                graph.getNightSpeed(primarySplitArc),
                                graph.getRestrictions(primarySplitArc),
                                graph.getLtrOffset(primarySplitArc),
                                graph.getLrsOffset(primarySplitArc),
                                graph.isTollRoad(primarySplitArc));
                    }
                }
            }
        }
    }

    /**
     * Returns the start-level end of a split arc, taking the end node whenever the begin node is
     * not start level.
     */
    private int getSplitArcStartNodeId(int arc, MinimumGraphContainer graph) {
        int nodeId = graph.getBegNodeId(arc);
        if (graph.getLev(nodeId) == Network.START_NODE_LEVEL) {
            return nodeId;
        }
        return graph.getEndNodeId(arc);
    }

    /**
     * Returns the begin node when it is neither end nor start level, otherwise the end node.
     */
    private int getSplitArcEndNodeId(int splitArc, MinimumGraphContainer graph) {
        int nodeId = graph.getBegNodeId(splitArc);
        if (graph.getLev(nodeId) != Network.END_NODE_LEVEL && graph.getLev(nodeId) != Network.START_NODE_LEVEL) {
            return nodeId;
        }
        return graph.getEndNodeId(splitArc);
    }

    /**
     * From the location's start-level node, follows each incident arc to its far node and collects
     * every split arc touching that node.
     */
    private int[] findSplitArcs(Location loc, MinimumGraphContainer graph) {
        IntSet result = new IntSet();
        int drivewayStartNodeId = getStartNodeId(graph, loc);

        for (int drivewayArcId = graph.getFirstArc(drivewayStartNodeId);
             drivewayArcId != Integer.MIN_VALUE; drivewayArcId = graph.getNextArc(drivewayStartNodeId, drivewayArcId)) {

            int drivewayEndNodeId = findOtherNode(drivewayArcId, drivewayStartNodeId, graph);

            for (int splitArc = graph.getFirstArc(drivewayEndNodeId);
                 splitArc != Integer.MIN_VALUE; splitArc = graph.getNextArc(drivewayEndNodeId, splitArc)) {

                if (isSplitArc(splitArc, graph)) {
                    result.add(splitArc);
                }
            }
        }

        return result.getValues();
    }

    /**
     * A split arc has one start-level node and its other node below end level, in either
     * orientation.
     */
    private boolean isSplitArc(int arc, MinimumGraphContainer graph) {
        int begNodeLev = graph.getLev(graph.getBegNodeId(arc));
        int endNodeLev = graph.getLev(graph.getEndNodeId(arc));
        if (begNodeLev == Network.START_NODE_LEVEL && endNodeLev < Network.END_NODE_LEVEL) {
            return true;
        }
        if (endNodeLev == Network.START_NODE_LEVEL && begNodeLev < Network.END_NODE_LEVEL) {
            return true;
        }
        return false;
    }

    /**
     * Returns the begin node unless it is the given node; for an arc whose two ends are one node,
     * that node is returned.
     */
    private int findOtherNode(int arcId, int nodeId, MinimumGraphContainer graph) {
        int otherNodeId = graph.getBegNodeId(arcId);
        if (otherNodeId != nodeId) {
            return otherNodeId;
        }
        return graph.getEndNodeId(arcId);
    }

    /**
     * Converts the location's coordinates with Coord.convertToInt so they compare with the graph's
     * int node coordinates at start level.
     */
    private int getStartNodeId(Graph graph, Location loc) {
        return graph.findNodeId(Coord.convertToInt(loc.getLongitude()),
                Coord.convertToInt(loc.getLatitude()), Network.START_NODE_LEVEL);
    }

    /**
     * Adapts a MinimumArcContainer to PartialArcContainer by dropping intermediatePoints, passing
     * every other argument on in order and returning the wrapped addArc result.
     */
    private static class MinimumToPartialContainer implements PartialArcContainer {

        private MinimumArcContainer m_origContainer;

        public MinimumToPartialContainer(MinimumArcContainer origContainer) {
            m_origContainer = origContainer;
        }

        public boolean addArc(int mapKey, int arcOffset, int begLon, int begLat, short begLev,
                      int endLon, int endLat, short endLev, byte type,
                      byte travelDir, int length, short speed, short amPeakSpeed, short pmPeakSpeed,
                      short offPeakSpeed, short nightSpeed, int[] intermediatePoints, RestrictionCollection ltrAttributes,
                      int ltrOffset, int lrsOffset, boolean tollRoad) {
            return m_origContainer.addArc(mapKey, arcOffset, begLon, begLat, begLev,
                    endLon, endLat, endLev,
                    type, travelDir, length, speed,
                    amPeakSpeed, pmPeakSpeed, offPeakSpeed, nightSpeed, ltrAttributes, ltrOffset,
                    lrsOffset, tollRoad);
        }
    }
}
