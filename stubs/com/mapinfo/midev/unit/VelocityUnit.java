/*
 * Stand-in for the geometry/units library's velocity unit, which is not served: a linear unit
 * per time unit, converted through metres per second.
 */
package com.mapinfo.midev.unit;

/**
 * A unit of speed.
 */
public final class VelocityUnit implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /** Metres per second. */
    public static final VelocityUnit MTPS = new VelocityUnit("mtps", LinearUnit.METER, TimeUnit.SECOND);
    /** Metres per minute, the engine's unit. */
    public static final VelocityUnit MTPM = new VelocityUnit("mtpm", LinearUnit.METER, TimeUnit.MINUTE);
    /** Kilometres per hour. */
    public static final VelocityUnit KPH = new VelocityUnit("kph", LinearUnit.KILOMETER, TimeUnit.HOUR);
    /** Miles per hour. */
    public static final VelocityUnit MPH = new VelocityUnit("mph", LinearUnit.MILE, TimeUnit.HOUR);

    private final String m_name;
    private final double m_metersPerSecond;

    private VelocityUnit(String name, LinearUnit length, TimeUnit time) {
        m_name = name;
        m_metersPerSecond = length.getMeters() / time.getSeconds();
    }

    /**
     * Converts a value from one unit to another.
     *
     * @param value the value in {@code from}
     * @param from the unit of the value
     * @param to the unit wanted
     * @return the value in {@code to}
     */
    public static double convert(double value, VelocityUnit from, VelocityUnit to) {
        return from == to ? value : value * from.m_metersPerSecond / to.m_metersPerSecond;
    }

    @Override
    public String toString() {
        return m_name;
    }

    private Object readResolve() {
        for (VelocityUnit u : new VelocityUnit[] {MTPS, MTPM, KPH, MPH}) {
            if (u.m_name.equals(m_name)) {
                return u;
            }
        }
        return this;
    }
}
