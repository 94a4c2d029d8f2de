/*
 * Stand-in for the geometry library's multi-point type, which is not served.
 */
package com.mapinfo.midev.geometry;

/**
 * A set of points.
 */
public interface IMultiPoint extends IFeatureGeometry {
}
