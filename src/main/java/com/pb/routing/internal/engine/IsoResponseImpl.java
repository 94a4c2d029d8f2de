/*
 * Wraps the result of an iso search, a network, its shape points and the cost to reach each node,
 * and walks it as a sequence of arcs. The iterator takes nodes in the order the NodeCostContainer
 * holds them and looks one arc ahead: next() moves the looked-ahead arc into the current fields,
 * then searches for the following one. The getters read only the current arc and convert engine
 * units (metres, MTPM) into the caller's unit. Callers use hasNext() before next() and call the
 * getters only after next().
 */
package com.pb.routing.internal.engine;

import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.algorithm.NodeCostContainer;
import com.pb.routing.internal.engine.network.HistoricSpeedFactory;
import com.pb.routing.internal.engine.network.Network;
import com.pb.routing.internal.engine.network.ShapePointContainer;
import com.pb.routing.internal.engine.network.SpeedReader;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.IntSet;
import com.pb.routing.internal.engine.util.Location;

public final class IsoResponseImpl implements IsoResponse {

    private Network m_network;

    private ShapePointContainer m_spc;

    private NodeCostContainer m_ncc;

    /**
     * Speed reader.
     */
    private final SpeedReader m_speedReader;

    private final HistoricSpeedFactory m_historicSpeedFactory;

    public IsoResponseImpl(Network network, ShapePointContainer spc, NodeCostContainer ncc, HistoricSpeedBucket historicSpeedBucket) {

        // The speed reader is chosen once, here, from the bucket, and every getSpeedValue call
        // reuses it.
        m_historicSpeedFactory = new HistoricSpeedFactory();

        m_network = network;
        m_spc = spc;
        m_ncc = ncc;
        m_speedReader = m_historicSpeedFactory.getSpeedReader(historicSpeedBucket);
    }

    public IsoArcIterator iterator() {
        return new IsoArcIteratorImpl();
    }

    class IsoArcIteratorImpl implements IsoArcIterator {

        private IntSet m_arcsUsed = new IntSet();

        /**
         * Primes the look-ahead. The first call moves placeholder values into the current fields
         * and then loads the first candidate arc, so the caller's first next() returns a real arc.
         */
        public IsoArcIteratorImpl() {
            next();
        }

        private int m_nccIdx = -1;

        /**
         * Integer.MIN_VALUE marks "no arc". It is the starting state, and it is what
         * firstArcOnNextNode sets once the node list is exhausted, which makes hasNext() false.
         */
        private int m_nextArcId = Integer.MIN_VALUE;

        private int m_nextNodeId;

        private int m_nextNodeCost;

        public boolean hasNext() {
            return m_nextArcId != Integer.MIN_VALUE;
        }

        public void next() {
            m_currentArcId = m_nextArcId;
            m_currentNodeId = m_nextNodeId;
            m_currentNodeCost = m_nextNodeCost;

            m_arcsUsed.add(m_currentArcId);

            boolean foundNextArc = false;
            // First tries the next arc on the same node. If there is none, it moves to the first
            // arc of the next node and tentatively accepts it. A candidate is then rejected if it
            // was already returned, if getCost from this node gives Integer.MAX_VALUE, or if the
            // far node is cheaper to reach and the arc is passable from there. In that last case
            // the arc belongs to its cheaper end.
            while (!foundNextArc) {
                foundNextArc = nextArcOnNode();
                if (!foundNextArc) {
                    firstArcOnNextNode();
                    foundNextArc = true;
                }
                // When the node list runs out, the arc id is MIN_VALUE and foundNextArc is already
                // true, so the loop ends with nothing looked ahead.
                if (m_nextArcId != Integer.MIN_VALUE) {
                    if (m_arcsUsed.contains(m_nextArcId)) {
                        foundNextArc = false;
                    } else if (m_network.getCost(m_nextArcId, m_nextNodeId, Integer.MIN_VALUE) == Integer.MAX_VALUE) {
                        foundNextArc = false;
                    } else {
                        //-- make sure the arc is appropriate to traverse
                        if (m_nextArcId != Integer.MIN_VALUE) {
                            int otherNodeId = m_network.getBegNodeId(m_nextArcId);
                            if (otherNodeId == m_nextNodeId) {
                                otherNodeId = m_network.getEndNodeId(m_nextArcId);
                            }

                            //-- if the opposite node has already been used, this is a bad arc
                            if (m_nextNodeCost > m_ncc.getNodeCost(otherNodeId) && m_network.getCost(m_nextArcId, otherNodeId, Integer.MIN_VALUE) < Integer.MAX_VALUE) {
                                foundNextArc = false;
                            }
                        }
                    }
                }
            }
        }

        private void firstArcOnNextNode() {
            m_nccIdx++;
            if (m_nccIdx >= m_ncc.size()) {
                m_nextArcId = Integer.MIN_VALUE;
                return;
            }
            m_nextNodeId = m_ncc.getNodeId(m_nccIdx);
            m_nextArcId = m_network.getFirstArc(m_nextNodeId);
            // The node cost is read here so that each arc is reported with the cost of the node it
            // is reached from.
            m_nextNodeCost = m_ncc.getNodeCost(m_nextNodeId);
        }

        private boolean nextArcOnNode() {
            if (m_nextArcId == Integer.MIN_VALUE) {
                return false;
            }
            m_nextArcId = m_network.getNextArc(m_nextNodeId, m_nextArcId);
            return m_nextArcId != Integer.MIN_VALUE;
        }

        /**
         * These hold the arc last returned by next(). The m_next* fields are already one arc
         * ahead, so the getters read only these.
         */
        private int m_currentArcId;

        private int m_currentNodeId;

        private int m_currentNodeCost;

        public byte getType() {
            return m_network.getType(m_currentArcId);
        }

        public int getCostToReach() {
            return m_currentNodeCost;
        }

        public double getSpeedValue(VelocityUnit unit) {

            return VelocityUnit.convert(m_speedReader.getSpeed(m_currentArcId, m_network), Engine.ENGINE_SPEED_UNIT, unit);
        }

        public double getDistanceValue(LinearUnit unit) {
            return LinearUnit.convert(m_network.getLength(m_currentArcId), Engine.ENGINE_DISTANCE_UNIT, unit);
        }

        public Location[] getPolylineLocations() {
            Location[] result = m_spc.getLocations(m_currentArcId);
            //-- make sure it's in the correct orientation
            if ((Coord.convertToDouble(m_network.getLon(m_currentNodeId)) != result[0].getLongitude()) || (Coord.convertToDouble(m_network.getLat(m_currentNodeId)) != result[0].getLatitude())) {
                //-- have to flip it to be accurate
                for (int i = 0, mid = result.length >> 1, j = result.length - 1; i < mid; i++, j--) {
                    Location tmpi = result[i];
                    result[i] = result[j];
                    result[j] = tmpi;
                }
            }
            return result;
        }
    }
}
