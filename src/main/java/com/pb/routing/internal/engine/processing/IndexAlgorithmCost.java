package com.pb.routing.internal.engine.processing;

import java.util.Iterator;
import java.util.List;

/**
 * This class contains an index and the cost to go to that index.
 * The index depends on the context of this object so this doesn't include
 * any javadoc on this class.
 */
class IndexAlgorithmCost {
    
    
    /**
     * Instantiate a new IndexAlgorithmCost.
     * @param index The index of this class relative to the list
     * @param cost The cost going to this index
     */
    public IndexAlgorithmCost(int index, int cost) {
        m_index = index;
        m_cost = cost;
    }
    
    
    /**
     * Copy Constructor.
     * @param cost The IndexAlgorithmCost to copy.
     */
    public IndexAlgorithmCost(IndexAlgorithmCost cost) {
        this(cost.getIndex(), cost.getCost());
    }
    
    
    /**
     * Build up a 2D array of IndexAlgorithmCost.
     * @param costs A list of AlgorithmCost arrays, one per origin.
     * A null cost is stored as Integer.MAX_VALUE.
     * @return A 2D array of IndexAlgorithmCost with index 0 and the cost
     * from the algorithm costs.
     */
    public static IndexAlgorithmCost[][] buildMatrix(List costs) {
        // Each row has one column more than the number of origins; a row is filled only up to the
        // length of its AlgorithmCost array, so cells past that stay null.
        IndexAlgorithmCost[][] result = new IndexAlgorithmCost[costs.size()][costs.size()+1];
        int i = 0;
        Iterator startsItr = costs.iterator();
        while (startsItr.hasNext()) {
            AlgorithmCost[] destCosts = (AlgorithmCost[]) startsItr.next();
            for (int j = 0; j < destCosts.length; j++) {
                int cost;
                if (destCosts[j] == null) {
                    // A missing cost becomes Integer.MAX_VALUE so it compares as unreachable;
                    // adding to it can overflow.
                    cost = Integer.MAX_VALUE;
                } else {
                    cost = destCosts[j].getCost();
                }
                
                // Every entry starts with index 0; the caller assigns the real index.
                result[i][j] = new IndexAlgorithmCost(0, cost);
            }
            i++;
        }
        return result;
    }
    
    
    /**
     * Get the cost to a location.
     * @return The cost to location
     */
    public int getCost() {
        return m_cost;
    }
    
    
    /**
     * Set the cost to a location.
     * @param cost The value to set
     */
    public void setCost(int cost) {
        m_cost = cost;
    }
    
    
    /**
     * Get the index of this class relative to an outside list.
     * @return The index of this class relative to an outside list
     */
    public int getIndex() {
        return m_index;
    }
    
    
    /**
     * Set the index of this class.
     * @param index The index value to set
     */
    public void setIndex(int index) {
        m_index = index;
    }
    
    
    // fields
    private int m_cost;
    private int m_index;
}
