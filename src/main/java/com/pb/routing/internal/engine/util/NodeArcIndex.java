/*
 * Keeps two singly linked lists of arc ids per node, threaded through int arrays: arcs that begin
 * at the node and arcs that end at it. Node arrays hold list heads and arc arrays hold next links;
 * Integer.MIN_VALUE ends a list or marks an empty slot. index prepends an arc to its lists, and
 * reindex unlinks it before indexing it again. getFirstArc and getNextArc walk one node's begin
 * list, then its end list.
 */
package com.pb.routing.internal.engine.util;

import java.util.Arrays;

/**
 * A structure to index arcs (links) by its begin and end point (nodes) ids.
 * <br><h3>Implementation Notes:</h3>
 * <table border="1" cellpadding="2" cellspacing="2">
 * <tr>
 *     <td><b>Data Structure</b></td>
 *     <td bgcolor="#eeeeff">int[]</td>
 * </tr>
 * <tr>
 *     <td><b>Thread-safe</b></td>
 *     <td bgcolor="#eeeeff">no</td>
 * </tr>
 * </table>
 *
 */
public final class NodeArcIndex {

    private static final int DEFAULT_CAPACITY = 64;

    /**
     * Indexed by node id: the first arc beginning at that node.
     */
    private int[] m_begNodePtr;
    private int[] m_endNodePtr;
    /**
     * One past the highest node id indexed, not the number of distinct nodes; bounds the head
     * scans in reindex and trimToSize.
     */
    private int m_nodeCount = 0;

    /**
     * Indexed by arc id: the next arc sharing this arc's begin node.
     */
    private int[] m_begArcPtr;
    private int[] m_endArcPtr;
    /**
     * One past the highest arc id indexed.
     */
    private int m_arcCount = 0;

    /**
     * Every slot starts as MIN_VALUE so each list is empty; a default of 0 would read as arc 0.
     */
    public NodeArcIndex() {
        m_begNodePtr = new int[DEFAULT_CAPACITY];
        m_endNodePtr = new int[DEFAULT_CAPACITY];
        Arrays.fill(m_begNodePtr, Integer.MIN_VALUE);
        Arrays.fill(m_endNodePtr, Integer.MIN_VALUE);

        m_begArcPtr = new int[DEFAULT_CAPACITY];
        m_endArcPtr = new int[DEFAULT_CAPACITY];
        Arrays.fill(m_begArcPtr, Integer.MIN_VALUE);
        Arrays.fill(m_endArcPtr, Integer.MIN_VALUE);
    }


    /**
     * Ids index the arrays directly, so they must be non-negative.
     */
    public void index(final int begNodeId, final int endNodeId, final int arcId) {
        // Example: begin node 3 and end node 70 give 71, so node arrays of length 64 grow to
        // max(128, 71) = 128.
        int newNodeCount = Math.max(begNodeId, endNodeId) + 1;
        ensureNodeCapacity(newNodeCount);
        // Growth doubles, or goes straight to the id when that is not enough.
        ensureArcCapacity(arcId + 1);

        // Prepends the arc, so the most recently indexed arc is visited first.
        m_begArcPtr[arcId] = m_begNodePtr[begNodeId];
        m_begNodePtr[begNodeId] = arcId;

        // A self-loop goes only into the begin list, so walking its node yields it once rather
        // than twice.
        if (begNodeId != endNodeId) {
            m_endArcPtr[arcId] = m_endNodePtr[endNodeId];
            m_endNodePtr[endNodeId] = arcId;
        }

        // arc ids 0 based
        // node ids 0 based
        m_arcCount = Math.max(arcId + 1, m_arcCount);
        m_nodeCount = Math.max(newNodeCount, m_nodeCount);
    }

    /**
     * Removes arcId from whatever lists hold it by scanning all heads and links, so the old node
     * ids are not needed. It then indexes the arc under the given ids. Cost is linear in the node
     * and arc counts.
     */
    public void reindex(final int begNodeId, final int endNodeId, final int arcId) {
        for (int i = 0; i < m_nodeCount; i++) {
            // An arc heads at most one begin list, so the scan stops at the first match.
            if (m_begNodePtr[i] == arcId) {
                m_begNodePtr[i] = m_begArcPtr[arcId];
                break;
            }
        }

        for (int i = 0; i < m_nodeCount; i++) {
            if (m_endNodePtr[i] == arcId) {
                m_endNodePtr[i] = m_endArcPtr[arcId];
                break;
            }
        }

        // An arc whose link points to arcId is its predecessor; it is relinked past arcId to
        // arcId's successor.
        for (int i = 0; i < m_arcCount; i++) {
            if (m_begArcPtr[i] == arcId) {
                m_begArcPtr[i] = m_begArcPtr[arcId];
                break;
            }
        }

        for (int i = 0; i < m_arcCount; i++) {
            if (m_endArcPtr[i] == arcId) {
                m_endArcPtr[i] = m_endArcPtr[arcId];
                break;
            }
        }

        index(begNodeId, endNodeId, arcId);
    }


    /**
     * Returns MIN_VALUE when the node has no arcs; nodeId must be below the current array length.
     */
    public int getFirstArc(final int nodeId) {
        int result = m_begNodePtr[nodeId];
        if (result == Integer.MIN_VALUE) {
            result = m_endNodePtr[nodeId];
        }
        return result;
    }

    // Returns the arc following lastArcId, continuing from the begin-node list into the end-node list.
    public int getNextArc(final int nodeId, final int lastArcId) {
        int result;
        boolean foundLastArc = false;
        // Walks from the head until lastArcId is passed; result then holds its successor, or
        // MIN_VALUE if lastArcId was the tail or absent.
        result = m_begNodePtr[nodeId];
        while (!foundLastArc && result != Integer.MIN_VALUE) {
            if (result == lastArcId) {
                foundLastArc = true;
            }
            result = m_begArcPtr[result];
        }
        // If lastArcId was the begin list's tail, the end-list head is returned as is; otherwise
        // the end list is searched the same way. Example: begin list 5,2 and end list 9,4: after 2
        // comes 9, after 9 comes 4, and after 4 or an unknown id comes MIN_VALUE.
        if (result == Integer.MIN_VALUE) {
            result = m_endNodePtr[nodeId];
            while (!foundLastArc && result != Integer.MIN_VALUE) {
                if (result == lastArcId) {
                    foundLastArc = true;
                }
                result = m_endArcPtr[result];
            }
        }
        return result;
    }

    /**
     * Shrinks the arrays to the counts. A later index call grows them again, and the Math.max in
     * growth handles zero-length arrays.
     */
    public void trimToSize() {
        if (m_nodeCount < m_begNodePtr.length) {
            int[] newBegNodePtr = new int[m_nodeCount];
            System.arraycopy(m_begNodePtr, 0, newBegNodePtr, 0, m_nodeCount);
            m_begNodePtr = newBegNodePtr;

            int[] newEndNodePtr = new int[m_nodeCount];
            System.arraycopy(m_endNodePtr, 0, newEndNodePtr, 0, m_nodeCount);
            m_endNodePtr = newEndNodePtr;
        }
        if (m_arcCount < m_begArcPtr.length) {
            int[] newBegArcPtr = new int[m_arcCount];
            System.arraycopy(m_begArcPtr, 0, newBegArcPtr, 0, m_arcCount);
            m_begArcPtr = newBegArcPtr;

            int[] newEndArcPtr = new int[m_arcCount];
            System.arraycopy(m_endArcPtr, 0, newEndArcPtr, 0, m_arcCount);
            m_endArcPtr = newEndArcPtr;
        }
    }


    /**
     * New slots are filled with MIN_VALUE, so newly covered nodes start with empty lists.
     */
    private void ensureNodeCapacity(final int reqCapacity) {
        int oldCapacity = m_begNodePtr.length;
        if (reqCapacity > oldCapacity) {
            int newCapacity = Math.max(oldCapacity * 2, reqCapacity);
            int[] newBegNodePtr = new int[newCapacity];
            System.arraycopy(m_begNodePtr, 0, newBegNodePtr, 0, oldCapacity);
            m_begNodePtr = newBegNodePtr;
            Arrays.fill(m_begNodePtr, oldCapacity, newCapacity, Integer.MIN_VALUE);

            int[] newEndNodePtr = new int[newCapacity];
            System.arraycopy(m_endNodePtr, 0, newEndNodePtr, 0, oldCapacity);
            m_endNodePtr = newEndNodePtr;
            Arrays.fill(m_endNodePtr, oldCapacity, newCapacity, Integer.MIN_VALUE);
        }
    }

    private void ensureArcCapacity(final int reqCapacity) {
        int oldCapacity = m_begArcPtr.length;
        if (reqCapacity > oldCapacity) {
            int newCapacity = Math.max(oldCapacity * 2, reqCapacity);
            int[] newBegArcPtr = new int[newCapacity];
            System.arraycopy(m_begArcPtr, 0, newBegArcPtr, 0, oldCapacity);
            m_begArcPtr = newBegArcPtr;
            Arrays.fill(m_begArcPtr, oldCapacity, newCapacity, Integer.MIN_VALUE);

            int[] newEndArcPtr = new int[newCapacity];
            System.arraycopy(m_endArcPtr, 0, newEndArcPtr, 0, oldCapacity);
            m_endArcPtr = newEndArcPtr;
            Arrays.fill(m_endArcPtr, oldCapacity, newCapacity, Integer.MIN_VALUE);
        }
    }

}
