package com.pb.routing.internal.engine.algorithm;

import com.pb.routing.internal.engine.util.IntArray;

/**
 * Bucket holds nodes together with their costs and is used while running the
 * Dijkstra Shortest Path algorithm.
 *
 * <h3>Implementation details</h3>
 *
 * This code contains two primary arrays.  When a node is added to this bucket,
 * both the node identifier and the cost to get to that node
 * are put in the array in the same respective position. This allows the two
 * arrays to be used as if they are one. For example, if we add node 5 with a
 * cost 3 and then add node 9 with a cost 1, then the array would contain
 * the following:
 * <br> <tt>m_nodeIds :  { 5 , 9 } </tt>
 * <br><tt>m_costs   :  { 3 , 1 } </tt>
 *
 * If then the cost to reach node 5 is updated to 2, then the array would
 * contain the following:
 * <br> <tt>m_nodeIds :  { 5 , 9 } </tt>
 * <br><tt>m_costs   :  { 2 , 1 } </tt>
 *
 * <br>   The arrays are allocated in the constructor, so a Bucket can be
 * re-used as many times as needed.
 */
final class Bucket {

  /** Identifiers of the nodes in this bucket */
  IntArray m_nodeIds;

  /** Costs of the nodes in this bucket, parallel to {@link #m_nodeIds}. */
  IntArray m_costs;

  /**
   * Constructor.
   * The node identifiers and their associated cost value are stored in
   * two parallel arrays. All entries in each array have the same subscript.
   *
   * @param capacity The capacity of each array.
   */
  public Bucket(int capacity) {
    m_nodeIds = new IntArray(capacity);
    m_costs = new IntArray(capacity);
  }

  /**
   * Add a label and its cost to the end of the array.
   *
   * @param nodeId The identifier of the node
   * @param cost   The cost of the node
   */
  public void add(int nodeId, int cost) {
    m_nodeIds.add(nodeId);
    m_costs.add(cost);
  }

  /**
   * Remove a label from this bucket. A brute-force linear search is used.
   *
   * @param nodeId the node to be removed.
   * @return true if the look-up succeeded or false if not
   */
  public boolean remove(int nodeId) {
    for (int i = 0; i < m_nodeIds.length(); i++) {
      if (m_nodeIds.get(i) == nodeId) {
        m_nodeIds.remove(i);
        m_costs.remove(i);
        return true;
      }
    }
    return false;
  }

  /**
   * Return the first node of the bucket and delete it from the bucket.
   * <p>
   * <b>NOTE:</b> This method does not guarantee that the nodes are returned
   * sorted  increasing by label cost.
   * </p>
   *
   * @return the node identifier if the bucket is not empty or {@link Integer#MIN_VALUE} if the bucket is empty.
   */
  public int remove() {
    int nodeId = Integer.MIN_VALUE;
    // Integer.MIN_VALUE signals an empty bucket, so it cannot be used as a node identifier.
    if (0 < m_nodeIds.length()) {
      nodeId = m_nodeIds.get(0);
      m_nodeIds.remove(0);
      m_costs.remove(0);
    }
    return nodeId;
  }

  /**
   * Look up the cost of the first node in the bucket and return that cost.
   *
   * @return the cost of the first node in this bucket or {@link Integer#MIN_VALUE} if the bucket is empty.
   */
  public int nextCost() {
    // Callers must check for empty through size(), because Integer.MIN_VALUE is also a valid int
    // cost value.
    int cost = Integer.MIN_VALUE;
    if (0 < m_nodeIds.length())
      cost = m_costs.get(0);
    return cost;
  }

  /**
   * adjust a nodes cost with a new cost if possible.
   *
   * @param nodeId The identifier of the node to adjust
   * @param cost   The new cost of the node
   * @return true if successful
   */
  public boolean adjustCost(int nodeId, int cost) {
    // Only the first entry with this node ID is updated. If the node is absent, nothing is added
    // and false is returned.
    for (int i = 0; i < m_nodeIds.length(); i++) {
      if (m_nodeIds.get(i) == nodeId) {
        // Cost per the node has been found
        m_costs.set(i, cost);
        return true;
      }
    }
    // Cost per the node has NOT been found
    return false;
  }

  /** remove all content from this bucket */
  public void clear() {
    m_nodeIds.clear();
    m_costs.clear();
  }

  /**
   * Return the size of this Bucket (i.e. the number of items contained in this bucket).
   * In other words, return the length of the internal arrays.
   *
   * @return The number of items contained in this bucket.
   */
  public int size() {
    return m_nodeIds.length();
  }
}
