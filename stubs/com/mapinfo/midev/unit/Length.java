/*
 * Stand-in for the geometry/units library's length value, which is not served: a value with its unit.
 */
package com.mapinfo.midev.unit;

/**
 * A length: a value in a unit.
 */
public class Length implements java.io.Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private final double m_value;
    private final LinearUnit m_unit;

    /**
     * Creates a length.
     *
     * @param value the value
     * @param unit its unit
     */
    public Length(double value, LinearUnit unit) {
        m_value = value;
        m_unit = unit;
    }

    /** @return the value in this length's own unit */
    public double getValue() {
        return m_value;
    }

    /**
     * @param unit the unit wanted
     * @return the value converted to {@code unit}
     */
    public double getValue(LinearUnit unit) {
        return LinearUnit.convert(m_value, m_unit, unit);
    }

    /** @return the unit of the value */
    public LinearUnit getUnit() {
        return m_unit;
    }

    @Override
    public Length clone() {
        return new Length(m_value, m_unit);
    }


    @Override
    public String toString() {
        return m_value + " " + m_unit;
    }
}
