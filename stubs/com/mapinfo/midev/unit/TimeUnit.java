/*
 * Stand-in for the geometry/units library's time unit, which is not served: the units the
 * routing code names, each with its size in seconds.
 */
package com.mapinfo.midev.unit;

/**
 * A unit of time.
 */
public final class TimeUnit implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /** Second. */
    public static final TimeUnit SECOND = new TimeUnit("s", 1.0);
    /** Minute. */
    public static final TimeUnit MINUTE = new TimeUnit("min", 60.0);
    /** Hour. */
    public static final TimeUnit HOUR = new TimeUnit("h", 3600.0);

    private final String m_name;
    private final double m_seconds;

    private TimeUnit(String name, double seconds) {
        m_name = name;
        m_seconds = seconds;
    }

    /**
     * Converts a value from one unit to another.
     *
     * @param value the value in {@code from}
     * @param from the unit of the value
     * @param to the unit wanted
     * @return the value in {@code to}
     */
    public static double convert(double value, TimeUnit from, TimeUnit to) {
        return from == to ? value : value * from.m_seconds / to.m_seconds;
    }

    /** @return the size of this unit in seconds */
    public double getSeconds() {
        return m_seconds;
    }

    @Override
    public String toString() {
        return m_name;
    }

    private Object readResolve() {
        for (TimeUnit u : new TimeUnit[] {SECOND, MINUTE, HOUR}) {
            if (u.m_name.equals(m_name)) {
                return u;
            }
        }
        return this;
    }
}
