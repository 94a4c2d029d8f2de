/*
 * Stand-in for the geometry library's multi-polygon type, which is not served.
 */
package com.mapinfo.midev.geometry;

/**
 * A set of polygons.
 */
public interface IMultiPolygon extends IFeatureGeometry {
}
