package com.pb.routing.internal.engine.network;

import com.pb.routing.internal.common.RestrictionCollection;
import com.pb.routing.internal.engine.dataprovider.PartialArcContainer;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.IntArray;
import com.pb.routing.internal.engine.util.Location;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maintains a list of the "closest" arcs to a specified point.
 * <p>
 * The scheme for assessing "closeness" is to use the smallest distance between the point and every
 * segment of each arc. To keep the collections of closest arcs to a reasonable size, this class only keeps
 * the arcs of the {@link #NUMBER_OF_CLOSEST_ARCS} smallest distances.
 */
final class ClosestArcs
{
    //Maximum number of closest arcs to look at.
    private static final int NUMBER_OF_CLOSEST_ARCS = 5;

    private final Coord m_coord;
    private final ArcsProcessor m_arcProcessor;
    /**
     * Keyed by squared planar distance in coordinate units, ascending, so lastKey() is always the
     * farthest group kept.
     */
    private final TreeMap<Long, List<ArcToSplit>> m_closestCartesianArcs = new TreeMap<Long, List<ArcToSplit>>();
    private final List<ArcToSplit> m_closestArcs = new ArrayList<ArcToSplit>();
    /**
     * Per distance key: true when the group is treated as restricted, false when at least one of
     * its arcs was found usable.
     */
    private final Map<Long, Boolean> m_restrictedCartesianArcs = new HashMap<Long, Boolean>();

    /**
     * Constructor
     *
     * @param poi
     *            the point of interest
     */
    public ClosestArcs(Location poi, ArcsProcessor arcProcessor)
    {
        m_coord = new Coord(poi);
        m_arcProcessor = arcProcessor;
    }

    /**
     * Add an arc to this instance of the class.
     *
     * @param arcOffset
     *            offset of the arc
     * @param shapePoints
     *            a longitude,latitude pairwise ordered collection of the arc's shape points between its end nodes.
     */
    public void processArc(int mapKey, int arcOffset, int begLon, int begLat, short begLev, int endLon, int endLat,
                           short endLev, byte type, byte travelDir, int length, short speed, short amPeakSpeed, short pmPeakSpeed, short offPeakSpeed,
                           short nightSpeed, int[] shapePoints, RestrictionCollection restrictions, int ltrOffset,
                           int lrsOffset, boolean tollRoad)
    {
        // The arc's end nodes are not part of shapePoints, so they are added at both ends to give
        // one flat lon,lat array; two shape points (4 ints) become 8 ints, i.e. three segments.
        int[] newPoints = new int[shapePoints.length + 4];
        System.arraycopy(shapePoints, 0, newPoints, 2, shapePoints.length);
        newPoints[0] = begLon;
        newPoints[1] = begLat;
        newPoints[newPoints.length - 2] = endLon;
        newPoints[newPoints.length - 1] = endLat;
        long bestDistanceSq = Long.MAX_VALUE;

        // Segment i runs from point i-1 to point i, so with 8 ints i takes 1..3; the cast to long
        // drops the fractional part of the squared distance.
        for (int i = 1; i < newPoints.length / 2; i++)
        {
            long distanceSq = (long)Line2D.ptSegDistSq(newPoints[i * 2 - 2], newPoints[i * 2 - 1], newPoints[i * 2],
                                                      newPoints[i * 2 + 1], m_coord.getLongitude(), m_coord.getLatitude());
            bestDistanceSq = Math.min(bestDistanceSq, distanceSq);
        }

        // An arc farther than the current worst kept distance is skipped only once all the
        // distances are held; arcs at an equal distance share one group, so a group can hold
        // several arcs.
        if (m_closestCartesianArcs.size() < NUMBER_OF_CLOSEST_ARCS || bestDistanceSq <= m_closestCartesianArcs.lastKey().longValue())
        {
            List<ArcToSplit> arcGroup = m_closestCartesianArcs.get(new Long(bestDistanceSq));

            if (arcGroup == null)
            {
                arcGroup = new ArrayList<ArcToSplit>(2);
                m_closestCartesianArcs.put(new Long(bestDistanceSq), arcGroup);
            }

            arcGroup.add(new ArcToSplit(mapKey, arcOffset, type, travelDir, begLev, endLev, newPoints, speed, amPeakSpeed, pmPeakSpeed,
                                        offPeakSpeed, nightSpeed, restrictions, ltrOffset, lrsOffset, tollRoad));

            // The cap is on distinct distances, not on arcs, so more than five arcs can be kept
            // when several share a distance.
            if (m_closestCartesianArcs.size() > NUMBER_OF_CLOSEST_ARCS)
            {
                m_closestCartesianArcs.remove(m_closestCartesianArcs.lastKey());
            }
        }
    }

    /**
     * Remove arcs which should not be considered for POI matching, such as arcs that would deadend if using an option to
     * exclude restricted arcs.
     */
    private void removeRestrictedArcs(MinimumGraphContainer graph)
    {
        for (Map.Entry<Long, List<ArcToSplit>> entry : m_closestCartesianArcs.entrySet())
        {
            List<ArcToSplit> arcs = entry.getValue();
            Iterator<ArcToSplit> arcItr = arcs.iterator();

            while (arcItr.hasNext())
            {
                ArcToSplit arc = arcItr.next();

                // A lone arc in its group that the processor accepts marks the whole group
                // restricted without looking at the graph.
                if (m_arcProcessor.process(arc) && arcs.size() == 1)
                {
                    m_restrictedCartesianArcs.put(entry.getKey(), true);
                }
                else
                {
                    int[] pts = arc.getPts();
                    int startNodeId;
                    int arcId;

                    // START_END starts the adjacency walk at the begin node, END_START at the end
                    // node; any other value tries the begin node and falls back to the end node
                    // when it has at most one outgoing arc.
                    if (arc.getTravelDir() == Arc.START_END)
                    {
                        startNodeId = graph.findNodeId(pts[0], pts[1], arc.getBegLev());
                        arcId = graph.getFirstArc(startNodeId);
                    }
                    else if (arc.getTravelDir() == Arc.END_START)
                    {
                        startNodeId = graph.findNodeId(pts[pts.length - 2], pts[pts.length - 1], arc.getEndLev());
                        arcId = graph.getFirstArc(startNodeId);
                    }
                    else
                    {
                        startNodeId = graph.findNodeId(pts[0], pts[1], arc.getBegLev());
                        arcId = graph.getFirstArc(startNodeId);
                        int nextArcId = graph.getNextArc(startNodeId, arcId);

                        // Integer.MIN_VALUE marks the end of a node's adjacency list.
                        if (nextArcId == Integer.MIN_VALUE)
                        {
                            startNodeId = graph.findNodeId(pts[pts.length - 2], pts[pts.length - 1], arc.getEndLev());
                            arcId = graph.getFirstArc(startNodeId);
                        }
                    }

                    while (arcId != Integer.MIN_VALUE)
                    {
                        int nextArcId = graph.getNextArc(startNodeId, arcId);

                        if (nextArcId != Integer.MIN_VALUE)
                        {
                            short endLevel = graph.getLev(graph.getEndNodeId(arcId));
                            short begLevel = graph.getLev(graph.getBegNodeId(nextArcId));

                            // Consecutive arcs are compared by the level of one arc's end node and
                            // the next arc's begin node; a match, or an arc the processor rejects,
                            // makes the group usable.
                            if (!m_arcProcessor.process(arc) || endLevel == begLevel)
                            {
                                m_restrictedCartesianArcs.put(entry.getKey(), false);
                                break;
                            }
                        }

                        arcId = nextArcId;
                    }
                }

                // Once a group is known usable, its remaining arcs need not be checked.
                if (m_restrictedCartesianArcs.containsKey(entry.getKey()) &&
                    !m_restrictedCartesianArcs.get(entry.getKey()).booleanValue())
                {
                    break;
                }
            }

            // A group that no arc proved usable is marked restricted.
            if (!m_restrictedCartesianArcs.containsKey(entry.getKey()))
            {
                m_restrictedCartesianArcs.put(entry.getKey(), true);
            }
        }
    }

    /**
     * Return whether we actually found an arc or not.
     *
     * @return boolean
     */
    public boolean foundArc()
    {
        // True once any arc was processed, even if none is later chosen by cross-track distance.
        return m_closestCartesianArcs.size() > 0;
    }

    /**
     * Return list of primary keys for each found arc
     *
     * @return list of keys of found arcs
     */
    public ArcKey[] getFoundKeys()
    {
        // Reflects only the arcs chosen by findClosestArcsByCrossTrackDistance; before that call
        // the result is empty.
        ArcKey[] keys = new ArcKey[m_closestArcs.size()];

        for (int n = 0; n < m_closestArcs.size(); n++)
        {
            ArcToSplit arc = m_closestArcs.get(n);
            keys[n] = new ArcKey(arc.getMapKey(), arc.getArcOffset(), arc.getLtrOffset(), arc.getLrsOffset());
        }

        return keys;
    }

    /**
     * Find the "closest" arcs based on the distance between the given coordinate and the arc.
     */
    public void findClosestArcsByCrossTrackDistance(MinimumGraphContainer graph)
    {
        removeRestrictedArcs(graph);
        double closestCrossTrackDistance = Double.MAX_VALUE;

        // Restricted groups are skipped only when both kinds are present; if all are restricted or
        // all usable, every group is searched so a match is still found.
        if (m_restrictedCartesianArcs.values().contains(true) && m_restrictedCartesianArcs.values().contains(false))
        {
            for (Map.Entry<Long, List<ArcToSplit>> entry : m_closestCartesianArcs.entrySet())
            {
                if (!m_restrictedCartesianArcs.get(entry.getKey()).booleanValue())
                {
                    closestCrossTrackDistance = getClosestArcs(closestCrossTrackDistance, entry.getValue());
                }
            }
        }
        else
        {
            for (List<ArcToSplit> cartesianClosestArcGroup : m_closestCartesianArcs.values())
            {
                closestCrossTrackDistance = getClosestArcs(closestCrossTrackDistance, cartesianClosestArcGroup);
            }
        }
    }

    /**
     * Keeps in m_closestArcs every arc whose best segment ties the smallest cross-track distance
     * so far; a strictly smaller distance discards earlier arcs. The running minimum is returned
     * so it carries across groups.
     */
    private double getClosestArcs(double closestCrossTrackDistance, List<ArcToSplit> cartesianClosestArcGroup)
    {
        for (ArcToSplit cartesianClosestArc : cartesianClosestArcGroup)
        {
            boolean alreadyAdded = false;
            int[] pts = cartesianClosestArc.getPts();

            for (int i = 1; i < pts.length / 2; i++)
            {
                double distanceToSegment = Coord.distanceToSegment(pts[i * 2 - 2], pts[i * 2 - 1], pts[i * 2],
                                                                   pts[i * 2 + 1], m_coord.getLongitude(),
                                                                   m_coord.getLatitude());
                if (distanceToSegment < closestCrossTrackDistance)
                {
                    m_closestArcs.clear();
                    // Records the 1-based segment index used later by addSplitArcs to locate the
                    // split point.
                    cartesianClosestArc.setClosestSegment(i);
                    m_closestArcs.add(cartesianClosestArc);
                    closestCrossTrackDistance = Math.min(closestCrossTrackDistance, distanceToSegment);
                    alreadyAdded = true;
                }
                else if (distanceToSegment == closestCrossTrackDistance && !alreadyAdded)
                {
                    //an arc already added is not added again;
                    //only its first equally close segment is used.
                    cartesianClosestArc.setClosestSegment(i);
                    m_closestArcs.add(cartesianClosestArc);
                    alreadyAdded = true;
                }
            }
        }

        return closestCrossTrackDistance;
    }

    /**
     * <code>addSplitArcs</code> adds the split arcs of each closest arc to the arc container.
     *
     * @param arcContainer
     *            a <code>PartialArcContainer</code> value
     */
    public void addSplitArcs(PartialArcContainer arcContainer, MinimumGraphContainer graph)
    {
        // Depends on findClosestArcsByCrossTrackDistance having filled m_closestArcs and set each
        // arc's closest segment.
        for (ArcToSplit arc : m_closestArcs)
        {
            arc.addSplitArcs(arcContainer);
        }
    }

    /**
     * An arc that might be split and added to the network.
     */
    class ArcToSplit
    {
        private byte m_travelDir;
        private short m_begLev;
        private short m_endLev;
        private byte m_type;
        private int m_mapKey;
        private int m_arcOffset;
        private int[] m_pts;
        private int m_closestSegment;
        private short m_speed;
        private short m_amPeakSpeed;
        private short m_pmPeakSpeed;
        private short m_offPeakSpeed;
        private short m_nightSpeed;
        private RestrictionCollection m_ltrAttributes;
        private final int m_ltrOffset;
        private final int m_lrsOffset;
        private final boolean m_tollRoad;

        /**
         * Constructor.
         *
         * @param mapKey
         *            the map from which the arc was gotten
         * @param arcOffset
         *            offset of the arc
         * @param type
         *            the type of arc
         * @param travelDir
         *            the direction in which the arc can be traversed
         * @param begLev
         *            the arc's beginning level
         * @param endLev
         *            the arc's ending level
         * @param pts
         *            a collection of longitudes and latitudes that make up the shape of the arc
         */
        public ArcToSplit(int mapKey, int arcOffset, byte type, byte travelDir, short begLev, short endLev,
                          int[] pts, short speed, short amPeakSpeed, short pmPeakSpeed, short offPeakSpeed, short nightSpeed,
                          RestrictionCollection restrictions, int ltrOffset, int lrsOffset, boolean tollRoad)
        {
            m_mapKey = mapKey;
            m_arcOffset = arcOffset;
            m_type = type;
            m_travelDir = travelDir;
            m_begLev = begLev;
            m_endLev = endLev;
            m_pts = pts;
            m_speed = speed;
            m_amPeakSpeed = amPeakSpeed;
            m_pmPeakSpeed = pmPeakSpeed;
            m_offPeakSpeed = offPeakSpeed;
            m_nightSpeed = nightSpeed;
            m_ltrAttributes = restrictions;
            m_ltrOffset = ltrOffset;
            m_lrsOffset = lrsOffset;
            m_tollRoad = tollRoad;
        }

        public short getBegLev()
        {
            return m_begLev;
        }

        public short getEndLev()
        {
            return m_endLev;
        }

        public boolean isTollRoad()
        {
            return m_tollRoad;
        }

        public int getMapKey()
        {
            return m_mapKey;
        }

        public int getArcOffset()
        {
            return m_arcOffset;
        }

        /**
         * Sets the closest segment of the arc to the point.
         */
        public void setClosestSegment(int closestSegment)
        {
            m_closestSegment = closestSegment;
        }

        public int[] getPts()
        {
            return m_pts;
        }

        /**
         * <code>addSplitArcs</code> splits this arc in to two arcs at the closest point to the
         * coordinate that was specified in the constructor, and connects the coordinate to that point.
         * Split arcs are added for each direction in which the arc can be traversed.
         *
         * @param arcContainer
         *            a <code>PartialArcContainer</code> value
         */
        public void addSplitArcs(PartialArcContainer arcContainer)
        {
            // m_closestSegment must be at least 1, as set by getClosestArcs; with the default 0
            // the index m_closestSegment * 2 - 2 would be negative.
            Coord pointOnLine = Coord.closestCoordOnSeg(m_pts[m_closestSegment * 2 - 2],
                                                        m_pts[m_closestSegment * 2 - 1],
                                                        m_pts[m_closestSegment * 2],
                                                        m_pts[m_closestSegment * 2 + 1],
                                                        m_coord.getLongitude(), m_coord.getLatitude());

            //add the arcs that go from the coord to the closest point on the arc
            arcContainer.addArc(m_mapKey, -1, m_coord.getLongitude(), m_coord.getLatitude(),
                                Network.START_NODE_LEVEL, pointOnLine.getLongitude(),
                                pointOnLine.getLatitude(), Network.START_NODE_LEVEL, m_type,
                                Arc.START_END,
                                (int)Coord.distanceInMeters(m_coord.getLongitude(),
                                                            m_coord.getLatitude(),
                                                            pointOnLine.getLongitude(),
                                                            pointOnLine.getLatitude()),
                                m_speed, m_amPeakSpeed, m_pmPeakSpeed, m_offPeakSpeed, m_nightSpeed, null,
                                m_ltrAttributes, m_ltrOffset, m_lrsOffset, m_tollRoad);
            arcContainer.addArc(m_mapKey, -1, m_coord.getLongitude(), m_coord.getLatitude(),
                                Network.END_NODE_LEVEL, pointOnLine.getLongitude(),
                                pointOnLine.getLatitude(), Network.END_NODE_LEVEL, m_type, Arc.END_START,
                                (int)Coord.distanceInMeters(m_coord.getLongitude(),
                                                            m_coord.getLatitude(),
                                                            pointOnLine.getLongitude(),
                                                            pointOnLine.getLatitude()),
                                m_speed, m_amPeakSpeed, m_pmPeakSpeed, m_offPeakSpeed, m_nightSpeed, null,
                                m_ltrAttributes, m_ltrOffset, m_lrsOffset, m_tollRoad);

            // Length from the split point to the arc end: the remainder of the closest segment
            // plus every later segment. Each part is truncated to whole meters before summing.
            int firstLength = (int)Coord.distanceInMeters(pointOnLine.getLongitude(),
                                                          pointOnLine.getLatitude(),
                                                          m_pts[m_closestSegment * 2],
                                                          m_pts[m_closestSegment * 2 + 1]);

            for (int i = m_closestSegment + 1; i < m_pts.length / 2; i++)
            {
                firstLength += (int)Coord.distanceInMeters(m_pts[i * 2 - 2], m_pts[i * 2 - 1],
                                                           m_pts[i * 2], m_pts[i * 2 + 1]);
            }

            // Length from the split point back to the arc start, built the same way over the
            // earlier segments.
            int secondLength = (int)Coord.distanceInMeters(pointOnLine.getLongitude(),
                                                           pointOnLine.getLatitude(),
                                                           m_pts[m_closestSegment * 2 - 2],
                                                           m_pts[m_closestSegment * 2 - 1]);

            for (int i = m_closestSegment - 1; i > 0; i--)
            {
                secondLength += (int)Coord.distanceInMeters(m_pts[i * 2 - 2], m_pts[i * 2 - 1],
                                                            m_pts[i * 2], m_pts[i * 2 + 1]);
            }

            // A bidirectional arc gets both the START_END and the END_START pair of split
            // arcs.
            if ((m_travelDir == Arc.BIDIRECTIONAL) || (m_travelDir == Arc.START_END))
            {
                IntArray startIntPts = new IntArray();

                // Interior shape points between the split point and the end node; the end node
                // itself is excluded since it is passed as an endpoint.
                for (int i = m_closestSegment; i < m_pts.length / 2 - 1; i++)
                {
                    startIntPts.add(m_pts[i * 2]);
                    startIntPts.add(m_pts[i * 2 + 1]);
                }

                arcContainer.addArc(m_mapKey, m_arcOffset, pointOnLine.getLongitude(),
                                    pointOnLine.getLatitude(), Network.START_NODE_LEVEL,
                                    m_pts[m_pts.length - 2], m_pts[m_pts.length - 1],
                                    m_endLev, m_type, Arc.START_END, firstLength, m_speed, m_amPeakSpeed,
                                    m_pmPeakSpeed, m_offPeakSpeed, m_nightSpeed, startIntPts.asArray(), m_ltrAttributes,
                                    m_ltrOffset, m_lrsOffset, m_tollRoad);

                IntArray endIntPts = new IntArray();

                // Interior shape points between the begin node and the split point; none when the
                // closest segment is the first.
                for (int i = 1; i < m_closestSegment; i++)
                {
                    endIntPts.add(m_pts[i * 2]);
                    endIntPts.add(m_pts[i * 2 + 1]);
                }

                arcContainer.addArc(m_mapKey, m_arcOffset, m_pts[0], m_pts[1], m_begLev,
                                    pointOnLine.getLongitude(), pointOnLine.getLatitude(), Network.END_NODE_LEVEL, m_type,
                                    Arc.START_END, secondLength, m_speed, m_amPeakSpeed,
                                    m_pmPeakSpeed, m_offPeakSpeed, m_nightSpeed, endIntPts.asArray(), m_ltrAttributes,
                                    m_ltrOffset, m_lrsOffset, m_tollRoad);
            }

            if ((m_travelDir == Arc.BIDIRECTIONAL) || (m_travelDir == Arc.END_START))
            {
                IntArray endIntPts = new IntArray();

                for (int i = 1; i < m_closestSegment; i++)
                {
                    endIntPts.add(m_pts[i * 2]);
                    endIntPts.add(m_pts[i * 2 + 1]);
                }

                arcContainer.addArc(m_mapKey, m_arcOffset, m_pts[0], m_pts[1], m_begLev,
                                    pointOnLine.getLongitude(), pointOnLine.getLatitude(), Network.START_NODE_LEVEL, m_type,
                                    Arc.END_START, secondLength, m_speed, m_amPeakSpeed,
                                    m_pmPeakSpeed, m_offPeakSpeed, m_nightSpeed, endIntPts.asArray(), m_ltrAttributes,
                                    m_ltrOffset, m_lrsOffset, m_tollRoad);

                IntArray startIntPts = new IntArray();

                for (int i = m_closestSegment; i < m_pts.length / 2 - 1; i++)
                {
                    startIntPts.add(m_pts[i * 2]);
                    startIntPts.add(m_pts[i * 2 + 1]);
                }

                arcContainer.addArc(m_mapKey, m_arcOffset, pointOnLine.getLongitude(),
                                    pointOnLine.getLatitude(), Network.END_NODE_LEVEL,
                                    m_pts[m_pts.length - 2], m_pts[m_pts.length - 1],
                                    m_endLev, m_type, Arc.END_START, firstLength, m_speed, m_amPeakSpeed,
                                    m_pmPeakSpeed, m_offPeakSpeed, m_nightSpeed, startIntPts.asArray(), m_ltrAttributes,
                                    m_ltrOffset, m_lrsOffset, m_tollRoad);
            }
        }

        public int getLtrOffset()
        {
            return m_ltrOffset;
        }

        public int getLrsOffset()
        {
            return m_lrsOffset;
        }

        public byte getTravelDir()
        {
            return m_travelDir;
        }
    }
}
