/*
 * Checks an RJSInstance started on the generated test grid through its public request methods. It
 * covers segment lookup by point and by id, and exclusions that are stored, used, and read back
 * after a restart. It also covers per-request speed updates, stored road-type speeds and their
 * reset, a data set's own road-type speed reaching matrix routing, and the refusal of bad read
 * types. The static helpers build each request, and the tests only compare results. Each test
 * starts its own instance and destroys it, mostly in a finally block.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.mapinfo.midev.unit.Velocity;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.RoadType;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.common.RouteSegment;
import com.pb.routing.internal.request.MatrixRouteRequest;
import com.pb.routing.internal.request.RouteRequest;
import com.pb.routing.internal.request.RoutingDataRequest;
import com.pb.routing.internal.response.RouteResult;
import com.pb.routing.internal.update.RoadTypeSpeedPercentageUpdate;
import com.pb.routing.internal.update.RoadTypeSpeedReset;
import com.pb.routing.internal.update.RoadTypeSpeedUpdate;
import com.pb.routing.internal.update.SegmentExclude;
import com.pb.routing.internal.update.SegmentSpeedUpdate;
import com.pb.routing.internal.update.Update;
import com.pb.routing.testdata.TestNetwork;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RoutingDataAndUpdatesTest {

    /**
     * Holds both the grid data and the updates directory, so a second start() within the same test
     * finds the updates the first instance stored.
     */
    @TempDir
    File m_dir;

    /**
     * Lies mid-way along Street 0's first block; TO lies mid-way up Avenue 2's first block, so the
     * plain route runs east along the whole of Street 0's second block (10.002 to 10.004) and then
     * north.
     */
    static final DirectPosition FROM = new DirectPosition(10.001, 50.0);
    static final DirectPosition TO = new DirectPosition(10.004, 50.001);

    RJSInstance start() throws Exception {
        // The updates directory is created before the instance starts and is handed to it as the
        // routingUpdateFilePath property; startOnGrid rewrites the grid files but leaves this
        // directory alone.
        File updates = new File(m_dir, "updates");
        updates.mkdirs();
        return TestNetwork.startOnGrid(new File(m_dir, "grid"), "routingUpdateFilePath", updates.getPath());
    }

    static String segmentAt(RJSInstance instance, double lon, double lat) throws Exception {
        // Takes the first segment the lookup returns, which for a point is the nearest street.
        return instance.processRoutingDataRequest(new RoutingDataRequest(new DirectPosition(lon, lat))).getSegments()[0].getSegmentId();
    }

    static RouteResult route(RJSInstance instance, Update... transientUpdates) throws Exception {
        RouteRequest request = new RouteRequest(FROM, TO);
        // Without segment data the route's streets carry no segments, and segmentIds would find
        // nothing to compare.
        request.getRoutingPrefs().setReturnSegmentData(true);
        // With no updates passed, the varargs array is empty, giving the plain route that other
        // calls are compared against.
        request.getRoutingPrefs().getDynamicUpdatePrefs().getUpdates().setUpdates(transientUpdates);
        return instance.processRouteRequest(request);
    }

    static List<String> segmentIds(RouteResult result) {
        // Flattens each route street's segments in route order into one list of segment ids.
        return Arrays.stream(result.getRouteStreets()).flatMap(s -> Arrays.stream(s.getRouteSegments()))
                .map(RouteSegment::getSegmentId).collect(java.util.stream.Collectors.toList());
    }

    static double seconds(RouteResult result) {
        return result.getTime().getValue(TimeUnit.SECOND);
    }

    static void apply(RJSInstance instance, Update... updates) throws Exception {
        PersistentUpdatesRequest request = new PersistentUpdatesRequest();
        request.setUpdates(updates);
        instance.processPersistentUpdatesRequest(request);
    }

    static List<Update> read(RJSInstance instance, String type) throws Exception {
        PersistentUpdatesRequest request = new PersistentUpdatesRequest();
        request.setReadUpdateType(type);
        return instance.readPersistentUpdates(request);
    }

    @Test
    void routingDataAtAPointAndById() throws Exception {
        RJSInstance instance = start();
        try {
            // The point lies on Street 0's second block, whose length is 0.002 degrees of
            // longitude at latitude 50, about 143 m; the grid writes every street at 36 kph.
            RouteSegment segment = instance.processRoutingDataRequest(new RoutingDataRequest(new DirectPosition(10.003, 50.0))).getSegments()[0];
            assertEquals("Street 0", segment.getPrimaryName());
            assertEquals(143.0, segment.getSegmentDistance().getValue(LinearUnit.METER), 1.0);
            assertEquals(36.0, segment.getSpeed().getValue(VelocityUnit.KPH), 0.1);
            RouteSegment byId = instance.processRoutingDataRequest(new RoutingDataRequest(segment.getSegmentId())).getSegments()[0];
            assertEquals("Street 0", byId.getPrimaryName());

            // "1:fff" has the map-key and hex-offset form of a segment id, but its offset lies
            // past the dozen short arcs the grid writes, so the lookup is refused.
            RoutingException e = assertThrows(RoutingException.class,
                    () -> instance.processRoutingDataRequest(new RoutingDataRequest("1:fff")));
            assertEquals(5006, e.getCode());
        } finally {
            instance.destroy();
        }
    }

    @Test
    void routingDataPicksTheNearestStreetInMetres(@TempDir File dir) throws Exception {
        // The point is nearer the street in degrees and nearer the avenue in metres; the street
        // is read first.
        RJSInstance instance = TestNetwork.start(dir, Arrays.asList(
                TestNetwork.street("Street", RoadType.NORMAL_ROAD, 36, false, 10.0, 50.0, 10.01, 50.0),
                TestNetwork.street("Avenue", RoadType.NORMAL_ROAD, 36, false, 10.006, 50.0005, 10.006, 50.01)));
        // In degrees the point is 0.0008 from the street and 0.001 from the avenue. In metres,
        // 0.0008 degrees of latitude is about 89 m, while 0.001 degrees of longitude at latitude
        // 50 is about 72 m, so the avenue must win.
        try {
            assertEquals("Avenue", instance.processRoutingDataRequest(
                    new RoutingDataRequest(new DirectPosition(10.005, 50.0008))).getSegments()[0].getPrimaryName());
        } finally {
            instance.destroy();
        }
    }

    @Test
    void persistentExcludeIsUsedStoredAndReadBack() throws Exception {
        RJSInstance instance = start();
        // The block at 10.003, 50.0 is the one the plain route runs along.
        String excluded = segmentAt(instance, 10.003, 50.0);
        RouteResult before = route(instance);
        assertTrue(segmentIds(before).contains(excluded));
        apply(instance, new SegmentExclude(excluded));
        RouteResult after = route(instance);
        assertFalse(segmentIds(after).contains(excluded));
        // Without that block, the route must go up one-way Avenue 1, east along Street 1, and down
        // Avenue 2. That is about 72 + 222 + 143 + 111 = 548 m, against 72 + 143 + 111 = 326 m, so
        // it is about 222 m longer.
        assertTrue(after.getDistance().getValue() > before.getDistance().getValue() + 200);
        // Destroyed outside a finally block so that a second instance can start on the same
        // directories; the exclusion must now come from the stored updates file.
        instance.destroy();

        RJSInstance again = start();
        try {
            assertFalse(segmentIds(route(again)).contains(excluded));
            // The stored exclusion must come back as a single SegmentExclude with the same id.
            List<Update> stored = read(again, "Segment");
            assertEquals(1, stored.size());
            assertEquals(excluded, ((SegmentExclude) stored.get(0)).getSegmentID());
        } finally {
            again.destroy();
        }
    }

    @Test
    void manyPersistentUpdatesAreAllStored() throws Exception {
        // Enough lines that the file's writer flushes part of them before the end.
        List<TestNetwork.Street> streets = new ArrayList<>();
        // Each street is a separate 0.001-degree block along latitude 50, so each one becomes its
        // own arc.
        for (int i = 0; i < 1200; i++) {
            streets.add(TestNetwork.street("Street", RoadType.NORMAL_ROAD, 36, false, 10.0 + 0.001 * i, 50.0, 10.001 + 0.001 * i, 50.0));
        }
        File data = new File(m_dir, "street");
        // Segment ids are built below as map key 1 plus the hex arc offset. TestNetwork.start
        // writes the same streets again in the same order, so these offsets stay valid.
        int[] offsets = TestNetwork.write(data, streets);
        File updates = new File(m_dir, "updates");
        updates.mkdirs();
        RJSInstance instance = TestNetwork.start(data, streets, "routingUpdateFilePath", updates.getPath());
        try {
            // One exclusion per arc, all sent in a single request.
            apply(instance, Arrays.stream(offsets).mapToObj(o -> new SegmentExclude("1:" + Integer.toHexString(o))).toArray(Update[]::new));
            assertEquals(1200, read(instance, "Segment").size());
        } finally {
            instance.destroy();
        }
    }

    @Test
    void transientSpeedUpdateChangesOnlyItsOwnRequest() throws Exception {
        RJSInstance instance = start();
        try {
            String segment = segmentAt(instance, 10.003, 50.0);
            double normal = seconds(route(instance));
            // 18 kph is half of the grid's 36 kph. The 143 m block takes 14.3 s at 10 m/s and 28.7
            // s at 5 m/s.
            double slowed = seconds(route(instance, new SegmentSpeedUpdate(segment, new Velocity(18, VelocityUnit.KPH))));
            // The 143 m block takes 14.3 s more at half speed.
            assertEquals(normal + 14.3, slowed, 1.5);
            // A request without updates gets the original time back, so the transient update did
            // not outlive its request.
            assertEquals(normal, seconds(route(instance)), 0.001);
        } finally {
            instance.destroy();
        }
    }

    @Test
    void roadTypeUpdatesAndTheirReset() throws Exception {
        RJSInstance instance = start();
        try {
            double normal = seconds(route(instance));
            // Every grid street is NORMAL_ROAD, so 72 kph doubles the speed on the whole route and
            // halves its time.
            apply(instance, new RoadTypeSpeedUpdate(RoadType.NORMAL_ROAD, new Velocity(72, VelocityUnit.KPH)));
            assertEquals(normal / 2, seconds(route(instance)), 1.5);
            // A transient update elsewhere leaves the stored road-type speed in force.
            String elsewhere = segmentAt(instance, 10.003, 50.004);
            assertEquals(normal / 2, seconds(route(instance, new SegmentSpeedUpdate(elsewhere, new Velocity(18, VelocityUnit.KPH)))), 1.5);

            // After the reset the time is exactly the original again, and no road-type update
            // remains stored.
            apply(instance, new RoadTypeSpeedReset(RoadType.NORMAL_ROAD));
            assertEquals(normal, seconds(route(instance)), 0.001);
            assertTrue(read(instance, "roadType").isEmpty());

            apply(instance, new RoadTypeSpeedPercentageUpdate(RoadType.NORMAL_ROAD, 50));
            // "ALL" returns only the percentage update, so the reset left nothing else behind.
            List<Update> stored = read(instance, "ALL");
            assertEquals(1, stored.size());
            assertEquals(50, ((RoadTypeSpeedPercentageUpdate) stored.get(0)).getPercentage());
            assertEquals(RoadType.NORMAL_ROAD, ((RoadTypeSpeedPercentageUpdate) stored.get(0)).getRoadType());
        } finally {
            instance.destroy();
        }
    }

    @Test
    void dataSetDefaultRoadTypeGivesTheMatrixTheSpeedOfThatType() throws Exception {
        // The grid lists the avenues' six blocks first and then Street 0's two blocks, so
        // offsets[7] is Street 0's second block, from 10.002 to 10.004.
        File grid = new File(m_dir, "grid");
        int[] offsets = TestNetwork.write(grid, TestNetwork.grid());
        // Street 0's second block becomes a major road, and major roads go at 72 kph.
        Files.write(new File(grid, "rjs.ad").toPath(), ("kph\n1:" + Integer.toHexString(offsets[7]) + ",-1,10,false\n").getBytes());
        Files.write(new File(grid, "rjs.rtd").toPath(), "kph\n10,72,0,-1\n".getBytes());
        // TestNetwork.start rewrites only the network files, so rjs.ad and rjs.rtd, written just
        // before, stay in place.
        RJSInstance instance = TestNetwork.start(grid, TestNetwork.grid());
        try {
            // Both points lie on that block, 0.001 degrees apart, which is about 71.6 m.
            MatrixRouteRequest request = new MatrixRouteRequest(MatrixRouteRequestTest.points(new DirectPosition(10.0025, 50.0)),
                    MatrixRouteRequestTest.points(new DirectPosition(10.0035, 50.0)));
            // At 72 kph, or 20 m/s, 71.6 m takes about 3.6 s; at the grid's 36 kph it would take
            // twice that.
            assertEquals(71.6 / 20, instance.processMatrixRouteRequest(request).getRouteCosts()[0][0].getTime().getValue(TimeUnit.SECOND), 0.1);
        } finally {
            instance.destroy();
        }
    }

    @Test
    void readWithAWrongOrBlankTypeIsRefused() throws Exception {
        RJSInstance instance = start();
        try {
            // An unknown type and a blank type are refused with different messages.
            assertEquals("Wrong Update Type Lane Specified.",
                    assertThrows(RoutingException.class, () -> read(instance, "Lane")).getMessage());
            assertEquals("Specify the type of update you need to read.",
                    assertThrows(RoutingException.class, () -> read(instance, " ")).getMessage());
        } finally {
            instance.destroy();
        }
    }
}
