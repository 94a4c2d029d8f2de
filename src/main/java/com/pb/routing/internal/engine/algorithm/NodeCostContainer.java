package com.pb.routing.internal.engine.algorithm;

/**
 * A container class for returning node IDs and their associated cost.
 * 
 * 
 */
public interface NodeCostContainer {

  /**
   * @return The number of nodes in this data set.
   */
  public int size();
  
  /**
   * @param pos The position whose node ID is to be returned.
   * @return The node ID at the given position.
   */
  public int getNodeId(int pos);
  
  /**
   * @param nodeId The node ID whose cost is to be returned.
   * @return The cost of the node with the given ID.
   */
  public int getNodeCost(int nodeId);
  
}
