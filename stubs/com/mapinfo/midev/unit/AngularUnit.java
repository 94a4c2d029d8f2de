/*
 * Stand-in for the geometry/units library's angular unit, which is not served.
 */
package com.mapinfo.midev.unit;

/**
 * A unit of angle.
 */
public final class AngularUnit implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /** Degree. */
    public static final AngularUnit DEGREE = new AngularUnit("deg", Math.PI / 180.0);

    private final String m_name;
    private final double m_radians;

    private AngularUnit(String name, double radians) {
        m_name = name;
        m_radians = radians;
    }

    /**
     * Converts a value from one unit to another.
     *
     * @param value the value in {@code from}
     * @param from the unit of the value
     * @param to the unit wanted
     * @return the value in {@code to}
     */
    public static double convert(double value, AngularUnit from, AngularUnit to) {
        return from == to ? value : value * from.m_radians / to.m_radians;
    }

    @Override
    public String toString() {
        return m_name;
    }

    private Object readResolve() {
        return DEGREE;
    }
}
