package com.pb.routing.internal.route;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.impl.DirectPositionArray;
import com.mapinfo.midev.unit.Length;
import com.pb.routing.common.Time;
import com.pb.routing.internal.common.RouteSegment;

import java.util.Calendar;

/**
 * One leg of a multi-point route (type 2): from one of its points to the next.
 */
public class RouteSection extends RouteImpl {

    private static final long serialVersionUID = 1L;

    /**
     * @param route the leg as calculated
     */
    public RouteSection(RouteImpl route) {
        // Always type 2, whatever type the given route had.
        super((byte) 2, route);
    }

    /** @param time the time of the leg */
    public void setRouteTime(Time time) {
        setTime(time);
    }

    /** @param distance the length of the leg */
    public void setRouteDistance(Length distance) {
        setDistance(distance);
    }

    /**
     * @param start the start time of the leg
     * @param end the end time of the leg
     */
    public void setStartAndEndTime(Calendar start, Calendar end) {
        setStartTime(start);
        setEndTime(end);
    }

    /** @return the last point of the leg, or null if it holds no streets */
    public DirectPosition getEndPoint() {
        RouteStreet[] streets = getRouteStreets();
        // A leg without streets gives null instead of failing on an empty array.
        if (streets.length == 0) {
            return null;
        }
        // The last street must hold at least one segment, or getLastSegment throws
        // ArrayIndexOutOfBoundsException.
        RouteSegment last = streets[streets.length - 1].getLastSegment();
        DirectPositionArray points = last.getRoutePoints();
        // Takes the last of the segment's points.
        return points.getDirectPosition(points.size() - 1, null);
    }
}
