package com.pb.routing.internal.common.dbsource;

import java.io.Serializable;

/**
 * The bounds of one time of day of the historic speeds.
 */
public class HistoricSpeedBounds implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These are primitive ints, so a key missing from the JSON reads as 0, not null. The pair is
     * stored in whatever order the file gives.
     */
    private int m_lowerBound;
    private int m_upperBound;

    /** @return the lower bound */
    public int getLowerBound() {
        return m_lowerBound;
    }

    /** @param lowerBound the lower bound */
    public void setLowerBound(int lowerBound) {
        m_lowerBound = lowerBound;
    }

    /** @return the upper bound */
    public int getUpperBound() {
        return m_upperBound;
    }

    /** @param upperBound the upper bound */
    public void setUpperBound(int upperBound) {
        m_upperBound = upperBound;
    }
}
