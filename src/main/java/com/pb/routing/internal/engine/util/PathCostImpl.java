/*
 * Holds one path cost exactly as given to the constructor, with no unit conversion or checks.
 */
package com.pb.routing.internal.engine.util;

import com.mapinfo.midev.unit.Length;
import com.pb.routing.common.Time;

/**
 * Path cost of a route (ie overall or intermediate one).
 */
public final class PathCostImpl implements PathCost
{
    private Time m_time;
    private Length m_distance;
    private boolean m_majorRoadCalc;

    /**
     * Stores each argument unchanged, so a null reaches the getters; PathImpl passes seconds,
     * meters and its ramOnly flag.
     */
    public PathCostImpl(Time time, Length distance, boolean majorRoadCalc) {
        m_time = time;
        m_distance = distance;
        m_majorRoadCalc = majorRoadCalc;
    }

    @Override
    public Length getDistance() {
        return m_distance;
    }

    @Override
    public boolean isMajorRoadCalc() {
        return m_majorRoadCalc;
    }

    @Override
    public Time getTime() {
        return m_time;
    }
}
