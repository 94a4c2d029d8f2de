package com.pb.routing.internal.engine.network;

/**
 * Gives toll arcs Integer.MAX_VALUE, which wrapping costers treat as impassable, and delegates all
 * other arcs.
 */
public final class TollRoadCoster implements Coster {
    private Coster m_Coster;

    public TollRoadCoster(Coster Coster) {
        m_Coster = Coster;
    }

    public int getCost(int arcId, int startNodeId, int prevNodeId, Graph graph) {
        if(graph.isTollRoad(arcId)){
            return Integer.MAX_VALUE;
       }else {
            return m_Coster.getCost(arcId, startNodeId, prevNodeId, graph);
        }
    }
}
