package com.pb.routing.internal.response.matrix;

import com.mapinfo.midev.unit.Length;
import com.pb.routing.common.Time;
import com.pb.routing.common.util.RoutingUtils;

import java.io.Serializable;

/**
 * One cell of a matrix: the time and length of the route from a start point to an end point,
 * or the code of the error that left the cell without a route (code 0 when there is a route).
 */
public class RouteCost implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Time m_time;
    private final Length m_distance;
    private final int m_code;
    /**
     * Null for a cell that holds a route. It may also be null for an error cell.
     */
    private final Object[] m_args;
    private final boolean m_fellBackToMajorRoads;

    /**
     * @param time the time of the route
     * @param distance the length of the route
     * @param fellBackToMajorRoads whether the route was found on the major roads only
     */
    public RouteCost(Time time, Length distance, boolean fellBackToMajorRoads) {
        m_time = time;
        m_distance = distance;
        // Code 0 marks a cell that holds a route. An error cell built with code 0 would look like
        // a route with a null time and distance.
        m_code = 0;
        m_args = null;
        m_fellBackToMajorRoads = fellBackToMajorRoads;
    }

    /**
     * @param args the arguments of the error message
     * @param code the error code
     * @param fellBackToMajorRoads whether major roads only were tried as well
     */
    public RouteCost(Object[] args, int code, boolean fellBackToMajorRoads) {
        // An error cell has no time or length. Check getCode before using getTime or getDistance.
        m_time = null;
        m_distance = null;
        m_code = code;
        m_args = args;
        m_fellBackToMajorRoads = fellBackToMajorRoads;
    }

    /** @return the time of the route, or null for an error */
    public Time getTime() {
        return m_time;
    }

    /** @return the length of the route, or null for an error */
    public Length getDistance() {
        return m_distance;
    }

    /** @return the error code, or 0 when the cell holds a route */
    public int getCode() {
        return m_code;
    }

    /** @return the arguments of the error message, or null */
    public Object[] getArgs() {
        return m_args;
    }

    /** @return the error message, or null when the cell holds a route */
    public String getMessage() {
        // The bundle is looked up only for a nonzero code, so a route cell gives null.
        return m_code == 0 ? null : RoutingUtils.getRoutingBundleMessage(m_code, m_args);
    }

    /** @return whether the route was found on the major roads only */
    public boolean getFellBackToMajorRoads() {
        return m_fellBackToMajorRoads;
    }
}
