package com.pb.routing.common.util;

import com.mapinfo.midev.geometry.IMultiPolygon;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.MultiPolygon;
import com.mapinfo.midev.geometry.impl.Polygon;

import org.locationtech.jts.awt.ShapeWriter;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.util.GeometryFixer;
import org.locationtech.jts.geom.util.PolygonExtracter;
import org.locationtech.jts.operation.overlayng.OverlayNG;
import org.locationtech.jts.operation.overlayng.OverlayNGRobust;
import org.locationtech.jts.simplify.TopologyPreservingSimplifier;

import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the area an iso covers into polygons: simplifies it, drops its holes or islands, and
 * builds the polygons of a coordinate system.
 */
public final class IsoUtils {

    private final SpatialInfo m_spatialInfo;
    private final GeometryFactory m_factory;

    /**
     * @param spatialInfo the coordinate system of the polygons built
     */
    public IsoUtils(SpatialInfo spatialInfo) {
        m_spatialInfo = spatialInfo;
        // This factory builds every JTS geometry in this class, so all results share its precision
        // model.
        m_factory = spatialInfo.getGeometryFactory();
    }

    /**
     * Simplifies the outline of an area, keeping its topology.
     *
     * @param area the area
     * @param factor 0 for none; otherwise the tolerance is this share of 1% of the area's smaller
     *            side
     * @return the simplified area
     */
    public Area simplifyArea(Area area, double factor) {
        // A factor of 0 or less, or an empty area, returns the same Area object unchanged.
        if (factor <= 0 || area.isEmpty()) {
            return area;
        }
        Rectangle2D bounds = area.getBounds2D();
        // Factor 2 on bounds of 500 by 300 gives a tolerance of 2 * 0.01 * 300 = 6 units.
        double tolerance = factor * 0.01 * Math.min(bounds.getWidth(), bounds.getHeight());
        // The simplification keeps the topology: rings do not come to cross, and holes stay inside
        // their shells.
        return toArea(TopologyPreservingSimplifier.simplify(toGeometry(area), tolerance));
    }

    /**
     * @param area an area
     * @return the area with its holes filled
     */
    public Area removeHoles(Area area) {
        List<org.locationtech.jts.geom.Polygon> shells = new ArrayList<>();
        for (org.locationtech.jts.geom.Polygon p : polygons(area)) {
            // Keeps only the outer ring of each polygon and drops its holes.
            shells.add(m_factory.createPolygon(p.getExteriorRing().getCoordinates()));
        }
        // buildGeometry gives one polygon, a multipolygon, or an empty collection when the area
        // held no polygon.
        return toArea(m_factory.buildGeometry(shells));
    }

    /**
     * @param area an area
     * @return the largest polygon of the area, without the polygons apart from it
     */
    public Area removeIslands(Area area) {
        org.locationtech.jts.geom.Polygon largest = null;
        for (org.locationtech.jts.geom.Polygon p : polygons(area)) {
            // Strictly greater, so among polygons of equal area the first one found is kept. Areas
            // are in squared units of the coordinate system.
            if (largest == null || p.getArea() > largest.getArea()) {
                largest = p;
            }
        }
        // An area with no polygons is returned as given.
        return largest == null ? area : toArea(largest);
    }

    /**
     * @param area an area
     * @return its polygons, each an outer ring with its holes
     */
    public List<Polygon> buildPolygons(Area area) {
        List<Polygon> result = new ArrayList<>();
        for (org.locationtech.jts.geom.Polygon p : polygons(area)) {
            result.add(new Polygon(m_spatialInfo, p));
        }
        return result;
    }

    /**
     * Repairs polygons that are not valid, such as rings that touch or cross themselves.
     *
     * @param polygon the polygons
     * @return valid polygons covering the same area
     */
    public static IMultiPolygon cleanGeometryPoints(IMultiPolygon polygon) {
        // GeometryFixer repairs the JTS geometry, and the result keeps the input's spatial info.
        return new MultiPolygon(polygon.getSpatialInfo(), GeometryFixer.fix(polygon.getGeometry()));
    }

    private Geometry toGeometry(Area area) {
        // Goes through the even-odd polygons, so holes in the Area stay holes in the geometry.
        return m_factory.createMultiPolygon(polygons(area).toArray(new org.locationtech.jts.geom.Polygon[0]));
    }

    private static Area toArea(Geometry geometry) {
        return new Area(new ShapeWriter().toShape(geometry));
    }

    /**
     * Reads the rings of an area and combines them by symmetric difference, which gives the
     * area's even-odd region: rings that touch at points end in one polygon with its holes.
     */
    private List<org.locationtech.jts.geom.Polygon> polygons(Area area) {
        List<LinearRing> rings = new ArrayList<>();
        List<Coordinate> points = new ArrayList<>();
        double[] c = new double[6];
        // A null transform with flatness 0.0 gives a flattened path, so only straight segments,
        // moves and closes appear.
        for (PathIterator it = area.getPathIterator(null, 0.0); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            // A move starts a new ring. Points of an unclosed ring before it still become a ring
            // of their own.
            if (type == PathIterator.SEG_MOVETO) {
                addRing(rings, points);
                points.clear();
            }
            // A close carries no coordinates, so nothing is added. Any other segment adds its end
            // point.
            if (type == PathIterator.SEG_CLOSE) {
                addRing(rings, points);
                points.clear();
            } else {
                points.add(new Coordinate(c[0], c[1]));
            }
        }
        // Picks up a last ring that the path left without a close.
        addRing(rings, points);

        // Starts from an empty polygon and folds each ring in by symmetric difference. A ring
        // inside another cuts a hole, and a ring inside that hole adds an island.
        Geometry region = m_factory.createPolygon();
        for (LinearRing ring : rings) {
            // OverlayNGRobust falls back to snapping when the plain overlay fails on
            // floating-point robustness errors.
            region = OverlayNGRobust.overlay(region, m_factory.createPolygon(ring), OverlayNG.SYMDIFFERENCE);
        }
        List<org.locationtech.jts.geom.Polygon> result = new ArrayList<>();
        // Keeps only the polygons of the result. Lines or points that the overlay may leave are
        // dropped.
        PolygonExtracter.getPolygons(region, result);
        return result;
    }

    private void addRing(List<LinearRing> rings, List<Coordinate> points) {
        List<Coordinate> ring = new ArrayList<>(points);
        // Closes the ring by repeating its first point when the path did not already end on it.
        if (!ring.isEmpty() && !ring.get(0).equals2D(ring.get(ring.size() - 1))) {
            ring.add(new Coordinate(ring.get(0)));
        }
        // A JTS ring needs at least four points, three corners plus the closing point. Shorter
        // lists, such as a lone move, are skipped.
        if (ring.size() >= 4) {
            rings.add(m_factory.createLinearRing(ring.toArray(new Coordinate[0])));
        }
    }
}
