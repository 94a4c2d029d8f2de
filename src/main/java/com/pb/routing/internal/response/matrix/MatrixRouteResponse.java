package com.pb.routing.internal.response.matrix;

import com.pb.routing.exceptions.ErrorInfo;
import com.pb.routing.internal.preferences.MatrixRoutePreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of a matrix route request: a row of costs per start point, a cell per end point,
 * and the warnings raised.
 */
public class MatrixRouteResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty matrix, not null. Declared without a row length, so rows may differ in
     * length.
     */
    private RouteCost[][] m_routeCosts = new RouteCost[0][];
    /**
     * The list itself is returned by getWarnings, so callers can add warnings directly. A list
     * passed to setWarnings replaces it and is not copied.
     */
    private List<ErrorInfo> m_warnings = new ArrayList<>();
    private MatrixRoutePreferences m_preferences;
    private boolean m_userPrefsOverridden;

    /** @return the costs, by start point and end point */
    public RouteCost[][] getRouteCosts() {
        // The array itself is returned, not a copy.
        return m_routeCosts;
    }

    /** @param costs the costs, by start point and end point */
    public void setRouteCosts(RouteCost[][] costs) {
        m_routeCosts = costs;
    }

    /** @return the warnings */
    public List<ErrorInfo> getWarnings() {
        return m_warnings;
    }

    /** @param warnings the warnings */
    public void setWarnings(List<ErrorInfo> warnings) {
        m_warnings = warnings;
    }

    /** @return the preferences the matrix was calculated with */
    public MatrixRoutePreferences getPreferences() {
        return m_preferences;
    }

    /** @param preferences the preferences the matrix was calculated with */
    public void setPreferences(MatrixRoutePreferences preferences) {
        m_preferences = preferences;
    }

    /** @return whether the caller's preferences differed from the instance's defaults */
    public boolean isUserPrefsOverridden() {
        return m_userPrefsOverridden;
    }

    /** @param value whether the caller's preferences differed from the instance's defaults */
    public void setUserPrefsOverridden(boolean value) {
        m_userPrefsOverridden = value;
    }
}
