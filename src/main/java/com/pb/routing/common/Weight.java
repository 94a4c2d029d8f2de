package com.pb.routing.common;

import com.pb.routing.unit.WeightUnit;

import java.io.Serializable;

/**
 * A weight: a value in a {@link WeightUnit}.
 */
public class Weight implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept in the unit given and converted on every call to getValue.
     */
    private final double m_value;
    private final WeightUnit m_unit;

    /**
     * Creates a weight.
     *
     * @param value the value
     * @param unit its unit
     */
    public Weight(double value, WeightUnit unit) {
        m_value = value;
        m_unit = unit;
    }

    /**
     * @param unit the unit wanted
     * @return the value converted to {@code unit}
     */
    public double getValue(WeightUnit unit) {
        // No getter returns the stored value in its own unit; every read goes through this
        // conversion.
        return WeightUnit.convert(m_value, m_unit, unit);
    }

    @Override
    public String toString() {
        return m_value + " " + m_unit;
    }
}
