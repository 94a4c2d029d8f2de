/*
 * Stand-in for the geometry library's position, which is not served: X, Y, an optional Z and an
 * optional measure, with value equality.
 */
package com.mapinfo.midev.geometry;

import java.util.Objects;

/**
 * A position: X (longitude), Y (latitude), Z and an optional M value.
 */
public class DirectPosition implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private double m_x;
    private double m_y;
    private double m_z;
    private MValue m_m;

    /** A position at the origin. */
    public DirectPosition() {
    }

    /**
     * @param x the X ordinate
     * @param y the Y ordinate
     */
    public DirectPosition(double x, double y) {
        this(x, y, 0.0, null);
    }

    /**
     * @param x the X ordinate
     * @param y the Y ordinate
     * @param m the measure, or null
     */
    public DirectPosition(double x, double y, MValue m) {
        this(x, y, 0.0, m);
    }

    /**
     * @param x the X ordinate
     * @param y the Y ordinate
     * @param z the Z ordinate
     * @param m the measure, or null
     */
    public DirectPosition(double x, double y, double z, MValue m) {
        m_x = x;
        m_y = y;
        m_z = z;
        m_m = m;
    }

    /**
     * @param x the X ordinate
     * @param y the Y ordinate
     * @param z the Z ordinate
     */
    public DirectPosition(double x, double y, double z) {
        this(x, y, z, null);
    }

    /**
     * Takes the ordinates and measure of another position.
     *
     * @param p the other position
     */
    public void setLocation(DirectPosition p) {
        m_x = p.m_x;
        m_y = p.m_y;
        m_z = p.m_z;
        m_m = p.m_m;
    }

    /** @return the X ordinate */
    public double getX() {
        return m_x;
    }

    /** @return the Y ordinate */
    public double getY() {
        return m_y;
    }

    /** @return the Z ordinate, 0 if not given */
    public double getZ() {
        return m_z;
    }

    /** @return the measure, or null */
    public MValue getM() {
        return m_m;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DirectPosition)) {
            return false;
        }
        DirectPosition p = (DirectPosition) o;
        return p.m_x == m_x && p.m_y == m_y && p.m_z == m_z && Objects.equals(p.m_m, m_m);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_x, m_y, m_z, m_m);
    }

    @Override
    public String toString() {
        return "(" + m_x + "," + m_y + ")";
    }
}
