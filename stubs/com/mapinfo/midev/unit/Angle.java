/*
 * Stand-in for the geometry/units library's angle value, which is not served: a value with its unit.
 */
package com.mapinfo.midev.unit;

/**
 * A angle: a value in a unit.
 */
public class Angle implements java.io.Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private final double m_value;
    private final AngularUnit m_unit;

    /**
     * Creates a angle.
     *
     * @param value the value
     * @param unit its unit
     */
    public Angle(double value, AngularUnit unit) {
        m_value = value;
        m_unit = unit;
    }

    /** @return the value in this angle's own unit */
    public double getValue() {
        return m_value;
    }

    /**
     * @param unit the unit wanted
     * @return the value converted to {@code unit}
     */
    public double getValue(AngularUnit unit) {
        return AngularUnit.convert(m_value, m_unit, unit);
    }

    /** @return the unit of the value */
    public AngularUnit getUnit() {
        return m_unit;
    }

    @Override
    public Angle clone() {
        return new Angle(m_value, m_unit);
    }


    @Override
    public String toString() {
        return m_value + " " + m_unit;
    }
}
