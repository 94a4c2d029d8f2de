/*
 * Stand-in for the geometry library's spatial info, which is not served: the coordinate system
 * of geometries, and the JTS factory that builds them.
 */
package com.mapinfo.midev.geometry;

import com.mapinfo.midev.coordsys.CoordSys;

import org.locationtech.jts.geom.GeometryFactory;

/**
 * The coordinate system that geometries are in.
 */
public final class SpatialInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private final CoordSys m_coordSys;

    private SpatialInfo(CoordSys coordSys) {
        m_coordSys = coordSys;
    }

    /**
     * @param coordSys the coordinate system
     * @return the spatial info of that coordinate system
     */
    public static SpatialInfo create(CoordSys coordSys) {
        return new SpatialInfo(coordSys);
    }

    /** @return the coordinate system */
    public CoordSys getCoordSys() {
        return m_coordSys;
    }

    /** @return the JTS factory that builds geometries */
    public GeometryFactory getGeometryFactory() {
        return FACTORY;
    }
}
