/*
 * Stand-in for the geometry library's feature geometry, which is not served; the geometry is
 * held as a JTS geometry.
 */
package com.mapinfo.midev.geometry;

import org.locationtech.jts.geom.Geometry;

/**
 * A geometry in a coordinate system.
 */
public interface IFeatureGeometry {

    /** @return whether the geometry holds no point */
    boolean isEmpty();

    /** @return the coordinate system the geometry is in */
    SpatialInfo getSpatialInfo();

    /** @return the geometry as JTS holds it */
    Geometry getGeometry();
}
