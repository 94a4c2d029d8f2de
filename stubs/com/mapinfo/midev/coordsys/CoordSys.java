/*
 * Stand-in for the geometry library's coordinate system, which is not served: a named
 * coordinate system, without projection arithmetic.
 */
package com.mapinfo.midev.coordsys;

/**
 * A coordinate system, known by its name.
 */
public final class CoordSys implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final String m_name;

    /**
     * @param name the name, such as {@code EPSG:4326}
     */
    public CoordSys(String name) {
        m_name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CoordSys && ((CoordSys) o).m_name.equals(m_name);
    }

    @Override
    public int hashCode() {
        return m_name.hashCode();
    }

    @Override
    public String toString() {
        return m_name;
    }
}
