package com.pb.routing.internal.engine.algorithm;

import com.pb.routing.internal.engine.debug.DebugUtil;
import com.pb.routing.internal.engine.network.Network;
import com.pb.routing.internal.engine.processing.CancelProcessingException;
import com.pb.routing.internal.engine.util.IntArray;

import java.io.File;

/**
 * Impl of Dijkstra shortest path algorithm.
 *
 */
final class DijkstraCore
{
  private static final int MIN_COST_ALLOWED = 0;
  private final PriorityQueue    m_queue = new QuadLevelBucket();
  private AlgorithmNodeCostContainer m_nodeCosts;
  private Network            m_network;
  /**
   * In forward mode an arc's cost is evaluated from the fixed node. In backward mode it is
   * evaluated from the neighbouring node, so the search runs against arc direction.
   */
  private final boolean      m_forwardDirection;

  public int    m_startNodeId;
  public int    m_fixedNodeId;
  public int    m_fixedCost;
  /**
   * Integer.MIN_VALUE means there are no more nodes to fix; canStep depends on this.
   */
  public int    m_nextNodeId;
  public int    m_nextCost;
  private int m_stepCount;
  
  
  /**
   * ctor with no parameters results in a forward direction being used.
   */
  public DijkstraCore() {
    this(true);
  }
  
  /**
   * ctor accepts which direction to process arcs.
   * @param forwardDirection  true, process arcs in their forward direction.
   */
  public DijkstraCore(boolean forwardDirection) {
    m_forwardDirection = forwardDirection;
  }

  /**
   * Returns a array of arc IDs that correspond to the shortest path to the endNodeId.
   * The arcs are ordered from the start to the end of the path. 
   * @param endNodeId The last node in the path.
   * @return An array of arc IDs corresponding to the shortest path to endNodeId. 
   */
  public int[] getArcs(int endNodeId) {
    IntArray arcIds = new IntArray();
    int nodeId = endNodeId;
    // this will work until we get back to startNodeId and who's prev will be MIN_INT.
    while (m_nodeCosts.getPrevNodeId(nodeId) != Integer.MIN_VALUE) {
      // Find the node this one was reached from.
      int prevNodeId = m_nodeCosts.getPrevNodeId(nodeId);
      
      // If no arc joins the two nodes, Integer.MIN_VALUE is added to the path.
      int bestArc = Integer.MIN_VALUE;
      int bestArcCost = Integer.MAX_VALUE;
      // loop all of the arcs in prevNodeId that lead to this node.
      for (int arcId = m_network.getFirstArc(prevNodeId);
          arcId != Integer.MIN_VALUE;
          arcId = m_network.getNextArc(prevNodeId, arcId)) {
        // computes the cost of using this arc.  If best arc / best cost, record it.
        int prevPrevNodeId = m_nodeCosts.getPrevNodeId(prevNodeId);
        // Arcs are matched without regard to direction: either end may be prevNodeId or nodeId.
        if ((m_network.getBegNodeId(arcId) == prevNodeId || m_network.getEndNodeId(arcId) == prevNodeId) &&
            (m_network.getBegNodeId(arcId) == nodeId || m_network.getEndNodeId(arcId) == nodeId)) {
          // This arc is the one leading to this node, see if its the best.
          int cost;
          if (m_forwardDirection) {
            // These arguments are the same as in step(), so the chosen arc's cost matches the one
            // that set the node's cost.
            cost = m_network.getCost(arcId, prevNodeId, prevPrevNodeId);
          } else {
            cost = m_network.getCost(arcId, nodeId, prevPrevNodeId);
          }
          // Negative arc costs are raised to zero, because Dijkstra needs non-negative costs.
          // step() applies the same rule.
          cost = Math.max(MIN_COST_ALLOWED, cost);
          if (cost < bestArcCost) {
            bestArc = arcId;
            bestArcCost = cost;
          }
        }
      }
      arcIds.add(bestArc);
      
      // add to the current solution and find the next node.
      nodeId = prevNodeId;
    }

    // Arcs were collected from the end back to the start, so they are reversed here into travel
    // order.
    int[] result = new int[arcIds.length()];
    for (int i=0; i< arcIds.length(); i++) {
      result[i] = arcIds.get(arcIds.length() - (i+1));
    }
    
    return result;

  }

  /**
   * accessor to the calculated cost for a node.  If the node was not visited, 
   * Integer.MAX_VALUE is returned.
   * @param nodeId Node ID to check.
   * @return Cost to the node or Integer.MAX_VALUE if not visited. 
   */
  public int getNodeCost(int nodeId) {
    return m_nodeCosts.getNodeCost(nodeId);
  }

  /**
   * accessor to the state of the specified node.
   * @param nodeId Node to check.
   * @return true, the node is fixed 
   */
  public boolean isFixed(int nodeId) {
    return m_nodeCosts.isFixed(nodeId);
  }

  /**
   * Accessor to the previous node ID in the path calculated to the 
   * passed in nodeId parameter. 
   * @param nodeId NodeId to check
   * @return PrevNodeId or Integer.MIN_VALUE if its not set or it is the 
   * origin. 
   */
  public int getPrevNodeId(int nodeId) {
    return m_nodeCosts.getPrevNodeId(nodeId);
  }
  
  /**
   * start Method that can be externally called to begin 
   * calculating cost to all nodes. 
   * @param network Network to use to process.
   * @param startNodeId Start node for this calculation.
   */
  public void start(Network network, int startNodeId) {
    m_startNodeId = startNodeId;
    m_nodeCosts = new AlgorithmNodeCostContainer();
    m_network = network;
    // The start node's predecessor is Integer.MIN_VALUE; getArcs stops walking back when it
    // reaches this.
    m_nodeCosts.setNodeCost(startNodeId, MIN_COST_ALLOWED, Integer.MIN_VALUE);
    m_nextNodeId = startNodeId;
    m_nextCost = MIN_COST_ALLOWED;
    m_fixedNodeId = Integer.MIN_VALUE;
    // Integer.MIN_VALUE before the first step lets calcIso's cost check pass at least once.
    m_fixedCost = Integer.MIN_VALUE;
    m_stepCount = 0;
  }
  

  /**
   * called to clean up the object, once execution is complete. 
   */
  public void clear() {
    if (DebugUtil.getDebugPath() != null) {
      StringBuffer sb = new StringBuffer(25);
      sb.append(DebugUtil.getDebugPath());
      sb.append('_');
      sb.append(DebugUtil.getTimeStamp());
      if (m_forwardDirection) {
        sb.append("_forward_costs");
      } else {
        sb.append("_backwards_costs");
      }
      DebugUtil.debugCosts(new File(sb.toString()), m_nodeCosts, m_network, m_startNodeId);
    }
    m_startNodeId = Integer.MIN_VALUE;
    m_nodeCosts = null;
    // The queue is emptied here so that entries left from a stopped search do not leak into the
    // next start().
    m_queue.clear();
    m_stepCount = 0;
  }

  /**
   * tests whether more steps can be performed?
   * @return True, more steps can be performed.
   */
  public boolean canStep() {
    return m_nextNodeId != Integer.MIN_VALUE;
  }
  
  /**
   * method performs a single step of the dijkstra algorithm. The member variables, m_nextNodeId
   * and m_nextCost hold the node and cost to process
   * next. This method will fix this node and set it cost, process all arcs from
   * the node to accumulate the cost to all arcs next to it. It also maintains
   * the next variables to indicate the next node to process.
   */
  public void step(boolean useQueueOnly) {
    if (m_nextNodeId == Integer.MIN_VALUE) {
      // no more nodes to process
      return;
    }

    // check if user has cancelled, every so many steps.
    ++m_stepCount;
    // The interrupt flag is checked only every 500 steps to keep its cost low.
    // Thread.interrupted() also clears the flag.
    if (m_stepCount % 500 == 0 && Thread.interrupted()) {
      throw new CancelProcessingException();
    }
    // fix the node and cost held in m_nextNodeId and m_nextCost
    m_fixedNodeId = m_nextNodeId;
    m_nodeCosts.setFixed(m_fixedNodeId);
    m_fixedCost = m_nextCost;

    // The predecessor is passed to getCost, so an arc's cost can depend on the arc used to arrive,
    // as with turn costs.
    int fromNodeId = m_nodeCosts.getPrevNodeId(m_fixedNodeId);
    // Iterate over all outgoing arcs, adjust costs and add to m_queue if
    // necessary
    for (int arcId = m_network.getFirstArc(m_fixedNodeId); arcId != Integer.MIN_VALUE; arcId = m_network
        .getNextArc(m_fixedNodeId, arcId)) {
      int nextNodeId = m_network.getBegNodeId(arcId);
      // Arcs are stored without direction; the neighbour is whichever end is not the fixed node.
      if (nextNodeId == m_fixedNodeId) {
        nextNodeId = m_network.getEndNodeId(arcId);
      }
      int arcCost;
      if (m_forwardDirection) {
        arcCost = m_network.getCost(arcId, m_fixedNodeId, fromNodeId);
      } else {
        arcCost = m_network.getCost(arcId, nextNodeId, fromNodeId);
      }
      arcCost = Math.max(MIN_COST_ALLOWED, arcCost);
      // arc is invalid so no cost calculation required.
      if (arcCost == Integer.MAX_VALUE) {
        continue;
      }
      // The sum is computed as long and capped at Integer.MAX_VALUE to avoid overflow, since that
      // value already means "unreached".
      int newNodeCost = (int) Math.min((long) m_fixedCost
          + (long) arcCost, (long)Integer.MAX_VALUE);

      // Fixed nodes are never pushed back into the queue: with non-negative costs their stored
      // cost is never more than newNodeCost.
      int nodePrevCost = m_nodeCosts.getNodeCost(nextNodeId);
      // node has no cost yet, set the cost and from node.
      if (nodePrevCost == Integer.MAX_VALUE && newNodeCost != Integer.MAX_VALUE) {
        // When useQueueOnly is true, costs are updated but the queue is not, so the next remove()
        // will not see these nodes.
        if (!useQueueOnly) {
          m_queue.add(nextNodeId, newNodeCost);
        }
        m_nodeCosts.setNodeCost(nextNodeId, newNodeCost, m_fixedNodeId);
      } else if (newNodeCost < nodePrevCost) {
        if (!useQueueOnly) {
          m_queue.adjustPosition(nextNodeId, nodePrevCost, newNodeCost);
        }
        m_nodeCosts.setNodeCost(nextNodeId, newNodeCost, m_fixedNodeId);
      }
    }

    // identify the nextNodeId based on the new queue.
    m_nextNodeId = m_queue.remove();
    m_nextCost = m_nodeCosts.getNodeCost(m_nextNodeId);
  }

  /**
   * Returns a NodeCostContainer which has costs of processed nodes that is valid
   * at the time of the call.
   */
  public NodeCostContainer getNodeCostContainer() {
    return m_nodeCosts;
  }
}
