/*
 * Checks iso requests on the shared grid network: drive-time and drive-distance polygons around
 * one grid node, sets of reachable nodes, a polygon whose hole appears only on request, and the
 * error for a point off the data. One instance is started on the grid before all tests and
 * destroyed after them. iso wraps a single definition in a request, sets its result type and
 * returns the results. contains tests a lon/lat point against a polygon result, so it suits only
 * results asked for with type 0.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.RoadType;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.request.IsoRequest;
import com.pb.routing.internal.response.iso.IsoDefinition;
import com.pb.routing.internal.response.iso.IsoNodeResult;
import com.pb.routing.internal.response.iso.IsoPolygonResult;
import com.pb.routing.internal.response.iso.IsoResult;
import com.pb.routing.testdata.TestNetwork;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class IsoRequestTest {

    /**
     * JUnit creates this directory before start runs; the grid data set is written into it and the
     * shared instance reads it from there.
     */
    @TempDir
    static File s_dir;

    static RJSInstance s_instance;

    static final DirectPosition CENTRE = new DirectPosition(10.002, 50.002);
    static final GeometryFactory FACTORY = new GeometryFactory();

    @BeforeAll
    static void start() throws Exception {
        s_instance = TestNetwork.startOnGrid(s_dir);
    }

    @AfterAll
    static void stop() {
        s_instance.destroy();
    }

    static IsoResult[] iso(IsoDefinition definition, int resultType) throws RoutingException {
        IsoRequest request = new IsoRequest(new IsoDefinition[] {definition});
        // The result type picks the shape of each result: these tests read type 0 as
        // IsoPolygonResult and types 1 and 2 as IsoNodeResult.
        request.getPreferences().setResultType(resultType);
        return s_instance.processIsoRequest(request).getIsoResults();
    }

    static boolean contains(IsoResult result, double lon, double lat) {
        // The cast throws ClassCastException for a node result, so callers pass only results from
        // type 0 requests.
        Geometry polygon = ((IsoPolygonResult) result).getPolygon().getGeometry();
        return polygon.contains(FACTORY.createPoint(new Coordinate(lon, lat)));
    }

    @Test
    void driveTimePolygons() throws Exception {
        // Blocks take 14.3 s east-west and 22.2 s north-south at 10 m/s; Avenue 1 is one-way north.
        IsoResult[] results = iso(new IsoDefinition(CENTRE, new int[] {40, 20}, TimeUnit.SECOND), 0);
        // Results follow the order of the cost array, so results[0] is the 40 s polygon and
        // results[1] the 20 s one.
        assertEquals(2, results.length);
        assertEquals("40", results[0].getTag());
        IsoResult small = results[1];
        IsoResult large = results[0];
        // The small polygon is shrunk by 1e-6 degrees first, so edges it shares with the large one
        // cannot make covers fail.
        assertTrue(((IsoPolygonResult) large).getPolygon().getGeometry()
                .covers(((IsoPolygonResult) small).getPolygon().getGeometry().buffer(-1e-6)));
        assertTrue(contains(small, 10.002, 50.002));
        // The east and west neighbours are one 14.3 s block away, inside 20 s.
        assertTrue(contains(small, 10.004, 50.002));
        assertTrue(contains(small, 10.0, 50.002));
        // The south-west corner needs 14.3 s west plus 22.2 s south, 36.5 s in all, so it is
        // outside the 20 s polygon but inside the 40 s one.
        assertFalse(contains(small, 10.0, 50.0));
        assertTrue(contains(large, 10.0, 50.0));
        // One block north takes 22.2 s, past 20 s but within 40 s.
        assertTrue(contains(large, 10.002, 50.004));
        assertFalse(contains(large, 10.002, 49.998));
    }

    @Test
    void driveDistancePolygon() throws Exception {
        // 300 m reaches one block east (143.3 m) and one block north (222.4 m), but not the
        // diagonal corner, which needs 143.3 + 222.4 = 365.7 m.
        IsoResult[] results = iso(new IsoDefinition(CENTRE, new int[] {300}, LinearUnit.METER), 0);
        assertTrue(contains(results[0], 10.004, 50.002));
        assertTrue(contains(results[0], 10.002, 50.004));
        assertFalse(contains(results[0], 10.004, 50.004));
    }

    @Test
    void nodeResults() throws Exception {
        // Within 20 s only the start and its east and west neighbours, each 14.3 s away, are
        // reached; the node to the north, 22.2 s away, is left out.
        IsoResult[] reachable = iso(new IsoDefinition(CENTRE, new int[] {20}, TimeUnit.SECOND), 2);
        Set<Coordinate> nodes = new HashSet<>(Arrays.asList(((IsoNodeResult) reachable[0]).getNodes().getGeometry().getCoordinates()));
        assertEquals(new HashSet<>(Arrays.asList(new Coordinate(10.002, 50.002), new Coordinate(10.004, 50.002),
                new Coordinate(10.0, 50.002))), nodes);

        // With result type 1 each cost gives one result, and the first coordinate of the second
        // result is the centre node itself.
        IsoResult[] start = iso(new IsoDefinition(CENTRE, new int[] {20, 40}, TimeUnit.SECOND), 1);
        assertEquals(2, start.length);
        assertEquals(new Coordinate(10.002, 50.002), ((IsoNodeResult) start[1]).getNodes().getGeometry().getCoordinate());
    }

    /**
     * The 5 minute limit (300 s) covers the far corner, reached at 286 s, so the polygon wraps the
     * whole loop; the middle of the square, (10.01, 50.0065), lies away from every street and is
     * inside the polygon only when holes are not returned.
     */
    @Test
    void loopPolygonCoversTheFarCornerAndHasItsHoleOnlyWhenAsked(@TempDir File dir) throws Exception {
        // A square loop about 1.4 km a side: its top corners are reached in 144 s and 286 s.
        RJSInstance instance = TestNetwork.start(dir, Arrays.asList(
                TestNetwork.street("South", RoadType.NORMAL_ROAD, 36, false, 10.0, 50.0, 10.02, 50.0),
                TestNetwork.street("East", RoadType.NORMAL_ROAD, 36, false, 10.02, 50.0, 10.02, 50.013),
                TestNetwork.street("North", RoadType.NORMAL_ROAD, 36, false, 10.02, 50.013, 10.0, 50.013),
                TestNetwork.street("West", RoadType.NORMAL_ROAD, 36, false, 10.0, 50.013, 10.0, 50.0)));
        try {
            for (boolean holes : new boolean[] {false, true}) {
                IsoRequest request = new IsoRequest(new IsoDefinition[] {
                    new IsoDefinition(new DirectPosition(10.0, 50.0), new int[] {5}, TimeUnit.MINUTE)});
                request.getPreferences().setResultType(0);
                // Simplification is set to 0 in both passes, so the two polygons differ only in
                // the holes setting.
                request.getPreferences().setSimplificationFactor(0);
                request.getPreferences().setReturnHoles(holes);
                IsoResult result = instance.processIsoRequest(request).getIsoResults()[0];
                assertTrue(contains(result, 10.02, 50.013));
                // The middle of the north side is about 1445 + 716 m from the start by way of the
                // west side, some 216 s at 10 m/s.
                assertTrue(contains(result, 10.01, 50.013));
                assertEquals(!holes, contains(result, 10.01, 50.0065));
            }
        } finally {
            // The instance is destroyed in finally, so a failed assertion does not leave this
            // second instance running.
            instance.destroy();
        }
    }

    @Test
    void pointOutsideTheDataFails() {
        RoutingException e = assertThrows(RoutingException.class,
                () -> iso(new IsoDefinition(new DirectPosition(30.0, 10.0), new int[] {20}, TimeUnit.SECOND), 0));
        // 5008 is the code for a start point off the data; the route and matrix tests expect the
        // same code for such points.
        assertEquals(5008, e.getCode());
    }
}
