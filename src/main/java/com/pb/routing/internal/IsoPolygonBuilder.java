/*
 * Turns the arcs reached within a cost budget into a multipolygon. setup converts each arc's
 * vertices from degrees to meters with one scale fixed at the definition's location, and sizes an
 * IsoGraphic to hold every arc plus its start radius. drawIso then iterates the arcs again and
 * paints each one as a band that narrows from the budget left at its start to the budget left at
 * its end. The painted area is converted back to degrees, simplified, optionally stripped of holes
 * and islands, and split into polygons. Both passes skip arcs costing more than the budget.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.geometry.IMultiPolygon;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.MultiPolygon;
import com.mapinfo.midev.geometry.impl.Polygon;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.RoadType;
import com.pb.routing.common.util.IsoUtils;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.engine.IsoArcIterator;
import com.pb.routing.internal.engine.IsoResponse;
import com.pb.routing.internal.engine.debug.DebugUtil;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.preferences.IsoPreferences;
import com.pb.routing.internal.response.iso.IsoDefinition;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.util.List;

final class IsoPolygonBuilder {

    /**
     * Pure scales between degrees and approximate meters, rebuilt for each request in
     * setupTransforms.
     */
    private AffineTransform m_toMeters;    //built on definition
    private AffineTransform m_fromMeters;  //built on definition
    /**
     * Per-request inputs are kept in fields so that setup, drawIso and the inner Radii class can
     * read them; each createPolygon call overwrites them.
     */
    private IsoResponse m_iso;
    private IsoGraphic m_graphic;
    private IsoPreferences m_preferences;
    private IsoDefinition m_definition;
    private int m_cost;

    private HistoricSpeedBucket m_historicSpeedbucket;

    
    public IsoPolygonBuilder() {
    }
    
    /**
     * Construct the polygon builder with a HistoricSpeedBucket.
     * 
     * @param historicSpeedBucket the speed bucket to keep
     */
    public IsoPolygonBuilder(HistoricSpeedBucket historicSpeedBucket) {
        m_historicSpeedbucket = historicSpeedBucket;
    }
    
    
    /*
     - builds the iso polygon covering everything reachable within the given cost
     */
    public IMultiPolygon createPolygon(
        IsoResponse iso, IsoDefinition definition, IsoPreferences preferences,
        SpatialInfo spatialInfo, int cost) throws RoutingException {
        // setup must run before drawIso, because it builds m_toMeters, m_fromMeters and m_graphic.
        m_iso = iso;
        m_preferences = preferences;
        m_definition = definition;
        m_cost = cost;
        IsoUtils isoUtils = new IsoUtils(spatialInfo);
        long start = System.currentTimeMillis();
        setup();
        Area area = drawIso();
        // When debug timing is on, drawing time is added to the polygonization total; the hole and
        // island removal below adds to the same total.
        if (DebugUtil.getRecordDebugTimes()) {
            DebugUtil.setLatestPolygonizationTime(
                DebugUtil.getLatestPolygonizationTime() +
                System.currentTimeMillis() - start);
        }
        // An empty painted area, for example when every start radius was zero, is reported with
        // the same code 7000 as an empty response.
        if (area.isEmpty()) {
            throw new RoutingException(7000, null);
        }
        start = System.currentTimeMillis();
        area = isoUtils.simplifyArea(
            area, m_preferences.getSimplificationFactor());
        if (DebugUtil.getRecordDebugTimes()) {
            DebugUtil.setLatestSimplificationTime(
                DebugUtil.getLatestSimplificationTime() +
                System.currentTimeMillis() - start);
        }
        start = System.currentTimeMillis();
        if (!preferences.getReturnHoles()) {
            area = isoUtils.removeHoles(area);
        }
        if (!preferences.getReturnIslands()) {
            area = isoUtils.removeIslands(area);
        }
        if (DebugUtil.getRecordDebugTimes()) {
            DebugUtil.setLatestPolygonizationTime(
                System.currentTimeMillis() - start +
                DebugUtil.getLatestPolygonizationTime());
        }
        List<Polygon> polygons = isoUtils.buildPolygons(area);
        return new MultiPolygon(spatialInfo, polygons);
    }

    private Area drawIso() throws RoutingException {
        IsoArcIterator isoItr = m_iso.iterator();
        while (isoItr.hasNext()) {
            isoItr.next();
            // This filter must match the one in setup. An arc drawn here but not measured there
            // could fall outside the bitmap bounds, and drawIsoLine would throw.
            if (isoItr.getCostToReach() > m_cost) {
                continue;
            }
            Radii radii = new Radii(isoItr);
            double startRadius = radii.getStartRadius();
            double endRadius = radii.getEndRadius();
            double[] coordsInMeters = getCoordsInMeters(isoItr);
            // getCoordsInMeters returns a fresh array each time, which matters because drawIsoLine
            // overwrites it with pixel coordinates.
            m_graphic.drawIsoLine(coordsInMeters, startRadius, endRadius);
        }
        Area area = m_graphic.getArea();
        // The graphic returns meters, and m_fromMeters scales them back to degrees.
        area.transform(m_fromMeters);
        return area;
    }

    private void setup() throws RoutingException {
        IsoArcIterator isoItr = m_iso.iterator();
        // A response with no arcs is reported as RoutingException 7000.
        if (!isoItr.hasNext()) {
            throw new RoutingException(7000, null);
        }
        setupTransforms(m_definition.getLongitude(), m_definition.getLatitude());
        // The bounds start at the infinities, so the first vertex sets them. Each vertex is
        // widened by its arc's start radius, the largest circle drawn for that arc.
        double minx = Double.POSITIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY;
        double maxx = Double.NEGATIVE_INFINITY;
        double maxy = Double.NEGATIVE_INFINITY;
        while (isoItr.hasNext()) {
            isoItr.next();
            if (isoItr.getCostToReach() > m_cost) {
                continue;
            }
            double startRadius = new Radii(isoItr).getStartRadius();
            double[] coordsInMeters = getCoordsInMeters(isoItr);
            for (int i = 0; i < coordsInMeters.length; i += 2) {
                minx = Math.min(minx, coordsInMeters[i] - startRadius);
                maxx = Math.max(maxx, coordsInMeters[i] + startRadius);
                miny = Math.min(miny, coordsInMeters[i + 1] - startRadius);
                maxy = Math.max(maxy, coordsInMeters[i + 1] + startRadius);
            }
        }
        m_graphic = new IsoGraphic(minx, miny, maxx, maxy);
    }

    private double[] getCoordsInMeters(IsoArcIterator isoItr) {
        // Vertices are interleaved as longitude (x) and latitude (y), then scaled to meters in
        // place.
        Location[] coords = isoItr.getPolylineLocations();
        double[] coordsInMeters = new double[coords.length * 2];
        for (int i = 0; i < coords.length; i++) {
            Location coord = coords[i];
            int j = i * 2;
            coordsInMeters[j] = coord.getLongitude();
            coordsInMeters[j + 1] = coord.getLatitude();
        }
        m_toMeters.transform(coordsInMeters, 0, coordsInMeters, 0, coords.length);
        return coordsInMeters;
    }

    private void setupTransforms(double longitude, double latitude) {
        //determine stretch factors (meters per degree)
        double longitudeConversion = Coord.distanceInMeters(
            longitude, latitude, longitude + 1, latitude);
        // Meters per degree is measured only at the definition's point and used as one constant
        // scale for the whole region.
        double latitudeConversion = Coord.distanceInMeters(
            longitude, latitude, longitude, latitude + 1);
        m_toMeters = new AffineTransform();
        m_toMeters.scale(longitudeConversion, latitudeConversion);
        try {
            m_fromMeters = m_toMeters.createInverse();
        }
        catch (NoninvertibleTransformException e) {
            //nothing to catch, transform scale is valid
        }
    }

    //start and end radii of the off-road spread around an arc, capped at the
    //maximum off-road distance
    class Radii {
        /**
         * Both radii stay 0 when the arc costs more than the budget, because the constructor
         * returns early.
         */
        double m_startRadius;
        double m_endRadius;

        public Radii(IsoArcIterator isoItr) throws RoutingException {
            double costToReach = isoItr.getCostToReach();
            if (costToReach > m_cost) {
                return;
            }
            byte isoArcRoadType = isoItr.getType();
            RoadType roadType;
            try {
                roadType = RoadType.getRoadType(isoArcRoadType);
            }
            catch (IllegalArgumentException e) {
                // An unknown road type byte is reported as RoutingException 6005 carrying that
                // byte.
                throw new RoutingException(
                    6005, new Object[] {new Byte(isoArcRoadType)});
            }
            double propagationFactor;
            // Iso type 0 treats cost as travel time, so ambient speed in m/s times the time left
            // gives meters. Other types apply the preference's propagation factor to the remaining
            // cost.
            if (m_definition.getIsoType() == 0) {
                propagationFactor = m_preferences.getAmbientSpeed(roadType).getValue(VelocityUnit.MTPS);
            }
            else {
                propagationFactor = m_preferences.getPropagationFactor(roadType);
            }
            double maxOffRoadDistance = m_preferences.getMaxOffRoadDistance().getValue(LinearUnit.METER);
            // The start radius spends the budget left at the arc's start. Example: a budget of 600
            // reached at 540 with speed 2 m/s gives 120 m, which a 100 m maximum off-road distance
            // caps to 100.
            double startRadius = (m_cost - costToReach) * propagationFactor;
            m_startRadius = Math.min(startRadius, maxOffRoadDistance);
            double arcSpeed = isoItr.getSpeedValue(VelocityUnit.MTPS);

            // Adding the arc's own cost gives the cost at its far end: a 300 m arc at 10 m/s adds
            // 30, making 570 and an end radius of 60 m.
            if (m_definition.getIsoType() == 0) {
                costToReach += (isoItr.getDistanceValue(LinearUnit.METER) / arcSpeed);
            } else {
                costToReach += (isoItr.getDistanceValue(LinearUnit.METER));
            }
            
            // This can be negative when the arc overruns the budget. Drawing then stops partway
            // along the arc once the shrinking radius truncates to zero.
            double endRadius = (m_cost - costToReach) * propagationFactor;
            m_endRadius = Math.min(endRadius, maxOffRoadDistance);
        }

        public double getStartRadius() {
            return m_startRadius;
        }

        public double getEndRadius() {
            return m_endRadius;
        }
    }
}
