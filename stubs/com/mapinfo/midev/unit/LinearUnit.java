/*
 * Stand-in for the geometry/units library's linear unit, which is not served: the units the
 * routing code names, each with its size in metres.
 */
package com.mapinfo.midev.unit;

/**
 * A unit of length.
 */
public final class LinearUnit implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /** Metre. */
    public static final LinearUnit METER = new LinearUnit("m", 1.0);
    /** Kilometre. */
    public static final LinearUnit KILOMETER = new LinearUnit("km", 1000.0);
    /** International foot. */
    public static final LinearUnit FOOT = new LinearUnit("ft", 0.3048);
    /** International yard. */
    public static final LinearUnit YARD = new LinearUnit("yd", 0.9144);
    /** Statute mile. */
    public static final LinearUnit MILE = new LinearUnit("mi", 1609.344);

    private final String m_name;
    private final double m_meters;

    private LinearUnit(String name, double meters) {
        m_name = name;
        m_meters = meters;
    }

    /**
     * Converts a value from one unit to another.
     *
     * @param value the value in {@code from}
     * @param from the unit of the value
     * @param to the unit wanted
     * @return the value in {@code to}
     */
    public static double convert(double value, LinearUnit from, LinearUnit to) {
        return from == to ? value : value * from.m_meters / to.m_meters;
    }

    /** @return the size of this unit in metres */
    public double getMeters() {
        return m_meters;
    }

    @Override
    public String toString() {
        return m_name;
    }

    private Object readResolve() {
        for (LinearUnit u : new LinearUnit[] {METER, KILOMETER, FOOT, YARD, MILE}) {
            if (u.m_name.equals(m_name)) {
                return u;
            }
        }
        return this;
    }
}
