/*
 * Stand-in for the geometry library's multi-point, which is not served; the points are held as a
 * JTS geometry.
 */
package com.mapinfo.midev.geometry.impl;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.IDirectPositionList;
import com.mapinfo.midev.geometry.IMultiPoint;
import com.mapinfo.midev.geometry.SpatialInfo;

import org.locationtech.jts.geom.Coordinate;

/**
 * A set of points.
 */
public class MultiPoint implements IMultiPoint, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final SpatialInfo m_spatialInfo;
    private final org.locationtech.jts.geom.MultiPoint m_geometry;

    /**
     * @param spatialInfo the coordinate system
     * @param point the single point
     */
    public MultiPoint(SpatialInfo spatialInfo, DirectPosition point) {
        m_spatialInfo = spatialInfo;
        m_geometry = spatialInfo.getGeometryFactory().createMultiPointFromCoords(
                new Coordinate[] {new Coordinate(point.getX(), point.getY())});
    }

    /**
     * @param spatialInfo the coordinate system
     * @param points the points
     */
    public MultiPoint(SpatialInfo spatialInfo, IDirectPositionList points) {
        m_spatialInfo = spatialInfo;
        Coordinate[] coordinates = new Coordinate[points.size()];
        for (int i = 0; i < coordinates.length; i++) {
            DirectPosition p = points.getDirectPosition(i, null);
            coordinates[i] = new Coordinate(p.getX(), p.getY());
        }
        m_geometry = spatialInfo.getGeometryFactory().createMultiPointFromCoords(coordinates);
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
    public org.locationtech.jts.geom.MultiPoint getGeometry() {
        return m_geometry;
    }
}
