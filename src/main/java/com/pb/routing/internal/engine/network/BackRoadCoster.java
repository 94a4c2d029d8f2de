package com.pb.routing.internal.engine.network;

import com.pb.routing.common.RoadType;

/**
 * Coster that doubles the cost of back road segments.
 */
public class BackRoadCoster implements RoadTypeCoster
{
    public BackRoadCoster()
    {
    }

    @Override
    public int getCost(RoadType roadType, int travelCost)
    {
        // Back roads cost double; any other road type keeps its cost.
        if (roadType == RoadType.BACK_ROAD)
            travelCost *= 2;

        return travelCost;
    }
}
