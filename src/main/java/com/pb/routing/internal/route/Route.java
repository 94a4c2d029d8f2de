package com.pb.routing.internal.route;

import com.mapinfo.midev.unit.Length;
import com.pb.routing.common.Time;

import java.util.Calendar;

/**
 * A calculated route: a point-to-point route (type 0), a multi-point route (type 1) or a section
 * of a multi-point route (type 2).
 */
public interface Route {

    /** @return the type: 0 route, 1 multi-point route, 2 route section */
    byte getType();

    /** @return the length of the route, in the requested unit */
    Length getDistance();

    /** @return the time of the route, in the requested unit */
    Time getTime();

    /** @return the streets of the route, in travel order; empty unless asked for */
    RouteStreet[] getRouteStreets();

    /** @return the start time, or null if none was asked for or no time zone is known */
    Calendar getStartTime();

    /** @return the end time, or null if none was asked for or no time zone is known */
    Calendar getEndTime();

    /** @return the summary of the directions */
    String getDirectionsSummaryString();
}
