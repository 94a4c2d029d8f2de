/*
 * Costs an arc as travel time from its length and the speed a SpeedReader picks for one
 * HistoricSpeedBucket, then passes that value through each RoadTypeCoster in order. The reader is
 * chosen once in the constructor through HistoricSpeedFactory, so each instance always costs with
 * one period's speeds.
 */
package com.pb.routing.internal.engine.network;

import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.RoadType;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.Engine;

final class HistoricSpeedCoster implements Coster {

    /**
     * Integer factor from VelocityUnit.MTPS to Engine.ENGINE_SPEED_UNIT, rounded once when the
     * class loads.
     */
    private static final int CONVERSION = (int) Math.round(VelocityUnit.convert(1.0, VelocityUnit.MTPS, Engine.ENGINE_SPEED_UNIT));

    private final SpeedReader speedReader;
    private final HistoricSpeedFactory historicSpeedFactory;

    private final RoadTypeCoster[] m_roadTypeCosters;

    public HistoricSpeedCoster(HistoricSpeedBucket historicSpeedBucket) {
        historicSpeedFactory = new HistoricSpeedFactory();
        speedReader = historicSpeedFactory.getSpeedReader(historicSpeedBucket);
        m_roadTypeCosters = new RoadTypeCoster[] { new BackRoadCoster() };
    }

    @Override
    public int getCost(int arcId, int startNodeId, int prevNodeId, Graph graph) {
        int speed = speedReader.getSpeed(arcId, graph);

        int result;
        // A zero or negative speed costs Integer.MAX_VALUE, and that value still goes through the
        // road type costers below.
        if (speed <= 0) {
            result = Integer.MAX_VALUE;
        } else {
            // Integer division truncates: length 1000 at speed 20 gives 50 times CONVERSION.
            result = graph.getLength(arcId) * CONVERSION / speed;
        }

        RoadType roadType = RoadType.getRoadType(graph.getType(arcId));
        for (RoadTypeCoster m_roadTypeCoster : m_roadTypeCosters) {
            result = m_roadTypeCoster.getCost(roadType, result);
        }

        return result;
    }

}
