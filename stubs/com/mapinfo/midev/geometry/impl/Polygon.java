/*
 * Stand-in for the geometry library's polygon, which is not served; the polygon is held as a
 * JTS polygon.
 */
package com.mapinfo.midev.geometry.impl;

import com.mapinfo.midev.geometry.SpatialInfo;

/**
 * A polygon: an outer ring and its holes.
 */
public class Polygon implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final SpatialInfo m_spatialInfo;
    private final org.locationtech.jts.geom.Polygon m_polygon;

    /**
     * @param spatialInfo the coordinate system
     * @param polygon the polygon as JTS holds it
     */
    public Polygon(SpatialInfo spatialInfo, org.locationtech.jts.geom.Polygon polygon) {
        m_spatialInfo = spatialInfo;
        m_polygon = polygon;
    }

    /** @return the coordinate system */
    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    /** @return the polygon as JTS holds it */
    public org.locationtech.jts.geom.Polygon getGeometry() {
        return m_polygon;
    }
}
