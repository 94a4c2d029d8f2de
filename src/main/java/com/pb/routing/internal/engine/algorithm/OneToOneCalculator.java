package com.pb.routing.internal.engine.algorithm;

import com.pb.routing.internal.engine.network.Network;

/**
 * Common interface to which all 1-1 calculators must conform.
 * 
 * 
 */
public interface OneToOneCalculator {

  /**
   * Calculates a shortest path, if one exists between the start and end node.
   *
   * @param network The network to use to calculate the path.
   * @param startNodeId The node ID which we should use as start.
   * @param endNodeId The node ID which we should use as destination.
   * @return All arc IDs corresponding to the shortest path between start and end in order of
   * traversal. It may be null if no path is found.
   */
  int[] calcPath(Network network, int startNodeId, int endNodeId);
}
