/*
 * Exposes a path's total time, total distance and its major-road calculation flag.
 */
package com.pb.routing.internal.engine.util;

import com.mapinfo.midev.unit.Length;
import com.pb.routing.common.Time;

public interface PathCost {
    public Time getTime();
    public Length getDistance();
    public boolean isMajorRoadCalc();
}
