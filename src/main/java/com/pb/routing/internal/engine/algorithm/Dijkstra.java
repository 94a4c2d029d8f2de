package com.pb.routing.internal.engine.algorithm;

import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.Time;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.network.HistoricSpeedFactory;
import com.pb.routing.internal.engine.network.Network;
import com.pb.routing.internal.engine.network.SpeedReader;
import com.pb.routing.internal.engine.processing.AlgorithmCost;
import com.pb.routing.internal.engine.util.PathCost;
import com.pb.routing.internal.engine.util.PathCostImpl;

import java.util.Arrays;

/**
 * Impl of Dijkstra shortest path algorithm.
 */
public final class Dijkstra implements OneToOneCalculator, OneToManyCalculator, IsoCalculator {

  /**
   * Calculates a path from the start node to the end node.
   * 
   * @param network Network to use to calculate the path.
   * @param startNodeId fromNode ID.
   * @param endNodeId toNode ID.
   * @return list of arc Ids that define the path from start to end
   *         nodeId. If it doesn't exist, null is returned.
   */
  public int[] calcPath(Network network, int startNodeId, int endNodeId) {
    int[] result = null;
    try {
      m_core.start(network, startNodeId);
      // Stop as soon as the end node is fixed; a node's cost is final only once it is fixed, so
      // stopping on a mere queue entry could return a longer path.
      while (m_core.canStep() && m_core.m_fixedNodeId != endNodeId) {
        m_core.step(false);
      }
      // When the queue empties before reaching the end node, the end node was never fixed and null
      // is returned.
      if (m_core.m_fixedNodeId == endNodeId) {
        result = m_core.getArcs(endNodeId);
      }
    } finally {
      // Clear runs even when a step throws, so the shared core and its queue start empty on the
      // next call.
      m_core.clear();
    }
    return result;
  }

  /**
   * Calculates a list of algorithm costs from a start node to a list of end
   * nodes. The costs correspond to the end nodes in order of insertion; an
   * entry is null if no path is found to that end node.
   * 
   * @param network The network to use to calculate the costs.
   * @param startNodeId The node ID of the start node.
   * @param endNodeIds An array of node IDs to which to calculate costs.
   * @return An array of algorithm costs for every end node.
   */
  public AlgorithmCost[] calcAlgCosts(Network network, int startNodeId, int[] endNodeIds) {
    int nodeCount = endNodeIds.length;
    int[] sortedEndNodes = new int[nodeCount];
    System.arraycopy(endNodeIds, 0, sortedEndNodes, 0, nodeCount);
    // A sorted copy allows a binary search on each step while the caller's order is kept for the
    // result.
    Arrays.sort(sortedEndNodes);
    AlgorithmCost[] result = null;
    try {
      m_core.start(network, startNodeId);
      int nodeFoundCount = 0;
      // Each fixed node is counted at most once, because a node is fixed only once. Duplicate end
      // IDs are counted once but still raise nodeCount, so with duplicates the search runs until
      // the queue empties.
      while (m_core.canStep() && nodeFoundCount < nodeCount) {
        m_core.step(false);
        if (Arrays.binarySearch(sortedEndNodes, m_core.m_fixedNodeId) >= 0) {
          nodeFoundCount++;
        }
      }
      // set costs
      result = new AlgorithmCost[nodeCount];
      for (int i = 0; i < nodeCount; i++) {
        // Integer.MAX_VALUE marks a node that was never reached. A node that was reached but never
        // fixed still has a cost here, but that cost may not be final.
        if (m_core.getNodeCost(endNodeIds[i]) < Integer.MAX_VALUE) {
          result[i] = new AlgorithmCost(m_core.getNodeCost(endNodeIds[i]));
        } else {
          result[i] = null;
        }
      }
    } finally {
      m_core.clear();
    }
    return result;
  }

  /**
   * Calculates a list of path costs from a start node to a list of end nodes.
   * The costs correspond to the end nodes in order of insertion; an entry is
   * null if no path is found to that end node.
   * 
   * @param network The network to use to calculate the costs.
   * @param startNodeId The node ID of the start node.
   * @param endNodeIds An array of node IDs to which to calculate costs.
   * @param historicSpeedBucket The time bucket to retrieve the speed values to add
   *            to the result.
   * @return An array of path costs for every end node.
   */
  public PathCost[] calcPathCosts(Network network, int startNodeId, int[] endNodeIds,
      HistoricSpeedBucket historicSpeedBucket) {
    int nodeCount = endNodeIds.length;
    int[] sortedEndNodes = new int[nodeCount];
    System.arraycopy(endNodeIds, 0, sortedEndNodes, 0, nodeCount);
    Arrays.sort(sortedEndNodes);
    PathCost costs[] = null;
    try {
      m_core.start(network, startNodeId);
      int nodeFoundCount = 0;
      while (m_core.canStep() && nodeFoundCount < nodeCount) {
        m_core.step(false);
        // Same stop rule as calcAlgCosts, so that every distinct end node is fixed before its arcs
        // are read back.
        if (Arrays.binarySearch(sortedEndNodes, m_core.m_fixedNodeId) >= 0) {
          nodeFoundCount++;
        }
      }
      // set costs
      costs = new PathCost[nodeCount];
      for (int i = 0; i < nodeCount; i++) {
        if (m_core.getNodeCost(endNodeIds[i]) < Integer.MAX_VALUE) {
          // The arcs are rebuilt from the predecessor chain, which is only final for fixed nodes.
          costs[i] = buildPathCost(network, m_core.getArcs(endNodeIds[i]), historicSpeedBucket);
        } else {
          costs[i] = null;
        }
      }
    } finally {
      m_core.clear();
    }
    return costs;
  }

  /**
   * Sums up travel time and length along the given arcs. Returns null if both
   * are zero.
   */
  private PathCost buildPathCost(Network p_network, int[] p_arcs,
      HistoricSpeedBucket p_historicSpeedBucket) {
    HistoricSpeedFactory speedFactory = new HistoricSpeedFactory();
    SpeedReader historicSpeedReader = speedFactory.getSpeedReader(p_historicSpeedBucket);
    double totalTimeS = 0;
    int totalLengthM = 0;
    for (int arcId : p_arcs) {
      int lengthM = p_network.getLength(arcId);
      double speedMPS = VelocityUnit.convert(historicSpeedReader.getSpeed(arcId, p_network),
          Engine.ENGINE_SPEED_UNIT, VelocityUnit.MTPS);
      // Each arc's time keeps its fraction of a second. For example, 100 m at 15 m/s gives 6.67 s.
      double timeS = lengthM / speedMPS;
      totalTimeS += timeS;
      totalLengthM += lengthM;
    }
    PathCost result = null;
    // An empty arc list, such as when the end node equals the start node, leaves both totals at
    // zero and yields null.
    if (totalTimeS > 0 || totalLengthM > 0) {
      result = new PathCostImpl(new Time(totalTimeS, TimeUnit.SECOND), new Length(totalLengthM,
          LinearUnit.METER), p_network.isRamOnly());
    }
    return result;
  }

  /**
   * Calculates a list of all reachable nodes from the start node with at most the
   * given cost. The returned container also provides access to the actual costs
   * calculated.
   * 
   * @param network The network to use to calculate the outcome.
   * @param startNodeId The start from which to start searching.
   * @param maxCost The maximum cost allowed for the given search.
   * @return A list of (nodeId, cost) pairs indicating all reachable nodes and
   *         their cost from this start node within the given range.
   */
  public NodeCostContainer calcIso(Network network, int startNodeId, int maxCost) {
    NodeCostContainer result;
    try {
      m_core.start(network, startNodeId);
      // The check runs before each step, so the last node fixed may cost more than maxCost. The
      // loop starts because m_fixedCost is Integer.MIN_VALUE right after start.
      while (m_core.m_fixedCost <= maxCost && m_core.canStep()) {
        m_core.step(false);
      }
    } finally {
      // The container is read before clear() sets the core's reference to null, and it is read
      // even when a step throws.
      result = m_core.getNodeCostContainer();
      m_core.clear();
    }
    return result;
  }

  /**
   * A single shared core makes this calculator unsafe to use from several threads at once.
   */
  private final DijkstraCore m_core = new DijkstraCore();
}
