/*
 * Checks matrix route requests: that their cells agree with single routes on the shared grid, that
 * a point off the data gives only its own cells an error, and that optimising by distance and by
 * time each pick their own path. The shared instance is started with kilometre and minute units,
 * so every cell is read in those units. Live threads are recorded before the instance starts and
 * compared after it is destroyed, so any thread left running by the matrix work fails the class.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.impl.DirectPositionArray;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.RoadType;
import com.pb.routing.internal.request.MatrixRouteRequest;
import com.pb.routing.internal.request.RouteRequest;
import com.pb.routing.internal.response.RouteResult;
import com.pb.routing.internal.response.matrix.MatrixRouteResponse;
import com.pb.routing.internal.response.matrix.RouteCost;
import com.pb.routing.testdata.TestNetwork;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MatrixRouteRequestTest {

    @TempDir
    static File s_dir;

    static RJSInstance s_instance;

    /**
     * Threads alive before the shared instance starts; stillAlive returns any thread outside this
     * set that is still running.
     */
    static Set<Thread> s_threads;

    @BeforeAll
    static void start() throws Exception {
        s_threads = TestNetwork.threads();
        s_instance = TestNetwork.startOnGrid(s_dir, "distanceUnit", "kilometer", "timeUnit", "minute");
    }

    @AfterAll
    static void stop() throws Exception {
        s_instance.destroy();
        // The matrix pools end with the instances that ran them.
        assertEquals(Collections.emptyList(), TestNetwork.stillAlive(s_threads));
    }

    /**
     * Copies the points, in order, into the position array the request takes; that order sets the
     * row or column of each cell.
     */
    static DirectPositionArray points(DirectPosition... points) {
        DirectPositionArray result = new DirectPositionArray();
        for (DirectPosition p : points) {
            result.add(p);
        }
        return result;
    }

    @Test
    void cellsAgreeWithSingleRoutes() throws Exception {
        DirectPosition[] starts = {new DirectPosition(10.001, 50.0), new DirectPosition(10.0, 50.003)};
        DirectPosition[] ends = {new DirectPosition(10.004, 50.003), new DirectPosition(10.003, 50.004), new DirectPosition(10.002, 50.001)};
        // Two starts and three ends give a 2 by 3 cost array, with one row per start.
        MatrixRouteResponse response = s_instance.processMatrixRouteRequest(new MatrixRouteRequest(points(starts), points(ends)));
        RouteCost[][] costs = response.getRouteCosts();
        assertEquals(2, costs.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(3, costs[i].length);
            for (int j = 0; j < 3; j++) {
                RouteResult route = s_instance.processRouteRequest(new RouteRequest(starts[i], ends[j]));
                assertEquals(LinearUnit.KILOMETER, costs[i][j].getDistance().getUnit());
                assertEquals(TimeUnit.MINUTE, costs[i][j].getTime().getUnit());
                // The tolerances are 0.002 km (2 m) and 0.05 min (3 s).
                assertEquals(route.getDistance().getValue(), costs[i][j].getDistance().getValue(), 0.002);
                assertEquals(route.getTime().getValue(), costs[i][j].getTime().getValue(), 0.05);
                // At 10 m/s, with no second lost on any arc.
                assertEquals(costs[i][j].getDistance().getValue() * 1000 / 10 / 60, costs[i][j].getTime().getValue(), 0.002);
            }
        }
        // Every cell was routed, so no warning is given.
        assertTrue(response.getWarnings().isEmpty());
    }

    @Test
    void pointOutsideTheDataGivesItsCellsAnError() throws Exception {
        MatrixRouteResponse response = s_instance.processMatrixRouteRequest(new MatrixRouteRequest(
                points(new DirectPosition(10.001, 50.0), new DirectPosition(30.0, 10.0)),
                points(new DirectPosition(10.004, 50.003))));
        RouteCost[][] costs = response.getRouteCosts();
        // Code 0 marks a routed cell; 0.548 km is half a block east (71.7 m), one more block
        // (143.3 m) and one and a half blocks north (333.6 m).
        assertEquals(0, costs[0][0].getCode());
        assertEquals(0.548, costs[0][0].getDistance().getValue(), 0.005);
        // The start off the data fails only its own row: its cell carries 5008 and no distance,
        // and the failure is reported once more as a single warning.
        assertEquals(5008, costs[1][0].getCode());
        assertNull(costs[1][0].getDistance());
        assertEquals(1, response.getWarnings().size());
        assertEquals(5008, response.getWarnings().get(0).getCode());
    }

    @Test
    void distanceAndTimeEachGiveTheirOwnShortest(@TempDir File dir) throws Exception {
        // A short slow street and a long fast detour between the same two points.
        List<TestNetwork.Street> streets = Arrays.asList(
                TestNetwork.street("Slow", RoadType.NORMAL_ROAD, 10, false, 10.0, 50.0, 10.01, 50.0),
                TestNetwork.street("Fast", RoadType.NORMAL_ROAD, 100, false, 10.0, 50.0, 10.0, 50.002),
                TestNetwork.street("Fast", RoadType.NORMAL_ROAD, 100, false, 10.0, 50.002, 10.01, 50.002),
                TestNetwork.street("Fast", RoadType.NORMAL_ROAD, 100, false, 10.01, 50.002, 10.01, 50.0));
        RJSInstance instance = TestNetwork.start(dir, streets);
        try {
            MatrixRouteRequest byTime = new MatrixRouteRequest(points(new DirectPosition(10.0, 50.0)), points(new DirectPosition(10.01, 50.0)));
            MatrixRouteRequest byDistance = new MatrixRouteRequest(points(new DirectPosition(10.0, 50.0)), points(new DirectPosition(10.01, 50.0)));
            // Optimise-by 0 selects distance here; byTime keeps the default preferences, which
            // this test expects to minimise time.
            byDistance.getPreferences().setOptimizeBy((short) 0);
            RouteCost fast = instance.processMatrixRouteRequest(byTime).getRouteCosts()[0][0];
            RouteCost shortest = instance.processMatrixRouteRequest(byDistance).getRouteCosts()[0][0];
            // The direct street is about 716 m long, so at 10 km/h it takes about 258 s.
            double slowMetres = streets.get(0).length();
            assertEquals(slowMetres, shortest.getDistance().getValue(LinearUnit.METER), 2.0);
            assertEquals(slowMetres / (10 / 3.6), shortest.getTime().getValue(TimeUnit.SECOND), 3.0);
            // The detour is about 222 + 716 + 222 m, some 1160 m, but at 100 km/h it takes about
            // 42 s, less than half the slow street's time.
            assertTrue(fast.getDistance().getValue(LinearUnit.METER) > slowMetres + 400);
            assertTrue(fast.getTime().getValue(TimeUnit.SECOND) < shortest.getTime().getValue(TimeUnit.SECOND) / 2);
        } finally {
            instance.destroy();
        }
    }
}
