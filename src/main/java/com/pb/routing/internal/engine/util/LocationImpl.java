/*
 * Holds a longitude, latitude, level and optional MValue as a Location. It can be built from
 * another Location, a Coord, doubles, or ints converted by Coord.convertToDouble. The MValue takes
 * no part in equals, hashCode or toString, so instances that differ only in MValue compare equal.
 */
package com.pb.routing.internal.engine.util;

import com.mapinfo.midev.geometry.MValue;

public final class LocationImpl implements Location {
    double m_lon;
    double m_lat;
    short m_lev = 0;
    /**
     * Null unless set by the copy constructor or the four-argument constructor; the Coord and int
     * constructors leave it null.
     */
    MValue m_mValue;

    /**
     * Stores the MValue reference that loc returns, so both locations refer to that same object.
     */
    public LocationImpl(final Location loc) {
        m_lon = loc.getLongitude();
        m_lat = loc.getLatitude();
        m_lev = loc.getLevel();
        m_mValue = loc.getMValue();
    }

    public LocationImpl(final double lon, final double lat, final short lev) {
        m_lon = lon;
        m_lat = lat;
        m_lev = lev;
    }

    public LocationImpl(final double lon, final double lat, final short lev, final MValue m) {
    	this(lon, lat, lev);
        m_mValue = m;
    }

    public LocationImpl(final Coord coord) {
    	this(coord.getLongitude(), coord.getLatitude(), coord.getLevel());
    }
    
    public LocationImpl(final int lon, final int lat, final short lev) {
        this(Coord.convertToDouble(lon), Coord.convertToDouble(lat), lev);
    }

    @Override
    public double getLongitude() {
        return m_lon;
    }

    @Override
    public short getLevel() {
        return m_lev;
    }

    @Override
    public double getLatitude() {
        return m_lat;
    }

    @Override
    public MValue getMValue() {
        return m_mValue;
    }

    @Override
    public String toString() {
    	// Output looks like (1.5,2.0,0); the MValue is not printed.
    	StringBuffer sb = new StringBuffer();
    	sb.append("(");
    	sb.append(m_lon);
    	sb.append(",");
    	sb.append(m_lat);
    	sb.append(",");
    	sb.append(m_lev);
    	sb.append(")");
        return sb.toString();
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param obj the reference object with which to compare.
     * @return <code>true</code> if this object is the same as the obj argument; <code>false</code> otherwise.
     */
    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        // A non-Location argument throws the caught ClassCastException and yields false. Null
        // casts without error and is rejected by the null test. Coordinates are compared with
        // exact double equality.
        try {
            Location loc = (Location)obj;
            if (loc != null && loc.getLongitude() == getLongitude() && loc.getLatitude() == getLatitude() &&
                    loc.getLevel() == getLevel()) {
                result = true;
            }
        } catch (ClassCastException ignore) {
            result = false;
        }
        return result;
    }

    /**
     * Returns a hash code value for the object.
     *
     * @return a hash code value for the object.
     */
    @Override
    public int hashCode() {
        int result = 17;
        // Folds each double's 64-bit pattern into an int by XORing its high and low halves, the
        // same folding Double.hashCode uses, then combines the parts with the 17/37 multiply-add
        // pattern.
        int latInt = (int)(Double.doubleToLongBits(getLatitude()) ^
                (Double.doubleToLongBits(getLatitude()) >>>32));
        result = 37 * result + latInt;
        int lonInt = (int)(Double.doubleToLongBits(getLongitude()) ^
                (Double.doubleToLongBits(getLongitude()) >>>32));
        result = 37 * result + lonInt;
        int lvlInt = (getLevel() ^ (getLevel() >>>32));
        result = 37 * result + lvlInt;
        return result;
    }

}
