package com.pb.routing.internal.engine.processing;

/**
 * Used to map a Node to a cost during an algorithm calculation.
 */
public final class AlgorithmCost {
    
    
    /**
     * Instantiate a new AlgorithmCost.
     * @param cost The cost of this node
     */
    public AlgorithmCost(int cost) {
        // The cost is stored as given; no range check is made, so negative or overflowed values
        // pass through unchanged.
        m_cost = cost;
    }
    
    
    /**
     * Get the cost for a node.
     * @return The cost of the node
     */
    public int getCost() {
        return m_cost;
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    
    
    private int m_cost;
}
