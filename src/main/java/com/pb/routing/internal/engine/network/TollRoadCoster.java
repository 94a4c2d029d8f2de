/*
 * Wraps another coster: a toll arc costs Integer.MAX_VALUE, which TravelPreferenceCoster leaves
 * unscaled, and any other arc costs what the wrapped coster returns.
 */
package com.pb.routing.internal.engine.network;

public final class TollRoadCoster implements Coster {
    private Coster m_coster;

    public TollRoadCoster(Coster coster) {
        m_coster = coster;
    }

    public int getCost(int arcId, int startNodeId, int prevNodeId, Graph graph) {
        if(graph.isTollRoad(arcId)){
            return Integer.MAX_VALUE;
       }else {
            return m_coster.getCost(arcId, startNodeId, prevNodeId, graph);
        }
    }
}
