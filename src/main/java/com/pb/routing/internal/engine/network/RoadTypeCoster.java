/*
 * Computes a cost for a road type at a speed given in kilometres per hour.
 */
package com.pb.routing.internal.engine.network;

import com.pb.routing.common.RoadType;

public interface RoadTypeCoster
{
  int getCost(RoadType roadType, int speedInKPH);  
}
