package com.pb.routing.internal.engine.algorithm;

import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.network.Network;
import com.pb.routing.internal.engine.processing.AlgorithmCost;
import com.pb.routing.internal.engine.util.PathCost;

/**
 * Common interface to which all 1-N calculators must conform.
 * 
 * 
 */
public interface OneToManyCalculator {

  /**
   * Calculates a list of algorithm costs from a start node to a list of end nodes.
   * A null container in result mean that no path was found to the respective end
   * node.
   * 
   * @param network The network to use to calculate the costs.
   * @param startNodeId The node ID of the start node.
   * @param endNodeIds An array of node IDs to which to calculate costs.
   * @return An array of algorithm costs for every end node. 
   */
  AlgorithmCost[] calcAlgCosts(Network network, int startNodeId, int[] endNodeIds);

  /**
   * Calculates a list of path costs from a start node to a list of end nodes. A
   * null container in result mean that no path was found to the respective end
   * node.
   * 
   * @param network The network to use to calculate the costs.
   * @param startNodeId The node ID of the start node.
   * @param endNodeIds An array of node IDs to which to calculate costs.
   * @param historicSpeedBucket The time of day to use for calculating the speed
   *            along this path.
   * @return An array of path costs for every end node.
   */
  PathCost[] calcPathCosts(Network network, int startNodeId, int[] endNodeIds, HistoricSpeedBucket historicSpeedBucket);

}
