package com.pb.routing.internal.response.iso;

import com.mapinfo.midev.geometry.IMultiPoint;

/**
 * The nodes of one cost of an iso: the start node, or the nodes reachable within the cost.
 */
public class IsoNodeResult extends IsoResult {

    private static final long serialVersionUID = 1L;

    private final IMultiPoint m_nodes;

    /**
     * @param nodes the nodes
     * @param tag the label of the cost
     */
    public IsoNodeResult(IMultiPoint nodes, String tag) {
        super(tag);
        // The multipoint is stored as given, not copied, so changes to it show in this result.
        m_nodes = nodes;
    }

    /** @return the nodes */
    public IMultiPoint getNodes() {
        return m_nodes;
    }
}
