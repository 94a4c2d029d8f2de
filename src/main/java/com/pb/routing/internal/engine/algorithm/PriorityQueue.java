package com.pb.routing.internal.engine.algorithm;

/**
 * This interface represents an abstract priority queue adhering to a few operational constraints:
 * - remove pops the smallest cost element in the queue.
 * - when a key is adjusted, the cost provided is assumed to be smaller than the previous cost.
 */
interface PriorityQueue {
  /**
   * Adds an element to the priority queue. 
   * @param key The element to add.
   * @param cost The cost for this instance of the data item.
   */
  void add(int key, int cost);
  
  /**
   * Adjusts the position of an element in the priority queue such as to reflect a different cost.
   * @param key The element to adjust.
   * @param previousCost The current cost.
   * @param newCost The future (updated) cost.
   * @throws IllegalArgumentException If the future (updated) cost is higher than the current cost. 
   * @throws IllegalStateException If this instance of the data item could not be removed by the queue. 
   */
  void adjustPosition(int key, int previousCost, int newCost);
  
  /**
   * Removes and returns the element in the queue that is next according to priority.
   * @return The element in the queue with the lowest cost.
   */
  int remove();
  
  /**
   * Clears the contents of the queue.
   */
  void clear();

}
