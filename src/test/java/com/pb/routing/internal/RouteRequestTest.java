package com.pb.routing.internal;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.request.RouteRequest;
import com.pb.routing.internal.response.RouteResult;
import com.pb.routing.internal.route.RouteStreet;
import com.pb.routing.testdata.TestNetwork;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RouteRequestTest {

    @TempDir
    static File s_dir;

    static RJSInstance s_instance;

    @BeforeAll
    static void start() throws Exception {
        TestNetwork.write(s_dir, TestNetwork.grid());
        Properties props = new Properties();
        props.setProperty("datasetList", s_dir.getPath());
        props.setProperty("distanceUnit", "kilometer");
        props.setProperty("timeUnit", "minute");
        s_instance = RJSInstanceImpl.getInstance(props);
    }

    @AfterAll
    static void stop() {
        s_instance.destroy();
    }

    @Test
    void routeWithDirections() throws Exception {
        RouteRequest request = new RouteRequest(new DirectPosition(10.001, 50.0), new DirectPosition(10.004, 50.003));
        request.getRoutingPrefs().getDirectionsPreferences().setReturnDirections(true);
        RouteResult result = s_instance.processRouteRequest(request);

        assertEquals(LinearUnit.KILOMETER, result.getDistance().getUnit());
        assertEquals(0.5 * 0.1433 + 0.1433 + 1.5 * 0.2224, result.getDistance().getValue(), 0.005);
        assertEquals(TimeUnit.MINUTE, result.getTime().getUnit());
        assertEquals(result.getDistance().getValue() * 1000 / 10 / 60, result.getTime().getValue(), 0.05);
        StringBuilder text = new StringBuilder();
        for (RouteStreet street : result.getRouteStreets()) {
            text.append(street.getStreetName()).append(" | ").append(street.getDrivingDirections()).append('\n');
        }
        System.out.println(text);
        System.out.println(result.getDirectionsSummaryString());
        assertTrue(text.toString().contains("Street 0"));
        assertTrue(text.toString().contains("Avenue 2"));
    }

    @Test
    void missingDataSetListFails() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> RJSInstanceImpl.getInstance(new Properties()));
        assertEquals(6, ((RoutingException) e.getCause()).getCode());
    }
}
