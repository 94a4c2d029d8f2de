package com.pb.routing.internal.request;

import com.mapinfo.midev.geometry.DirectPosition;
import com.pb.routing.internal.preferences.RoutingDataPreferences;

import java.io.Serializable;

/**
 * A request for the segments at a point (type 0) or for one segment by its id (type 1).
 */
public class RoutingDataRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Always 0 or 1, fixed by the constructor used. It tells callers whether the requested object
     * is a DirectPosition or a String.
     */
    private final int m_type;
    private final Object m_requestedObject;
    /**
     * Starts with no values set, so the instance's defaults and the built-ins apply.
     */
    private RoutingDataPreferences m_preferences = new RoutingDataPreferences();

    /**
     * @param point the point whose segments are asked for
     */
    public RoutingDataRequest(DirectPosition point) {
        m_type = 0;
        m_requestedObject = point;
    }

    /**
     * @param segmentId the id of the segment asked for, {@code mapKey:offset} in hexadecimal
     */
    public RoutingDataRequest(String segmentId) {
        // The id is held as given. Nothing here checks its form.
        m_type = 1;
        m_requestedObject = segmentId;
    }

    /** @return 0 for the segments at a point, 1 for a segment by id */
    public int getType() {
        return m_type;
    }

    /** @return the point or the segment id */
    public Object getRequestedObject() {
        // Typed as Object. Cast it according to getType.
        return m_requestedObject;
    }

    /** @return the preferences; unset values are taken from the instance's defaults */
    public RoutingDataPreferences getPreferences() {
        return m_preferences;
    }

    /** @param prefs the preferences */
    public void setPreferences(RoutingDataPreferences prefs) {
        m_preferences = prefs;
    }
}
