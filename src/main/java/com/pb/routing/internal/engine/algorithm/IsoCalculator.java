package com.pb.routing.internal.engine.algorithm;

import com.pb.routing.internal.engine.network.Network;

/**
 * Common interface to which all iso calculators must conform.
 * 
 * 
 */
public interface IsoCalculator {

  /**
   * Calculates all reachable nodes from the start node with at most the given
   * cost. The returned container also provides access to the actual costs
   * calculated.
   * 
   * @param network The network to use to calculate the outcome.
   * @param startNodeId The start from which to start searching.
   * @param maxCost The maximum cost allowed for the given search.
   * @return A list of (nodeId, cost) pairs indicating all reachable nodes and
   *         their cost from this start node within the given range.
   */
  NodeCostContainer calcIso(Network network, int startNodeId, int maxCost);

}
