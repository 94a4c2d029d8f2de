/*
 * Stand-in for the geometry library's measure value, which is not served: the M ordinate that a
 * position may carry beside X, Y and Z.
 */
package com.mapinfo.midev.geometry;

/**
 * A measure value of a position.
 */
public class MValue implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final double m_value;

    /**
     * @param value the measure
     */
    public MValue(double value) {
        m_value = value;
    }

    /** @return the measure */
    public double getDouble() {
        return m_value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MValue && ((MValue) o).m_value == m_value;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(m_value);
    }

    @Override
    public String toString() {
        return String.valueOf(m_value);
    }
}
