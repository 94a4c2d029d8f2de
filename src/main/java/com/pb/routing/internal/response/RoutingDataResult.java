package com.pb.routing.internal.response;

import com.pb.routing.internal.common.RouteSegment;
import com.pb.routing.internal.preferences.RoutingDataPreferences;

import java.io.Serializable;

/**
 * The result of a routing data request: the segments found.
 */
public class RoutingDataResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty array, so getSegments returns no segments rather than null until
     * setSegments is called.
     */
    private RouteSegment[] m_segments = new RouteSegment[0];
    private RoutingDataPreferences m_preferences;
    private boolean m_userPrefsOverridden;

    /** @return the segments found */
    public RouteSegment[] getSegments() {
        // The array itself is returned, not a copy, so changes to it show in this result.
        return m_segments;
    }

    /** @param segments the segments found */
    public void setSegments(RouteSegment[] segments) {
        m_segments = segments;
    }

    /** @return the preferences the data was read with */
    public RoutingDataPreferences getPreferences() {
        return m_preferences;
    }

    /** @param preferences the preferences the data was read with */
    public void setPreferences(RoutingDataPreferences preferences) {
        m_preferences = preferences;
    }

    /** @return whether the caller's preferences differed from the instance's defaults */
    public boolean isUserPrefsOverridden() {
        return m_userPrefsOverridden;
    }

    /** Records that the caller's preferences differed from the instance's defaults. */
    public void setUserPrefsOverridden() {
        // One-way flag: it can be set but never cleared.
        m_userPrefsOverridden = true;
    }
}
