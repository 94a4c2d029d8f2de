/*
 * Stand-in for the geometry/units library's speed value, which is not served: a value with its unit.
 */
package com.mapinfo.midev.unit;

/**
 * A speed: a value in a unit.
 */
public class Velocity implements java.io.Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private final double m_value;
    private final VelocityUnit m_unit;

    /**
     * Creates a speed.
     *
     * @param value the value
     * @param unit its unit
     */
    public Velocity(double value, VelocityUnit unit) {
        m_value = value;
        m_unit = unit;
    }

    /** @return the value in this speed's own unit */
    public double getValue() {
        return m_value;
    }

    /**
     * @param unit the unit wanted
     * @return the value converted to {@code unit}
     */
    public double getValue(VelocityUnit unit) {
        return VelocityUnit.convert(m_value, m_unit, unit);
    }

    /** @return the unit of the value */
    public VelocityUnit getUnit() {
        return m_unit;
    }

    @Override
    public Velocity clone() {
        return new Velocity(m_value, m_unit);
    }


    @Override
    public String toString() {
        return m_value + " " + m_unit;
    }
}
