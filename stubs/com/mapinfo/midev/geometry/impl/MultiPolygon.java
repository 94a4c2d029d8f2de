/*
 * Stand-in for the geometry library's multi-polygon, which is not served; the polygons are held
 * as a JTS geometry.
 */
package com.mapinfo.midev.geometry.impl;

import com.mapinfo.midev.geometry.IMultiPolygon;
import com.mapinfo.midev.geometry.SpatialInfo;

import org.locationtech.jts.geom.Geometry;

import java.util.List;

/**
 * A set of polygons.
 */
public class MultiPolygon implements IMultiPolygon, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final SpatialInfo m_spatialInfo;
    private final org.locationtech.jts.geom.MultiPolygon m_geometry;

    /**
     * @param spatialInfo the coordinate system
     * @param polygons the polygons
     */
    public MultiPolygon(SpatialInfo spatialInfo, List<Polygon> polygons) {
        m_spatialInfo = spatialInfo;
        org.locationtech.jts.geom.Polygon[] jts = new org.locationtech.jts.geom.Polygon[polygons.size()];
        for (int i = 0; i < jts.length; i++) {
            jts[i] = polygons.get(i).getGeometry();
        }
        m_geometry = spatialInfo.getGeometryFactory().createMultiPolygon(jts);
    }

    /**
     * The polygons of a JTS geometry; other parts of it are dropped.
     *
     * @param spatialInfo the coordinate system
     * @param geometry the geometry as JTS holds it
     */
    public MultiPolygon(SpatialInfo spatialInfo, Geometry geometry) {
        m_spatialInfo = spatialInfo;
        List<org.locationtech.jts.geom.Polygon> polygons =
                org.locationtech.jts.geom.util.PolygonExtracter.getPolygons(geometry);
        m_geometry = spatialInfo.getGeometryFactory().createMultiPolygon(
                polygons.toArray(new org.locationtech.jts.geom.Polygon[0]));
    }

    @Override
    public boolean isEmpty() {
        return m_geometry.isEmpty();
    }

    @Override
    public SpatialInfo getSpatialInfo() {
        return m_spatialInfo;
    }

    @Override
    public org.locationtech.jts.geom.MultiPolygon getGeometry() {
        return m_geometry;
    }
}
