package com.pb.routing.internal.request;

import com.pb.routing.internal.preferences.IsoPreferences;
import com.pb.routing.internal.response.iso.IsoDefinition;

import java.io.Serializable;

/**
 * A request for the areas or nodes reachable from points within given costs.
 */
public class IsoRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private final IsoDefinition[] m_isoDefinitions;
    /**
     * Starts with no values set, so each value comes from the instance's defaults or the built-ins
     * until the caller sets it.
     */
    private IsoPreferences m_preferences = new IsoPreferences();

    /**
     * @param isoDefinitions the points with their cost type and costs
     */
    public IsoRequest(IsoDefinition[] isoDefinitions) {
        // The array is kept as given, not copied.
        m_isoDefinitions = isoDefinitions;
    }

    /** @return the points with their cost type and costs */
    public IsoDefinition[] getIsoDefinitions() {
        return m_isoDefinitions;
    }

    /** @return the preferences; unset values are taken from the instance's defaults */
    public IsoPreferences getPreferences() {
        return m_preferences;
    }

    /** @param prefs the preferences */
    public void setPreferences(IsoPreferences prefs) {
        m_preferences = prefs;
    }
}
