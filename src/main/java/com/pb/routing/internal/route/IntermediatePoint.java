package com.pb.routing.internal.route;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.Time;

import java.io.Serializable;

/**
 * A point a multi-point route passes, with the time spent there.
 */
public class IntermediatePoint implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DirectPosition m_routePoint;
    private final Time m_duration;

    /**
     * A point with no stop.
     *
     * @param routePoint the point
     */
    public IntermediatePoint(DirectPosition routePoint) {
        // Zero seconds, so a point without a stop adds nothing to the route's time.
        this(routePoint, new Time(0, TimeUnit.SECOND));
    }

    /**
     * @param routePoint the point
     * @param duration the time spent at the point, added to the route's time
     */
    public IntermediatePoint(DirectPosition routePoint, Time duration) {
        // Neither argument is checked for null.
        m_routePoint = routePoint;
        m_duration = duration;
    }

    /** @return the point */
    public DirectPosition getRoutePoint() {
        return m_routePoint;
    }

    /** @return the time spent at the point */
    public Time getDuration() {
        return m_duration;
    }
}
