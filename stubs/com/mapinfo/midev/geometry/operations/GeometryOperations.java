/*
 * Stand-in for the geometry library's operations, which are not served; the work is handed on
 * to JTS.
 */
package com.mapinfo.midev.geometry.operations;

import com.mapinfo.midev.geometry.IFeatureGeometry;
import com.mapinfo.midev.geometry.IMultiPolygon;
import com.mapinfo.midev.geometry.InvalidGeometryException;
import com.mapinfo.midev.geometry.impl.MultiPolygon;

import org.locationtech.jts.operation.valid.IsValidOp;
import org.locationtech.jts.operation.valid.TopologyValidationError;

/**
 * Operations on geometries.
 */
public final class GeometryOperations {

    private GeometryOperations() {
    }

    /**
     * @param geometry a geometry
     * @throws InvalidGeometryException if the geometry is not valid, such as rings that cross
     */
    public static void assertValidGeometry(IMultiPolygon geometry) throws InvalidGeometryException {
        TopologyValidationError error = new IsValidOp(geometry.getGeometry()).getValidationError();
        if (error != null) {
            throw new InvalidGeometryException(error.toString());
        }
    }

    /**
     * @param a a set of polygons
     * @param b another set of polygons
     * @return the area in the first and not in the second
     */
    public static IFeatureGeometry difference(MultiPolygon a, MultiPolygon b) {
        return new MultiPolygon(a.getSpatialInfo(), a.getGeometry().difference(b.getGeometry()));
    }
}
