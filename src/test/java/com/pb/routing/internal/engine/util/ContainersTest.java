/*
 * Checks that the engine's growable containers accept entries past their initial capacity, and
 * still accept them after being trimmed while empty.
 */
package com.pb.routing.internal.engine.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ContainersTest {

    @Test
    void containersGrowToAnyIdAndAfterBeingTrimmedEmpty() {
        IntArray list = new IntArray(2);
        list.add(1);
        list.add(2);
        list.retainAll(new int[] {1, 1, 2, 2, 1, 3});
        assertEquals(5, list.length());

        NodeArcIndex index = new NodeArcIndex();
        // Node 1000 lies well beyond a fresh index's size, so indexing it must grow the index.
        index.index(0, 1000, 500);
        assertEquals(500, index.getFirstArc(1000));
        NodeArcIndex trimmed = new NodeArcIndex();
        // Trimming an empty container must still leave it able to grow on the next write.
        trimmed.trimToSize();
        trimmed.index(0, 1, 0);
        assertEquals(0, trimmed.getFirstArc(1));

        NodeContainer nodes = new NodeContainer();
        nodes.trimToSize();
        assertEquals(0, nodes.putNode(1, 2, (short) 0));
        assertEquals(2, nodes.getLat(0));
    }
}
