package com.pb.routing.internal.engine.algorithm;

import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.Time;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.debug.DebugUtil;
import com.pb.routing.internal.engine.network.HistoricSpeedFactory;
import com.pb.routing.internal.engine.network.Network;
import com.pb.routing.internal.engine.network.SpeedReader;
import com.pb.routing.internal.engine.processing.AlgorithmCost;
import com.pb.routing.internal.engine.processing.PathDescriptor;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.LocationImpl;
import com.pb.routing.internal.engine.util.Path;
import com.pb.routing.internal.engine.util.PathCost;
import com.pb.routing.internal.engine.util.PathCostImpl;

import java.awt.Rectangle;
import java.io.File;

/**
 * An implementation of the Bidirectional Dijkstra Shortest Path algorithm, for calculating the shortest path
 * between two nodes in a {@link com.pb.routing.internal.engine.network.Network}.
 */
public final class BidirectionalDijkstra implements OneToOneCalculator, OneToManyCalculator {

    /**
     * Costs are clamped to this floor so that a negative arc cost cannot lower a path total below
     * zero.
     */
    private static final int MIN_COST_ALLOWED = 0;
    /**
     * This is the minimum extent of the forward search area, in the meters used by
     * Coord.distanceInMeters.
     */
    public static final int FORWARD_AREA_THRESHOLD = 10000;

    private DijkstraCore m_forwardCore = new DijkstraCore();
    /**
     * The second core searches from the destination; the false argument is passed to its
     * constructor.
     */
    private DijkstraCore m_backwardCore = new DijkstraCore(false);
    private Network m_network;

    private boolean m_extendedCalculation;

    /**
     * Creates a new {@code BidirectionalDijkstra}.
     */
    public BidirectionalDijkstra() {
        this(false);
    }

    /**
     * Creates a new {@code BidirectionalDijkstra}.
     *
     * @param extendedCalculation Whether we should continue processing until both forward and backward cores
     *                            reach the cost of the current shortest path.
     */
    public BidirectionalDijkstra(boolean extendedCalculation) {
        m_extendedCalculation = extendedCalculation;
    }

    @Override
    public int[] calcPath(Network network, int startNodeId, int endNodeId) {
        int[] arcIds = null;
        try {
            m_network = network;

            // Set up origin and destination dijkstra instances
            m_forwardCore.start(network, startNodeId);
            m_backwardCore.start(network, endNodeId);

            ConnectionInfo bestConnection = null;
            boolean processingComplete = false;

            while (true) {
                // Choose which tree to add to the next - forward or backward, depending on which cost array has
                // the smallest next cost.
                int nodeId;
                // The core with the lower next cost steps first, and ties go to the forward core.
                // Once the forward core is exhausted, only the backward core steps, and the loop
                // ends when neither can step.
                if (m_forwardCore.canStep() && m_forwardCore.m_nextCost <= m_backwardCore.m_nextCost) {
                    m_forwardCore.step(processingComplete);
                    nodeId = m_forwardCore.m_fixedNodeId;
                } else if (m_backwardCore.canStep()) {
                    m_backwardCore.step(processingComplete);
                    nodeId = m_backwardCore.m_fixedNodeId;
                } else
                    break;

                // Run calculate connections
                ConnectionInfo connectionInfo = calculateConnection(nodeId);

                // Only a strictly cheaper connection replaces the current best, so among
                // equal-cost candidates the first one found is kept.
                if (connectionInfo != null && (bestConnection == null || connectionInfo.isShorterThan(bestConnection))) {
                    bestConnection = connectionInfo;

                    // In extended mode, keep processing until both the forward and backward cores have reached
                    // the cost of the current known shortest path.
                    if (m_extendedCalculation && (m_forwardCore.m_fixedCost < bestConnection.getTotalCost() ||
                                                  m_backwardCore.m_fixedCost < bestConnection.getTotalCost()))
                        continue;

                    // After this, step() is told that processing is complete; stepping still goes
                    // on until both cores are exhausted.
                    processingComplete = true;
                }
            }

            if (bestConnection != null)
                arcIds = bestConnection.buildArcList();

            return arcIds;
        }
        finally {
            m_network = null;
            m_forwardCore.clear();
            m_backwardCore.clear();
        }
    }

    private ConnectionInfo calculateConnection(int nodeId) {
        // The node we're visiting is fixed in both directions, so the two trees meet at this node.
        if (m_forwardCore.isFixed(nodeId) && m_backwardCore.isFixed(nodeId)) {
            int lastForwardNode = m_forwardCore.getPrevNodeId(nodeId);
            int lastBackwardNode = m_backwardCore.getPrevNodeId(nodeId);

            // The second part of the condition verifies that the path is legal on two ends.
            if (lastForwardNode == Integer.MIN_VALUE || lastBackwardNode == Integer.MIN_VALUE ||
             (m_backwardCore.getPrevNodeId(lastForwardNode) == nodeId && m_forwardCore.getPrevNodeId(lastBackwardNode) == nodeId))
                return new ConnectionInfo(nodeId);
        }

        // The node has the same predecessor in both directions; look for a connecting arc to a neighbor.
        if (m_forwardCore.getPrevNodeId(nodeId) == m_backwardCore.getPrevNodeId(nodeId)) {
            ConnectionInfo bestConnectionInfo = null;
            int fromNodeId = m_forwardCore.getPrevNodeId(nodeId);

            for (int arc = m_network.getFirstArc(nodeId); arc != Integer.MIN_VALUE;
                 arc = m_network.getNextArc(nodeId, arc)) {
                // nextNodeId is the node on the other end of this arc
                int nextNodeId = m_network.getBegNodeId(arc);
                if (nextNodeId == nodeId)
                    nextNodeId = m_network.getEndNodeId(arc);

                // Test if the node on the other end of this arc is fixed in both directions.
                if (!m_backwardCore.isFixed(nextNodeId) || !m_forwardCore.isFixed(nextNodeId))
                    continue;

                int connectingArcCost = m_network.getCost(arc, nodeId, fromNodeId);
                // Integer.MAX_VALUE marks a forbidden traversal. The clamp to the floor leaves it
                // unchanged, so the check below still catches it.
                connectingArcCost = Math.max(MIN_COST_ALLOWED, connectingArcCost);
                if (connectingArcCost == Integer.MAX_VALUE)
                    continue;

                // Skip arcs that lead straight back along the backward path or would make an illegal turn.
                int prevBackwardNodeId = m_backwardCore.getPrevNodeId(nextNodeId);

                if (prevBackwardNodeId == nodeId || !legalTravel(nodeId, nextNodeId, prevBackwardNodeId))
                    continue;

                // The arc joins the forward path ending at nodeId to the backward path ending at nextNodeId.
                ConnectionInfo connectionInfo = new ConnectionInfo(nodeId, arc, nextNodeId);

                // This is to get the "best" candidate connection - least total cost.
                if (bestConnectionInfo == null || connectionInfo.isShorterThan(bestConnectionInfo))
                    bestConnectionInfo = connectionInfo;
            }

            return bestConnectionInfo;
        }

        // No connection in this iteration.
        return null;
    }

    /**
     * This returns true only if some arc from nextNodeId to prevNodeId may be traversed after
     * arriving from thisNodeId, that is, if its cost is not Integer.MAX_VALUE.
     */
    private boolean legalTravel(int thisNodeId, int nextNodeId, int prevNodeId) {
        for (int arc = m_network.getFirstArc(nextNodeId); arc != Integer.MIN_VALUE;
             arc = m_network.getNextArc(nextNodeId, arc)) {
            // nnId is the node on the other end of this arc.
            int nnId = m_network.getBegNodeId(arc);
            if (nnId == nextNodeId)
                nnId = m_network.getEndNodeId(arc);

            if (nnId == prevNodeId && m_network.getCost(arc, nextNodeId, thisNodeId) != Integer.MAX_VALUE) {
                // Found one of legal previous nodes as another end of arc.
                return true;
            }
        }

        // Not found previous node in list of connected arcs, so traveling between nodes would be an illegal turn.
        return false;
    }

    @Override
    public AlgorithmCost[] calcAlgCosts(Network network, int startNodeId, int[] sinkNodeIds) {
        return (AlgorithmCost[])runMulti(network, startNodeId, sinkNodeIds, true, HistoricSpeedBucket.NONE);
    }

    @Override
    public PathCost[] calcPathCosts(Network network, int startNodeId, int[] sinkNodeIds,
                                    HistoricSpeedBucket historicSpeedBucket) {
        return (PathCost[])runMulti(network, startNodeId, sinkNodeIds, false, historicSpeedBucket);
    }

    private Object[] runMulti(Network network, int startNodeId, int[] sinkNodeIds, boolean buildAlgCosts,
                              HistoricSpeedBucket historicSpeedBucket) {
        Object[] results = null;

        try {
            m_network = network;

            // Initialize && build forward arcs for the start
            runForwardCore(network, startNodeId, sinkNodeIds);

            if (buildAlgCosts)
                results = new AlgorithmCost[sinkNodeIds.length];
            else
                results = new PathCost[sinkNodeIds.length];

            for (int i = 0; i < sinkNodeIds.length; i++) {
                // A sink at exactly the same coordinates as the start is skipped, and its result
                // stays null.
                boolean attempt = network.getLon(startNodeId) != network.getLon(sinkNodeIds[i]) ||
                                  network.getLat(startNodeId) != network.getLat(sinkNodeIds[i]);

                if (attempt) {
                    try {
                        ConnectionInfo bestConnection = null;
                        boolean processingComplete = false;

                        m_backwardCore.start(network, sinkNodeIds[i]);

                        // Unlike calcPath, only the backward core steps here, and it meets the
                        // forward tree that was precomputed within the forward area.
                        while (m_backwardCore.canStep()) {
                            m_backwardCore.step(processingComplete);

                            ConnectionInfo connectionInfo = calculateConnection(m_backwardCore.m_fixedNodeId);

                            if (connectionInfo != null && (bestConnection == null || connectionInfo.isShorterThan(bestConnection))) {
                                bestConnection = connectionInfo;

                                // In extended mode, keep processing until both cores have reached the cost of the
                                // current known shortest path.
                                if (m_extendedCalculation && (m_forwardCore.m_fixedCost < bestConnection.getTotalCost() ||
                                                              m_backwardCore.m_fixedCost < bestConnection.getTotalCost()))
                                    continue;

                                processingComplete = true;
                            }
                        }

                        if (bestConnection != null) {
                            if (buildAlgCosts)
                                results[i] = bestConnection.buildAlgorithmCost();
                            else
                                results[i] = bestConnection.buildPathCost(historicSpeedBucket);
                        }
                    }
                    finally {
                        m_backwardCore.clear();
                    }
                }
            }
        }
        finally {
            m_network = null;
            m_forwardCore.clear();
        }

        return results;
    }

    /**
     * Calculate the "forward area" and run the first part of a one-to-many bi-directional Dijkstra.
     *
     * @param network Network with node and arc costs.
     * @param startNodeId The ID of the starting node.
     * @param endNodeIds The IDs of the ending nodes.
     */
    private void runForwardCore(Network network, int startNodeId, int[] endNodeIds) {
        // Limit the forward search to an area around the start node.
        final Rectangle forwardArea = calculateForwardArea(network, startNodeId, endNodeIds);

        m_forwardCore.start(network, startNodeId);
        while (m_forwardCore.canStep()) {
            m_forwardCore.step(false);

            // The search stops at the first fixed node outside the area, but that node has already
            // been fixed.
            if (!forwardArea.contains(network.getLon(m_forwardCore.m_fixedNodeId),
                                      network.getLat(m_forwardCore.m_fixedNodeId)))
                break;
        }
    }

    private Rectangle calculateForwardArea(Network network, int startNodeId, int[] endNodeIds) {
        // Get the maximum distance between the start node and the end nodes.
        double longestDistance = -Double.MAX_VALUE;

        for (int i = 0; i < endNodeIds.length; i++) {
            // Compute the distance between the start point and one of the end points.
            double distance = Coord.distanceInMeters(network.getLon(startNodeId), network.getLat(startNodeId),
                                                     network.getLon(endNodeIds[i]), network.getLat(endNodeIds[i]));

            if (distance > longestDistance)
                longestDistance = distance;
        }

        // Create the "bounding box" for our forward search area.
        int startLon = network.getLon(startNodeId);
        int startLat = network.getLat(startNodeId);
        // The radius is twice the farthest sink distance. For example, a sink 3000 m away gives
        // 6000 m, which is then raised to the 10000 m minimum.
        longestDistance *= 2;

        // Enforce a minimum size for the search area.
        if (longestDistance <= FORWARD_AREA_THRESHOLD)
            longestDistance = FORWARD_AREA_THRESHOLD;

        int lonDif = Coord.metersToLon(longestDistance, Coord.convertToDouble(startLon),
                                       Coord.convertToDouble(startLat));
        int latDif = Coord.metersToLat(longestDistance, Coord.convertToDouble(startLon),
                                       Coord.convertToDouble(startLat));

        // The rectangle is centred on the start node and spans the radius on each side, in the
        // network's integer coordinate units.
        return new Rectangle(startLon - lonDif, startLat - latDif, 2 * lonDif, 2 * latDif);
    }

    private enum ConnectionType {
        NODE, ARC
    }

    private class ConnectionInfo {

        private final int m_totalCost;
        private final ConnectionType m_connectionType;

        // Node connection information.

        private int m_connectingNode;

        // Arc connection information.

        private int m_forwardConnectingNode;
        private int m_backwardConnectingNode;

        private int m_connectingArc;

        public ConnectionInfo(int connectingNode) {
            m_connectingNode = connectingNode;
            // The backward core's cost at the node is the cost from the node to the destination,
            // so the sum is the full path cost.
            m_totalCost = m_forwardCore.getNodeCost(m_connectingNode) + m_backwardCore.getNodeCost(m_connectingNode);
            m_connectionType = ConnectionType.NODE;
        }

        public ConnectionInfo(int forwardConnectingNode, int connectingArc, int backwardConnectingNode) {
            m_forwardConnectingNode = forwardConnectingNode;
            m_connectingArc = connectingArc;
            m_backwardConnectingNode = backwardConnectingNode;
            m_connectionType = ConnectionType.ARC;

            int cost = m_forwardCore.getNodeCost(forwardConnectingNode) +
                       m_backwardCore.getNodeCost(backwardConnectingNode) +
                       m_network.getCost(connectingArc, forwardConnectingNode, m_forwardCore.getPrevNodeId(forwardConnectingNode));

            m_totalCost = Math.max(MIN_COST_ALLOWED, cost);
        }

        /**
         * Merges the two "subpaths" into one common path. These subpaths are one from the origin to the connecting
         * point and the other from that point to the destination.
         *
         * @return An array containing the list of arcs that comprise the shortest path between this connector's
         *         origin and destination.
         */
        public int[] buildArcList() {
            int[] forwardArcs, backwardArcs;

            switch (m_connectionType) {
                case NODE:
                    forwardArcs = m_forwardCore.getArcs(m_connectingNode);
                    backwardArcs = m_backwardCore.getArcs(m_connectingNode);
                    break;
                case ARC:
                    // Extend the forward path - build an array.
                    int[] allButLastForwardArc = m_forwardCore.getArcs(m_forwardConnectingNode);
                    // The forward path is extended by the connecting arc, so the list reads from
                    // the origin up to backwardConnectingNode.
                    forwardArcs = new int[allButLastForwardArc.length + 1];
                    System.arraycopy(allButLastForwardArc, 0, forwardArcs, 0, allButLastForwardArc.length);
                    forwardArcs[forwardArcs.length - 1] = m_connectingArc;

                    // Build the backward path.
                    backwardArcs = m_backwardCore.getArcs(m_backwardConnectingNode);
                    break;
                default:
                    throw new IllegalStateException("Unexpected connection type: " + m_connectionType);
            }

            int[] arcList = new int[forwardArcs.length + backwardArcs.length];
            System.arraycopy(forwardArcs, 0, arcList, 0, forwardArcs.length);

            // The backward arcs are appended in reverse, because the backward core lists them from
            // the destination toward the meeting point.
            for (int i = 0; i < backwardArcs.length; i++)
                arcList[i + forwardArcs.length] = backwardArcs[backwardArcs.length - i - 1];

            return arcList;
        }

        public boolean isShorterThan(ConnectionInfo connectionInfo) {
            return m_totalCost < connectionInfo.m_totalCost;
        }

        public AlgorithmCost buildAlgorithmCost() {
            return new AlgorithmCost(m_totalCost);
        }

        public PathCost buildPathCost(HistoricSpeedBucket historicSpeedBucket) {
            HistoricSpeedFactory historicSpeedFactory = new HistoricSpeedFactory();
            SpeedReader speedReader = historicSpeedFactory.getSpeedReader(historicSpeedBucket);
            int[] arcIds = buildArcList();

            // The debug path file is written only when a debug path is configured and the route is
            // non-empty; a failure to write it never affects the returned cost.
            if (DebugUtil.getDebugPath() != null && arcIds.length > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(DebugUtil.getDebugPath());
                sb.append('_');
                sb.append(DebugUtil.getTimeStamp());
                sb.append("_path");

                try {
                    int begNode = m_forwardCore.m_startNodeId;
                    int endNode = m_backwardCore.m_startNodeId;

                    Location start = new LocationImpl(m_network.getLon(begNode), m_network.getLat(begNode), (short)0);
                    Location end = new LocationImpl(m_network.getLon(endNode), m_network.getLat(endNode), (short)0);

                    Path path = PathDescriptor.buildPath(m_network, arcIds, start, end, false, historicSpeedBucket);

                    // Now write the file.
                    DebugUtil.debugArcs(new File(sb.toString()), path.getArcs(), DebugUtil.getUseRouteShapePoints());
                }
                catch (DataAccessException | InvalidInputException e) {
                    // Ignore exceptions for debug.
                }
            }

            double totalTimeS = 0;
            int totalLengthM = 0;

            for (int i = 0; i < arcIds.length; i++) {
                int lengthM = m_network.getLength(arcIds[i]);

                int speed = speedReader.getSpeed(arcIds[i], m_network);

                // For the first arc, and for the last arc when its speed differs, use the speed of the
                // neighboring arc (if it exists).
                if (i == 0) {
                    if (arcIds.length > 1)
                        speed = speedReader.getSpeed(arcIds[1], m_network);
                } else if (i == arcIds.length - 1 &&
                           speed != speedReader.getSpeed(arcIds[i - 1], m_network))
                    speed = speedReader.getSpeed(arcIds[i - 1], m_network);

                // Convert the engine speed to meters per second and calculate how long this arc takes.
                double speedMPS = VelocityUnit.convert(speed, Engine.ENGINE_SPEED_UNIT, VelocityUnit.MTPS);
                // Each arc's time keeps its fraction of a second; for example, 100 m at 15 m/s
                // counts as 6.67 s.
                double timeS = lengthM / speedMPS;

                totalTimeS += timeS;
                totalLengthM += lengthM;
            }

            PathCost pathCost = null;

            // A zero-length, zero-time route yields null rather than an empty cost.
            if (totalTimeS > 0 || totalLengthM > 0) {
                pathCost = new PathCostImpl(new Time(totalTimeS, TimeUnit.SECOND),
                                            new Length(totalLengthM, LinearUnit.METER), m_network.isRamOnly());
            }

            return pathCost;
        }

        public int getTotalCost() {
            return m_totalCost;
        }
    }
}
