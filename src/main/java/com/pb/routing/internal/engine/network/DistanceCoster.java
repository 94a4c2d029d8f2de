package com.pb.routing.internal.engine.network;

import com.pb.routing.common.RoadType;

/**
 * Calculates cost/weight based on arc length,
 * adjusted by road type costers
 */
public final class DistanceCoster implements Coster
{
    /**
     * Costers run in array order, each getting the previous result.
     */
    private final RoadTypeCoster[] m_roadTypeCosters = new RoadTypeCoster[1];

    public DistanceCoster()
    {
        m_roadTypeCosters[0] = new BackRoadCoster();
    }

    /**
     * Determines the arc cost from the length of the arc.
     *
     * @param arcId
     *            id of arc being evaluated
     * @param startNodeId
     *            starting node id of the the arc
     * @param endNodeId
     *            ending node id of the the arc
     * @param graph
     *            an implementation of a Graph interface
     * @return the cost (arc length, or Integer.MAX_VALUE if the arc speed is not positive),
     *         adjusted by the road type costers
     */
    @Override
    public int getCost(int arcId, int startNodeId, int endNodeId, Graph graph)
    {
        int result = graph.getLength(arcId);
        short arcSpeed = graph.getSpeed(arcId);

        // A non-positive speed makes the arc effectively impassable; road type costers still see
        // Integer.MAX_VALUE and may change it.
        if (arcSpeed <= 0)
        {
            result = Integer.MAX_VALUE;
        }
        
        RoadType roadType = RoadType.getRoadType(graph.getType(arcId));

        for (RoadTypeCoster typeCoster : m_roadTypeCosters)
        {
            result = typeCoster.getCost(roadType, result);
        }

        return result;
    }
}
