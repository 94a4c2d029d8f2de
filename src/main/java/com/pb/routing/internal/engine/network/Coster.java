package com.pb.routing.internal.engine.network;

/**
 * Interface for classes that are used to evaluate the cost(weight) of an arc.
 */
public interface Coster
{

    /**
     * getCost - should provide the arc cost (weight)
     *
     * @param arcId
     *            id of arc being evaluated
     * @param startNodeId
     *            starting node id of the the arc
     * @param endNodeId
     *            ending node id of the the arc
     * @param graph
     *            the graph that provides the arc data
     * @return the arc cost (weight)
     */
    public int getCost(int arcId, int startNodeId, int endNodeId, Graph graph);
}
