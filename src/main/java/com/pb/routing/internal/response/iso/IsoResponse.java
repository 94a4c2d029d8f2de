package com.pb.routing.internal.response.iso;

import com.pb.routing.internal.preferences.IsoPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of an iso request: one result per cost of each iso definition, in request order.
 */
public class IsoResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept in the order added. Request order holds only if results are added per definition and
     * per cost in that order.
     */
    private final List<IsoResult> m_results = new ArrayList<>();
    private IsoPreferences m_preferences;
    private boolean m_userPrefsOverridden;

    /** @param result the next result */
    public void addIsoResult(IsoResult result) {
        m_results.add(result);
    }

    /** @return the results, in request order */
    public IsoResult[] getIsoResults() {
        // Each call builds a new array, so adding later results does not change earlier arrays.
        // The results themselves are shared.
        return m_results.toArray(new IsoResult[0]);
    }

    /** @return the preferences the isos were calculated with */
    public IsoPreferences getPreferences() {
        return m_preferences;
    }

    /** @param preferences the preferences the isos were calculated with */
    public void setPreferences(IsoPreferences preferences) {
        m_preferences = preferences;
    }

    /** @return whether the caller's preferences differed from the instance's defaults */
    public boolean isUserPrefsOverridden() {
        return m_userPrefsOverridden;
    }

    /** @param value whether the caller's preferences differed from the instance's defaults */
    public void setUserPrefsOverridden(boolean value) {
        // Unlike the one-way flag on routes, this flag can be set back to false.
        m_userPrefsOverridden = value;
    }
}
