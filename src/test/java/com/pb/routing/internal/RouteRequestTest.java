/*
 * Checks single routes on the shared grid: distance, time and driving directions, the refusal
 * codes of bad start-up settings, the one-point route for an equal start and end, segment data and
 * points, and the error when no path exists. The grid data set is written into a grid
 * subdirectory, so startFailsWithTheCodeOfABadSetting can point its own instances at the same
 * data. The shared instance uses kilometre and minute units; tests that need other streets start
 * and destroy their own instance.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.RoadType;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.common.RouteSegment;
import com.pb.routing.internal.request.RouteRequest;
import com.pb.routing.internal.response.RouteResult;
import com.pb.routing.internal.route.RouteStreet;
import com.pb.routing.testdata.TestNetwork;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RouteRequestTest {

    @TempDir
    static File s_dir;

    static RJSInstance s_instance;

    @BeforeAll
    static void start() throws Exception {
        s_instance = TestNetwork.startOnGrid(new File(s_dir, "grid"), "distanceUnit", "kilometer", "timeUnit", "minute");
    }

    @AfterAll
    static void stop() {
        s_instance.destroy();
    }

    @Test
    void routeWithDirections() throws Exception {
        // East along Street 0 from mid-block, then north up Avenue 2 to mid-block.
        RouteRequest request = new RouteRequest(new DirectPosition(10.001, 50.0), new DirectPosition(10.004, 50.003));
        request.getRoutingPrefs().getDirectionsPreferences().setReturnDirections(true);
        RouteResult result = s_instance.processRouteRequest(request);

        assertEquals(LinearUnit.KILOMETER, result.getDistance().getUnit());
        // Half a block (0.0717 km) from 10.001 to 10.002, a full block to 10.004, then one and a
        // half 0.2224 km blocks north to 50.003: about 0.549 km.
        assertEquals(0.5 * 0.1433 + 0.1433 + 1.5 * 0.2224, result.getDistance().getValue(), 0.005);
        assertEquals(TimeUnit.MINUTE, result.getTime().getUnit());
        // Minutes at 10 m/s: 548.6 m takes 54.9 s, about 0.914 min.
        assertEquals(result.getDistance().getValue() * 1000 / 10 / 60, result.getTime().getValue(), 0.05);
        RouteStreet[] streets = result.getRouteStreets();
        // There is one entry per street driven: Street 0, then Avenue 2.
        assertEquals(2, streets.length);
        assertEquals("Start east on Street 0 (0.2 km, 0.3 min).", streets[0].getDrivingDirections());
        assertEquals("Turn left onto Avenue 2 and arrive at your destination (0.3 km, 0.5 min).",
                streets[1].getDrivingDirections());
        assertTrue(result.getDirectionsSummaryString().startsWith("Total distance: 0.5 km"));

        // The registry on the test class path names the default generator, which serves Chinese.
        request.getRoutingPrefs().getDirectionsPreferences().setDirectionsGeneratorName("Default");
        request.getRoutingPrefs().setUserLocale(Locale.TRADITIONAL_CHINESE);
        // Switching to the generator named "Default" and to Traditional Chinese leaves the second
        // street's text unchanged.
        assertEquals(streets[1].getDrivingDirections(),
                s_instance.processRouteRequest(request).getRouteStreets()[1].getDrivingDirections());
    }

    @Test
    void startFailsWithTheCodeOfABadSetting() throws Exception {
        // Without datasetList the start fails with a RuntimeException whose cause carries code 6.
        RuntimeException missing = assertThrows(RuntimeException.class, () -> RJSInstanceImpl.getInstance(new Properties()));
        assertEquals(6, ((RoutingException) missing.getCause()).getCode());

        Properties props = new Properties();
        props.setProperty("datasetList", new File(s_dir, "grid").getPath());
        // Each step restores the setting made bad before, so every refusal comes from the one
        // setting just made invalid: "yes" for returnDirections gives 5 and "fastest" for
        // optimizeBy gives 7.
        props.setProperty("returnDirections", "yes");
        assertEquals(5, assertThrows(RoutingException.class, () -> RJSInstanceImpl.getInstance(props)).getCode());
        props.setProperty("returnDirections", "true");
        props.setProperty("optimizeBy", "fastest");
        assertEquals(7, assertThrows(RoutingException.class, () -> RJSInstanceImpl.getInstance(props)).getCode());
        props.setProperty("optimizeBy", "time");
        props.setProperty("routeDefaultCoordSys", "EPSG:3857");
        // Threads are recorded just before the last attempt, which fails only after its engine has
        // been built.
        Set<Thread> before = TestNetwork.threads();
        // EPSG:3857 as routeDefaultCoordSys is refused with code 2219.
        assertEquals(2219, assertThrows(RoutingException.class, () -> RJSInstanceImpl.getInstance(props)).getCode());
        // The engine built before the refusal is shut down.
        assertEquals(Collections.emptyList(), TestNetwork.stillAlive(before));
    }

    @Test
    void identicalStartAndEndGiveAOnePointRouteWithoutTheEngine() throws Exception {
        // The point is far from any street, so the engine would refuse it.
        DirectPosition point = new DirectPosition(20.0, 10.0);
        RouteRequest request = new RouteRequest(point, point);
        request.getRoutingPrefs().setReturnSegmentData(true);
        RouteResult result = s_instance.processRouteRequest(request);
        // The result has zero distance and a single street entry, with no error even though the
        // point is off the data.
        assertEquals(0.0, result.getDistance().getValue());
        assertEquals(1, result.getRouteStreets().length);

        RoutingException e = assertThrows(RoutingException.class,
                () -> s_instance.processRouteRequest(new RouteRequest(point, new DirectPosition(10.001, 50.0))));
        assertEquals(5008, e.getCode());
    }

    @Test
    void segmentDataAndPointsAreReturned() throws Exception {
        // From mid-block on Street 0 the route runs half a block, a full block, then half a block
        // north up Avenue 2: three segments.
        RouteRequest request = new RouteRequest(new DirectPosition(10.001, 50.0), new DirectPosition(10.004, 50.001));
        request.getRoutingPrefs().setReturnSegmentData(true);
        // With geometry option 2 the segments carry their points, read from the last segment
        // below.
        request.getRoutingPrefs().setReturnSegmentGeometry((short) 2);
        RouteSegment[] segments = Arrays.stream(s_instance.processRouteRequest(request).getRouteStreets())
                .flatMap(s -> Arrays.stream(s.getRouteSegments())).toArray(RouteSegment[]::new);
        assertEquals(3, segments.length);
        assertEquals("Street 0", segments[0].getPrimaryName());
        assertEquals(RoadType.NORMAL_ROAD, segments[1].getRoadType());
        // The full block's id has 1 before the colon.
        assertTrue(segments[1].getSegmentId().startsWith("1:"));
        assertEquals(0.1433, segments[1].getSegmentDistance().getValue(), 0.001);
        // The second point of the last segment is the destination, with a zero third ordinate.
        assertEquals(new DirectPosition(10.004, 50.001, 0.0), segments[2].getRoutePoints().getDirectPosition(1, null));
    }

    @Test
    void noPathFailsWith6002(@TempDir File dir) throws Exception {
        // The two streets leave a gap between 10.002 and 10.004, so each point lies on a street
        // but no path joins them.
        RJSInstance instance = TestNetwork.start(dir, Arrays.asList(
                TestNetwork.street("West", RoadType.NORMAL_ROAD, 36, false, 10.0, 50.0, 10.002, 50.0),
                TestNetwork.street("East", RoadType.NORMAL_ROAD, 36, false, 10.004, 50.0, 10.006, 50.0)));
        try {
            RoutingException e = assertThrows(RoutingException.class, () -> instance.processRouteRequest(
                    new RouteRequest(new DirectPosition(10.001, 50.0), new DirectPosition(10.005, 50.0))));
            // The code is 6002, not 5008, because both points lie on streets; the message names
            // them as lon,lat.
            assertEquals(6002, e.getCode());
            assertEquals("No route could be found from (10.001,50.0) to (10.005,50.0).", e.getMessage());
        } finally {
            instance.destroy();
        }
    }
}
