package com.pb.routing.internal.request;

import com.mapinfo.midev.geometry.DirectPosition;
import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.internal.preferences.MultiPointPreferences;
import com.pb.routing.internal.route.IntermediatePoint;

import java.io.Serializable;

/**
 * A request for a route from a start point through intermediate points to an end point.
 */
public class MultiPointRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DirectPosition m_startPoint;
    private final DirectPosition m_endPoint;
    /**
     * This is the order given by the caller. MultiPointResult lists the points in the order
     * travelled.
     */
    private final IntermediatePoint[] m_intermediatePoints;
    /**
     * Starts with no values set, so the instance's defaults and the built-ins apply. Reordering is
     * off by default.
     */
    private MultiPointPreferences m_multiPointPrefs = new MultiPointPreferences();
    /**
     * Null until set, meaning no vehicle restrictions apply.
     */
    private VehicleAttributes m_vehicleAttributes;

    /**
     * @param startPoint the start point
     * @param endPoint the end point
     * @param intermediatePoints the intermediate points, in the order given
     */
    public MultiPointRequest(DirectPosition startPoint, DirectPosition endPoint, IntermediatePoint[] intermediatePoints) {
        m_startPoint = startPoint;
        m_endPoint = endPoint;
        // The array is kept as given, not copied.
        m_intermediatePoints = intermediatePoints;
    }

    /** @return the start point */
    public DirectPosition getStartPoint() {
        return m_startPoint;
    }

    /** @return the end point */
    public DirectPosition getEndPoint() {
        return m_endPoint;
    }

    /** @return the intermediate points, in the order given */
    public IntermediatePoint[] getIntermediatePoints() {
        return m_intermediatePoints;
    }

    /** @return the preferences; unset values are taken from the instance's defaults */
    public MultiPointPreferences getMultiPointPrefs() {
        return m_multiPointPrefs;
    }

    /** @param prefs the preferences */
    public void setMultiPointPrefs(MultiPointPreferences prefs) {
        m_multiPointPrefs = prefs;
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
