package com.pb.routing.internal.request;

import com.mapinfo.midev.geometry.impl.DirectPositionArray;
import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.internal.preferences.MatrixRoutePreferences;

import java.io.Serializable;

/**
 * A request for the cost of the route from each start point to each end point.
 */
public class MatrixRouteRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Start points are rows and end points columns. For example, 3 start points and 4 end points
     * give 3 rows of 4 costs, 12 in all.
     */
    private final DirectPositionArray m_startPoints;
    private final DirectPositionArray m_endPoints;
    /**
     * Starts with no values set, so the instance's defaults and the built-ins apply.
     */
    private MatrixRoutePreferences m_preferences = new MatrixRoutePreferences();
    /**
     * Null until set, meaning no vehicle restrictions apply.
     */
    private VehicleAttributes m_vehicleAttributes;

    /**
     * @param startPoints the start points, one row each
     * @param endPoints the end points, one column each
     */
    public MatrixRouteRequest(DirectPositionArray startPoints, DirectPositionArray endPoints) {
        // Both arrays are kept as given, not copied.
        m_startPoints = startPoints;
        m_endPoints = endPoints;
    }

    /** @return the start points */
    public DirectPositionArray getStartPoints() {
        return m_startPoints;
    }

    /** @return the end points */
    public DirectPositionArray getEndPoints() {
        return m_endPoints;
    }

    /** @return the preferences; unset values are taken from the instance's defaults */
    public MatrixRoutePreferences getPreferences() {
        return m_preferences;
    }

    /** @param prefs the preferences */
    public void setPreferences(MatrixRoutePreferences prefs) {
        m_preferences = prefs;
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
