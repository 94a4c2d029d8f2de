package com.pb.routing.internal.engine.algorithm;

import java.util.Arrays;

/**
 * An implementation of the {@link NodeCostContainer} interface based on dynamically resizing
 * parallel arrays, indexed through a chained hash table.
 */
public final class AlgorithmNodeCostContainer implements NodeCostContainer {

    /**
     * The hash table length must stay a power of two, because every lookup masks the hash with
     * length - 1 instead of taking a remainder.
     */
    private static final int DEFAULT_HASH_CAPACITY = 16;
    /**
     * With a load factor above one, a bucket chain holds 1.5 nodes on average before the table
     * doubles; after the first resize, 32 buckets allow 48 nodes.
     */
    private static final float DEFAULT_LOAD_FACTOR = 1.5f;

    private int[] m_nodeId;
    private int[] m_nodeCost;
    private int[] m_prevNodeId;
    private boolean[] m_isFixed;
    private int m_nodeCount;

    /**
     * For each node index, this holds the next index in the same bucket chain, or -1 at the end of
     * the chain; it is the length of the node arrays, not of the hash table.
     */
    private int[] m_nodePointer;
    /**
     * Each bucket holds the most recently added node index of its chain, or -1 when the bucket is
     * empty.
     */
    private int[] m_hashTable;
    private int m_threshold;

    /**
     * Creates a new {@code AlgorithmNodeCostContainer}.
     */
    public AlgorithmNodeCostContainer() {
        m_nodeId = new int[DEFAULT_HASH_CAPACITY];
        m_nodeCost = new int[DEFAULT_HASH_CAPACITY];
        m_prevNodeId = new int[DEFAULT_HASH_CAPACITY];
        m_isFixed = new boolean[DEFAULT_HASH_CAPACITY];

        m_nodePointer = new int[DEFAULT_HASH_CAPACITY];
        m_hashTable = new int[DEFAULT_HASH_CAPACITY];
        Arrays.fill(m_hashTable, -1);

        // The first threshold ignores the load factor, so the first resize happens at 16 nodes;
        // resize() applies the factor after that.
        m_threshold = DEFAULT_HASH_CAPACITY;
    }

    /**
     * Re-setting a node that is already present clears its fixed flag, so it counts as tentative
     * again until setFixed is called.
     */
    public void setNodeCost(int nodeId, int cost, int prevNodeId) {
        int foundIndex = -1;

        // Find the hash table position of the target node.
        int hashPosition = hash(nodeId) & (m_hashTable.length - 1);

        // Find the node index in the hash table cell.
        for (int i = m_hashTable[hashPosition]; i >= 0; i = m_nodePointer[i]) {
            if (nodeId == m_nodeId[i]) {
                foundIndex = i;
                break;
            }
        }

        // The hash position found above is reused for the insert, so it must not be recomputed
        // after a resize that addNode might trigger.
        if (foundIndex < 0)  // No such node.
            addNode(nodeId, cost, prevNodeId, hashPosition);
        else {
            m_nodeCost[foundIndex] = cost;
            m_prevNodeId[foundIndex] = prevNodeId;
            m_isFixed[foundIndex] = false;
        }
    }

    @Override
    public int size() {
        return m_nodeCount;
    }

    @Override
    public int getNodeId(int idx) {
        return m_nodeId[idx];
    }

    @Override
    public int getNodeCost(int nodeId) {
        // Integer.MAX_VALUE is returned when the node has never been reached, which makes an
        // unknown node behave as unreachable.
        int cost = Integer.MAX_VALUE;

        // Find the hash table position of the target node.
        int hashPosition = hash(nodeId) & (m_hashTable.length - 1);

        // Find the node in the hash table cell.
        for (int i = m_hashTable[hashPosition]; i >= 0; i = m_nodePointer[i]) {
            if (nodeId != m_nodeId[i])
                continue;

            cost = m_nodeCost[i];
            break;
        }

        return cost;
    }

    /**
     * Retrieve the node previous to the given node in a known path (if the given node is fixed) or the tentative
     * path leading to the given node.
     *
     * @param nodeId The ID of the node.
     *
     * @return The ID of the previous node, or {@link Integer#MIN_VALUE} if the node could not be found.
     */
    public int getPrevNodeId(int nodeId) {
        int prevNodeId = Integer.MIN_VALUE;   // Node not found.

        // Find the hash table position of the target node.
        int hashPosition = hash(nodeId) & (m_hashTable.length - 1);

        for (int i = m_hashTable[hashPosition]; i >= 0; i = m_nodePointer[i]) {
            if (nodeId != m_nodeId[i])
                continue;

            prevNodeId = m_prevNodeId[i];
            break;
        }

        return prevNodeId;
    }

    /**
     * Returns an array containing all nodes found so far, in the order in which they were added.
     * <p>
     * The resulting array is a copy of the one held internally, so it can be modified safely.
     *
     * @return Found node IDs.
     */
    public int[] getFoundNodes() {
        int[] nodeIds = new int[m_nodeCount];
        System.arraycopy(m_nodeId, 0, nodeIds, 0, m_nodeCount);
        return nodeIds;
    }

    /**
     * Predicate function used to identify whether a node has a fixed cost.
     *
     * @param nodeId The ID of the node to be tested.
     *
     * @return {@code true} if the node has a fixed cost, {@code false} otherwise.
     */
    public boolean isFixed(int nodeId) {
        // A node that is not in the container counts as not fixed.
        boolean fixed = false;

        // Find the hash table position of the target node.
        int hashPosition = hash(nodeId) & (m_hashTable.length -1);

        // Find the node in the hash table cell.
        for (int i = m_hashTable[hashPosition]; i >= 0; i = m_nodePointer[i]) {
            if (nodeId != m_nodeId[i])
                continue;

            fixed = m_isFixed[i];
            break;
        }

        return fixed;
    }

    /**
     * Mark this node as having a fixed cost.
     *
     * @param nodeId The ID of the node to mark.
     */
    public void setFixed(int nodeId) {
        // Find the hash table position of the target node.
        int hashPosition = hash(nodeId) & (m_hashTable.length - 1);

        // Find the node in the hash table cell.
        for (int i = m_hashTable[hashPosition]; i >= 0; i = m_nodePointer[i]) {
            if (nodeId != m_nodeId[i])
                continue;

            m_isFixed[i] = true;
            break;
        }
    }

    /**
     * The node arrays are grown before writing at m_nodeCount, and the hash table is rebuilt only
     * after the new node is linked in, so the resize rehashes it with the rest.
     */
    private void addNode(int nodeId, int cost, int prevNodeId, int hashPosition) {
        ensureNodeCapacity(m_nodeCount + 1);

        m_nodeId[m_nodeCount] = nodeId;
        m_nodeCost[m_nodeCount] = cost;
        m_isFixed[m_nodeCount] = false;
        m_prevNodeId[m_nodeCount] = prevNodeId;

        // The new node is pushed onto the front of its bucket chain, so later lookups find it
        // first.
        m_nodePointer[m_nodeCount] = m_hashTable[hashPosition];
        m_hashTable[hashPosition] = m_nodeCount;
        ++m_nodeCount;

        if (m_nodeCount >= m_threshold)
            resize(2 * m_hashTable.length);
    }

    private void resize(int newCapacity) {
        m_hashTable = new int[newCapacity];
        Arrays.fill(m_hashTable, -1);
        // Every chain link is reset before rehashing; entries beyond m_nodeCount then stay at -1.
        Arrays.fill(m_nodePointer, -1);

        for (int i = 0; i < m_nodeCount; ++i) {
            final int j = hash(m_nodeId[i]) & (m_hashTable.length - 1);
            m_nodePointer[i] = m_hashTable[j];
            m_hashTable[j] = i;
        }

        // For example, a 32-bucket table gives a threshold of 48 nodes before the next doubling.
        m_threshold = (int)(newCapacity * DEFAULT_LOAD_FACTOR);
    }

    private int hash(int nodeId) {
        // The result is 629 + nodeId, which can be negative for negative IDs; the power-of-two
        // mask still keeps the index in range.
        int result = 17;
        result = 37 * result + nodeId;
        return result;
    }

    private void ensureNodeCapacity(int reqCapacity) {
        int oldCapacity = m_nodeId.length;

        if (reqCapacity > oldCapacity) {
            // Capacity doubles, so reqCapacity (m_nodeCount + 1) is always covered by one
            // doubling.
            final int newCapacity = oldCapacity * 2;

            int[] newNodeId = new int[newCapacity];
            System.arraycopy(m_nodeId, 0, newNodeId, 0, oldCapacity);
            m_nodeId = newNodeId;

            int[] newNodeCost = new int[newCapacity];
            System.arraycopy(m_nodeCost, 0, newNodeCost, 0, oldCapacity);
            m_nodeCost = newNodeCost;

            boolean[] newIsFixed = new boolean[newCapacity];
            System.arraycopy(m_isFixed, 0, newIsFixed, 0, oldCapacity);
            m_isFixed = newIsFixed;

            int[] newPrevNodeId = new int[newCapacity];
            System.arraycopy(m_prevNodeId, 0, newPrevNodeId, 0, oldCapacity);
            m_prevNodeId = newPrevNodeId;

            int[] newNodePointer = new int[newCapacity];
            System.arraycopy(m_nodePointer, 0, newNodePointer, 0, oldCapacity);
            m_nodePointer = newNodePointer;

            // New chain slots start at -1 so that an unused index never looks like a link.
            Arrays.fill(m_nodePointer, oldCapacity, newCapacity, -1);
        }
    }
}
