package com.pb.routing.internal.preferences;

import com.mapinfo.midev.geometry.impl.DirectPositionArray;

/**
 * The preferences of a point-to-point route request.
 */
public class RoutingPreferences extends Preferences {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty. The held array itself is handed out and kept, so changes to it change these
     * preferences.
     */
    private DirectPositionArray m_includedPoints = new DirectPositionArray();

    /** @return the points the route must pass, in order; empty by default */
    public DirectPositionArray getIncludedPoints() {
        return m_includedPoints;
    }

    /** @param points the points the route must pass, in order */
    public void setIncludedPoints(DirectPositionArray points) {
        m_includedPoints = points;
    }
}
