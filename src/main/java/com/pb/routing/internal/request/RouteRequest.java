package com.pb.routing.internal.request;

import com.mapinfo.midev.geometry.DirectPosition;
import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.internal.preferences.RoutingPreferences;

import java.io.Serializable;

/**
 * A request for a route from a start point to an end point.
 */
public class RouteRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DirectPosition m_startPoint;
    private final DirectPosition m_endPoint;
    /**
     * Starts with no values set, so the instance's defaults and the built-ins apply.
     */
    private RoutingPreferences m_routingPrefs = new RoutingPreferences();
    /**
     * Null until set, meaning no vehicle restrictions apply.
     */
    private VehicleAttributes m_vehicleAttributes;

    /**
     * @param startPoint the start point
     * @param endPoint the end point
     */
    public RouteRequest(DirectPosition startPoint, DirectPosition endPoint) {
        // Only the two end points are held here. Points the route must pass through are in the
        // routing preferences.
        m_startPoint = startPoint;
        m_endPoint = endPoint;
    }

    /** @return the start point */
    public DirectPosition getStartPoint() {
        return m_startPoint;
    }

    /** @return the end point */
    public DirectPosition getEndPoint() {
        return m_endPoint;
    }

    /** @return the preferences; unset values are taken from the instance's defaults */
    public RoutingPreferences getRoutingPrefs() {
        return m_routingPrefs;
    }

    /** @param prefs the preferences */
    public void setRoutingPrefs(RoutingPreferences prefs) {
        m_routingPrefs = prefs;
    }

    /** @return the vehicle, whose restrictions apply; null for none */
    public VehicleAttributes getVehicleAttributes() {
        return m_vehicleAttributes;
    }

    /** @param vehicleAttributes the vehicle, whose restrictions apply */
    public void setVehicleAttributes(VehicleAttributes vehicleAttributes) {
        m_vehicleAttributes = vehicleAttributes;
    }
}
