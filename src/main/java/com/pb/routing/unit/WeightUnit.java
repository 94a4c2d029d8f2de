package com.pb.routing.unit;

/**
 * A unit of weight, with its size in kilograms.
 */
public enum WeightUnit {
    /** Kilogram. */
    KILOGRAM(1.0),
    /** Avoirdupois pound. */
    POUND(0.45359237);

    private final double m_kilograms;

    WeightUnit(double kilograms) {
        m_kilograms = kilograms;
    }

    /**
     * Converts a value from one unit to another.
     *
     * @param value the value in {@code from}
     * @param from the unit of the value
     * @param to the unit wanted
     * @return the value in {@code to}
     */
    public static double convert(double value, WeightUnit from, WeightUnit to) {
        // Converts through kilograms. For example, 10 pounds is 10 × 0.45359237 / 1.0 = 4.536 kg.
        // Equal units return the value untouched.
        return from == to ? value : value * from.m_kilograms / to.m_kilograms;
    }
}
