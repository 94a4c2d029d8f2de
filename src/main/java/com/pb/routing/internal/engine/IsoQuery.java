/*
 * Describes an iso query: a start location with a time or a distance budget, plus flags for
 * dynamic overrides, major roads only, tolls and a historic speed bucket.
 */
package com.pb.routing.internal.engine;

import com.mapinfo.midev.unit.Length;
import com.pb.routing.common.Time;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.util.Location;

public interface IsoQuery extends Query {

    Location getStartLocation();

    Time getTimeCost();

    Length getDistanceCost();

    boolean getUseDynamicOverrides();

    boolean getUseMajorRoadsOnly();

    HistoricSpeedBucket getHistoricSpeedBucket();

    boolean isAvoidTollRoads();

}
