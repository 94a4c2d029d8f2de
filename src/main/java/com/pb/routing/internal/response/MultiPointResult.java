package com.pb.routing.internal.response;

import com.mapinfo.midev.unit.Length;
import com.pb.routing.common.Time;
import com.pb.routing.internal.route.IntermediatePoint;
import com.pb.routing.internal.route.RouteImpl;
import com.pb.routing.internal.route.RouteSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a multi-point route request (a route of type 1): its sections, one per leg, and
 * its intermediate points in the order travelled.
 */
public class MultiPointResult extends RouteImpl {

    private static final long serialVersionUID = 1L;

    /**
     * One section per leg. With 2 intermediate points the route has 3 legs: start to first, first
     * to second, second to end.
     */
    private final List<RouteSection> m_sections = new ArrayList<>();
    private final List<IntermediatePoint> m_intermediatePoints;

    /**
     * @param intermediatePointCount the number of intermediate points
     */
    public MultiPointResult(int intermediatePointCount) {
        // Route type 1 marks a multi-point result.
        super((byte) 1);
        // The count only sizes the list, so adding more points still works.
        m_intermediatePoints = new ArrayList<>(intermediatePointCount);
    }

    /** @param section the next leg */
    public void addRouteSection(RouteSection section) {
        m_sections.add(section);
    }

    /** @return the legs, in travel order */
    public RouteSection[] getRouteSections() {
        // Returns a new array on each call, so changing it leaves the result unchanged.
        return m_sections.toArray(new RouteSection[0]);
    }

    /** @param point the next intermediate point travelled */
    public void addIntermediatePoint(IntermediatePoint point) {
        m_intermediatePoints.add(point);
    }

    /** @return the intermediate points, in the order travelled */
    public IntermediatePoint[] getIntermediatePoints() {
        return m_intermediatePoints.toArray(new IntermediatePoint[0]);
    }

    /** @param distance the length of the whole route */
    public void setRouteDistance(Length distance) {
        // Sets the total for the whole route, not for a section.
        setDistance(distance);
    }

    /** @param time the time of the whole route, stops included */
    public void setRouteTime(Time time) {
        setTime(time);
    }
}
