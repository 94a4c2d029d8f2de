/*
 * Routes on the generated grid directly through the Engine and RouteQueryImpl, bypassing the
 * instance layer. A single Engine is built once on a class-wide temporary directory and shut down
 * after all the tests. route() builds a query with a fixed timeout and no historic speeds, and
 * names() reduces a path to the sequence of street names it follows. The tests check a mid-block
 * route's names, distance and time, the detour forced by one-way Avenue 1, and the error for a
 * point outside the data.
 */
package com.pb.routing.internal.engine;

import com.pb.routing.common.ProcessingOptions;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.LocationImpl;
import com.pb.routing.internal.engine.util.Path;
import com.pb.routing.testdata.TestNetwork;

import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EngineRouteTest {

    /**
     * Static so that the single shared Engine can read the grid written once before all tests.
     */
    @TempDir
    static File s_dir;

    static Engine s_engine;

    @BeforeAll
    static void start() throws Exception {
        TestNetwork.write(s_dir, TestNetwork.grid());
        s_engine = new Engine(new File[] {s_dir}, Arrays.asList(new ThreadDefinition(28), new ThreadDefinition(3)),
                new ProcessingOptions(false, false), null);
    }

    @AfterAll
    static void stop() {
        s_engine.shutdown();
    }

    static Path route(double lon1, double lat1, double lon2, double lat2) throws Exception {
        RouteQueryImpl query = new RouteQueryImpl(new LocationImpl(lon1, lat1, (short) 0),
                new LocationImpl(lon2, lat2, (short) 0), (byte) 1);
        query.setTimeout(30000);
        query.setHistoricSpeedBucket(HistoricSpeedBucket.NONE);
        return s_engine.calculate(query).getPath();
    }

    static List<String> names(Path path) {
        List<String> result = new ArrayList<>();
        for (Arc arc : path.getArcs()) {
            // Arcs without a street name give an empty string, which is skipped.
            String name = arc.getStreetNames().length == 0 ? "" : arc.getStreetNames()[0];
            // Consecutive arcs with the same name are merged, so a street cut into several blocks
            // appears once in order.
            if (!name.isEmpty() && (result.isEmpty() || !result.get(result.size() - 1).equals(name))) {
                result.add(name);
            }
        }
        return result;
    }

    @Test
    void routesBetweenMidBlockPoints() throws Exception {
        // From the middle of Street 0's first block east, then north up Avenue 2 to the middle
        // of its second block.
        Path path = route(10.001, 50.0, 10.004, 50.003);
        assertEquals(Arrays.asList("Street 0", "Avenue 2"), names(path));
        double metres = path.getPathCost().getDistance().getValue(LinearUnit.METER);
        // half a block (about 72 m), a block (143 m) east, a block (222 m) and half a block north
        double expected = 0.5 * 143.3 + 143.3 + 222.4 + 0.5 * 222.4;
        assertEquals(expected, metres, 5.0);
        // 10 m/s on every street
        assertEquals(expected / 10.0, path.getPathCost().getTime().getValue(TimeUnit.SECOND), 3.0);
    }

    @Test
    void goesRoundAOneWayStreet() throws Exception {
        // Avenue 1 is one-way north: going south along it the route must take another avenue.
        Path south = route(10.002, 50.003, 10.002, 50.001);
        List<String> names = names(south);
        assertEquals("Avenue 1", names.get(0));
        assertEquals("Avenue 1", names.get(names.size() - 1));
        assertEquals(true, names.contains("Avenue 0") || names.contains("Avenue 2"));
        Path north = route(10.002, 50.001, 10.002, 50.003);
        assertEquals(Arrays.asList("Avenue 1"), names(north));
        // South must go north to Street 2 (111 m), across to an outer avenue (143 m), down it (445
        // m), back along Street 0 (143 m), and up Avenue 1 (111 m), about 954 m, against 222 m
        // going north.
        assertEquals(true, south.getPathCost().getDistance().getValue(LinearUnit.METER)
                > 2 * north.getPathCost().getDistance().getValue(LinearUnit.METER));
    }

    @Test
    void pointFarFromAnyStreetFails() {
        // Longitude 20, latitude 10 is far from the grid around 10, 50.
        InvalidInputException e = assertThrows(InvalidInputException.class, () -> route(20.0, 10.0, 10.001, 50.0));
        assertEquals(51004, e.getCode());
        assertTrue(e.getMessage().endsWith("is outside the data."));
    }
}
