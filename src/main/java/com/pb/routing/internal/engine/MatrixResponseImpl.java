/*
 * Carries a matrix result: a two-dimensional array of path costs and a list of warnings, filled
 * through setters.
 */
package com.pb.routing.internal.engine;

import com.pb.routing.exceptions.ErrorInfo;
import com.pb.routing.internal.engine.util.PathCost;

import java.util.List;

public final class MatrixResponseImpl implements MatrixResponse {

    /**
     * Both fields stay null until their setters are called, and each value is stored by reference
     * as passed.
     */
    private PathCost[][] m_pathCosts;
    private List<ErrorInfo> m_warnings;

    /**
     * Gets the path costs.
     *
     * @return the path costs.
     */
    public PathCost[][] getPathCosts() {
        return m_pathCosts;
    }

    public void setPathCosts(PathCost[][] pathCosts) {
        m_pathCosts = pathCosts;
    }

    public List<ErrorInfo> getWarnings() {
        return m_warnings;
    }

    public void setWarnings(List<ErrorInfo> m_warnings) {
        this.m_warnings = m_warnings;
    }

}
