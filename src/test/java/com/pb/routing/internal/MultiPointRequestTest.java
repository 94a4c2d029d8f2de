/*
 * Checks multi-point routes on the shared grid: that optimising the intermediate points shortens
 * the route and that its sections add up, that the given order is kept without optimisation, that
 * stop durations add to the time, that fallback moves a start on isolated local lanes onto the
 * major roads, and that an equal start and end give a one-point route. START and END are opposite
 * corners of the square of nodes from 10.0/50.0 to 10.004/50.004; SE, NW and MIDDLE are its other
 * two corners and its centre.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.RoadType;
import com.pb.routing.common.Time;
import com.pb.routing.internal.request.MultiPointRequest;
import com.pb.routing.internal.response.MultiPointResult;
import com.pb.routing.internal.route.IntermediatePoint;
import com.pb.routing.internal.route.RouteSection;
import com.pb.routing.testdata.TestNetwork;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MultiPointRequestTest {

    @TempDir
    static File s_dir;

    static RJSInstance s_instance;

    static final DirectPosition START = new DirectPosition(10.0, 50.0);
    static final DirectPosition END = new DirectPosition(10.004, 50.004);
    static final DirectPosition SE = new DirectPosition(10.004, 50.0);
    static final DirectPosition NW = new DirectPosition(10.0, 50.004);
    static final DirectPosition MIDDLE = new DirectPosition(10.002, 50.002);

    @BeforeAll
    static void start() throws Exception {
        s_instance = TestNetwork.startOnGrid(s_dir);
    }

    @AfterAll
    static void stop() {
        s_instance.destroy();
    }

    /** South-east corner, north-west corner, then the middle: a poor order. */
    static MultiPointResult route(boolean optimize, Time stop) throws Exception {
        // All three points get the same stop duration; optimize decides whether they may be
        // reordered, while start and end stay fixed.
        MultiPointRequest request = new MultiPointRequest(START, END, new IntermediatePoint[] {
            new IntermediatePoint(SE, stop), new IntermediatePoint(NW, stop), new IntermediatePoint(MIDDLE, stop)});
        request.getMultiPointPrefs().setOptimizeIntermediatePoints(optimize);
        return s_instance.processMultiPointRequest(request);
    }

    static double metres(MultiPointResult result) {
        return result.getDistance().getValue(LinearUnit.METER);
    }

    @Test
    void optimisedOrderIsShorterAndSectionsAddUp() throws Exception {
        MultiPointResult result = route(true, new Time(0, TimeUnit.SECOND));
        IntermediatePoint[] points = result.getIntermediatePoints();
        assertEquals(3, points.length);
        // The middle point lies between the two corners.
        assertEquals(MIDDLE, points[1].getRoutePoint());
        // The optimised route must come out more than 400 m shorter than the given order, which
        // crosses from SE to NW before reaching the middle.
        assertTrue(metres(result) < metres(route(false, new Time(0, TimeUnit.SECOND))) - 400);

        RouteSection[] sections = result.getRouteSections();
        // Three intermediate points split the route into four sections, and the last one ends at
        // END.
        assertEquals(4, sections.length);
        double sum = 0;
        for (RouteSection section : sections) {
            sum += section.getDistance().getValue(LinearUnit.METER);
        }
        // The section distances must add up to the total within 1 m.
        assertEquals(metres(result), sum, 1.0);
        assertEquals(END, sections[3].getEndPoint());
    }

    @Test
    void withoutOptimisationTheGivenOrderIsKept() throws Exception {
        IntermediatePoint[] points = route(false, new Time(0, TimeUnit.SECOND)).getIntermediatePoints();
        assertEquals(SE, points[0].getRoutePoint());
        assertEquals(NW, points[1].getRoutePoint());
        assertEquals(MIDDLE, points[2].getRoutePoint());
    }

    @Test
    void stopDurationsAddToTheTime() throws Exception {
        double travel = route(false, new Time(0, TimeUnit.SECOND)).getTime().getValue(TimeUnit.SECOND);
        double withStops = route(false, new Time(2, TimeUnit.MINUTE)).getTime().getValue(TimeUnit.SECOND);
        // Three stops of 2 minutes each add 3 × 120 = 360 s to the travel time.
        assertEquals(travel + 3 * 120, withStops, 0.5);
    }

    @Test
    void withFallbackAStartOnIsolatedLocalLanesIsRoutedOnTheMajorRoads(@TempDir File dir) throws Exception {
        List<TestNetwork.Street> streets = new ArrayList<>(TestNetwork.grid());
        // The two lanes are marked local and meet at (9.9999, 50.0006); the start lies beside the
        // first of them.
        streets.add(TestNetwork.street("Lane", RoadType.NORMAL_ROAD, 36, false, 9.9999, 50.0, 9.9999, 50.0006).local());
        streets.add(TestNetwork.street("Lane", RoadType.NORMAL_ROAD, 36, false, 9.9999, 50.0006, 9.9995, 50.0006).local());
        RJSInstance instance = TestNetwork.start(dir, streets, "allowFallback", "true");
        try {
            for (boolean optimize : new boolean[] {false, true}) {
                MultiPointRequest request = new MultiPointRequest(new DirectPosition(9.99992, 50.0003), END,
                        new IntermediatePoint[] {new IntermediatePoint(SE, new Time(0, TimeUnit.SECOND))});
                request.getMultiPointPrefs().setOptimizeIntermediatePoints(optimize);
                // 33.4 m is the 0.0003° of latitude between the start and Street 0, followed by
                // two blocks east to SE and two blocks north to END; with one intermediate point
                // both passes must give this length.
                assertEquals(2 * 143.3 + 2 * 222.4 + 33.4, metres(instance.processMultiPointRequest(request)), 10.0);
            }
        } finally {
            instance.destroy();
        }
    }

    @Test
    void startEqualToEndWithoutIntermediatePointsIsAOnePointRoute() throws Exception {
        // An equal start and end with no intermediate points give a zero-length route with one
        // section.
        MultiPointResult same = s_instance.processMultiPointRequest(new MultiPointRequest(START, START, new IntermediatePoint[0]));
        assertEquals(0.0, metres(same));
        assertEquals(1, same.getRouteSections().length);

        MultiPointResult differing = s_instance.processMultiPointRequest(new MultiPointRequest(START, SE, new IntermediatePoint[0]));
        // Two blocks east, 2 × 143.3 m, within 3 m.
        assertEquals(2 * 143.3, metres(differing), 3.0);
    }
}
