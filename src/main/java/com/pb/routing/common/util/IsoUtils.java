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
import org.locationtech.jts.geom.prep.PreparedGeometry;
import org.locationtech.jts.geom.prep.PreparedGeometryFactory;
import org.locationtech.jts.geom.util.GeometryFixer;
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
        if (factor <= 0 || area.isEmpty()) {
            return area;
        }
        Rectangle2D bounds = area.getBounds2D();
        double tolerance = factor * 0.01 * Math.min(bounds.getWidth(), bounds.getHeight());
        return toArea(TopologyPreservingSimplifier.simplify(toGeometry(area), tolerance));
    }

    /**
     * @param area an area
     * @return the area with its holes filled
     */
    public Area removeHoles(Area area) {
        List<org.locationtech.jts.geom.Polygon> shells = new ArrayList<>();
        for (org.locationtech.jts.geom.Polygon p : polygons(area)) {
            shells.add(m_factory.createPolygon(p.getExteriorRing().getCoordinates()));
        }
        return toArea(m_factory.buildGeometry(shells));
    }

    /**
     * @param area an area
     * @return the largest polygon of the area, without the polygons apart from it
     */
    public Area removeIslands(Area area) {
        org.locationtech.jts.geom.Polygon largest = null;
        for (org.locationtech.jts.geom.Polygon p : polygons(area)) {
            if (largest == null || p.getArea() > largest.getArea()) {
                largest = p;
            }
        }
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
        return new MultiPolygon(polygon.getSpatialInfo(), GeometryFixer.fix(polygon.getGeometry()));
    }

    private Geometry toGeometry(Area area) {
        return m_factory.createMultiPolygon(polygons(area).toArray(new org.locationtech.jts.geom.Polygon[0]));
    }

    private static Area toArea(Geometry geometry) {
        return new Area(new ShapeWriter().toShape(geometry));
    }

    /**
     * Reads the rings of an area and nests them: a ring inside an even number of other rings is
     * an outer ring, one inside an odd number is a hole of the smallest outer ring around it.
     */
    private List<org.locationtech.jts.geom.Polygon> polygons(Area area) {
        List<LinearRing> rings = new ArrayList<>();
        List<Coordinate> points = new ArrayList<>();
        double[] c = new double[6];
        for (PathIterator it = area.getPathIterator(null, 0.0); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                addRing(rings, points);
                points.clear();
            }
            if (type == PathIterator.SEG_CLOSE) {
                addRing(rings, points);
                points.clear();
            } else {
                points.add(new Coordinate(c[0], c[1]));
            }
        }
        addRing(rings, points);

        int n = rings.size();
        List<PreparedGeometry> filled = new ArrayList<>(n);
        for (LinearRing ring : rings) {
            filled.add(PreparedGeometryFactory.prepare(m_factory.createPolygon(ring)));
        }
        int[] depth = new int[n];
        int[] parent = new int[n];
        for (int i = 0; i < n; i++) {
            parent[i] = -1;
            for (int j = 0; j < n; j++) {
                if (i != j && filled.get(j).covers(rings.get(i))
                        && filled.get(j).getGeometry().getArea() > filled.get(i).getGeometry().getArea()) {
                    depth[i]++;
                    if (parent[i] < 0 || filled.get(j).getGeometry().getArea() < filled.get(parent[i]).getGeometry().getArea()) {
                        parent[i] = j;
                    }
                }
            }
        }
        List<org.locationtech.jts.geom.Polygon> result = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            if (depth[i] % 2 == 0) {
                List<LinearRing> holes = new ArrayList<>();
                for (int j = 0; j < n; j++) {
                    if (depth[j] % 2 == 1 && parent[j] == i) {
                        holes.add(rings.get(j));
                    }
                }
                result.add(m_factory.createPolygon(rings.get(i), holes.toArray(new LinearRing[0])));
            }
        }
        return result;
    }

    private void addRing(List<LinearRing> rings, List<Coordinate> points) {
        List<Coordinate> ring = new ArrayList<>(points);
        if (!ring.isEmpty() && !ring.get(0).equals2D(ring.get(ring.size() - 1))) {
            ring.add(new Coordinate(ring.get(0)));
        }
        if (ring.size() >= 4) {
            rings.add(m_factory.createLinearRing(ring.toArray(new Coordinate[0])));
        }
    }
}
