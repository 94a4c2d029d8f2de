package com.pb.routing.common;

import com.mapinfo.midev.unit.TimeUnit;

import java.io.Serializable;

/**
 * A duration: a value in a {@link TimeUnit}.
 */
public class Time implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept in the unit given. getValue(TimeUnit) converts on each call, so no converted value is
     * stored.
     */
    private final double m_value;
    private final TimeUnit m_unit;

    /**
     * Creates a duration.
     *
     * @param value the value
     * @param unit its unit
     */
    public Time(double value, TimeUnit unit) {
        m_value = value;
        m_unit = unit;
    }

    /** @return the value in this duration's own unit */
    public double getValue() {
        return m_value;
    }

    /**
     * @param unit the unit wanted
     * @return the value converted to {@code unit}
     */
    public double getValue(TimeUnit unit) {
        return TimeUnit.convert(m_value, m_unit, unit);
    }

    /** @return the unit of the value */
    public TimeUnit getUnit() {
        return m_unit;
    }

    @Override
    public Time clone() {
        // Builds a new instance rather than calling Object.clone. Both fields are final, so this
        // copies all the state.
        return new Time(m_value, m_unit);
    }

    @Override
    public String toString() {
        // Prints the raw double, such as 3.5, then the unit's text.
        return m_value + " " + m_unit;
    }
}
