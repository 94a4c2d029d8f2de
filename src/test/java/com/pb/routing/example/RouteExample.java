package com.pb.routing.example;

import com.mapinfo.midev.geometry.DirectPosition;
import com.pb.routing.internal.RJSInstance;
import com.pb.routing.internal.RJSInstanceImpl;
import com.pb.routing.internal.request.RouteRequest;
import com.pb.routing.internal.response.RouteResult;
import com.pb.routing.internal.route.RouteStreet;
import com.pb.routing.testdata.TestNetwork;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

/**
 * The README example: writes a small grid data set, starts an instance on it, asks for one route
 * with directions and prints its distance, time and directions.
 */
public final class RouteExample {

    private RouteExample() {
    }

    /**
     * @param args not used
     * @throws Exception if the data cannot be written or the route fails
     */
    public static void main(String[] args) throws Exception {
        File dataSet = Files.createTempDirectory("grid").toFile();
        TestNetwork.write(dataSet, TestNetwork.grid());

        Properties properties = new Properties();
        // The instance reads its data from this list, here the one directory just written.
        properties.setProperty("datasetList", dataSet.getPath());
        // Results come back in kilometres and minutes, and that is what the printed values show.
        properties.setProperty("distanceUnit", "kilometer");
        properties.setProperty("timeUnit", "minute");
        properties.setProperty("returnDirections", "true");
        // Starting can fail on a bad property before the try, so destroy runs only for an instance
        // that exists.
        RJSInstance instance = RJSInstanceImpl.getInstance(properties);
        try {
            RouteResult route = instance.processRouteRequest(
                    new RouteRequest(new DirectPosition(10.001, 50.0), new DirectPosition(10.004, 50.003)));
            System.out.println("Distance: " + route.getDistance());
            System.out.println("Time: " + route.getTime());
            for (RouteStreet street : route.getRouteStreets()) {
                System.out.println(street.getDrivingDirections());
            }
        } finally {
            // Shuts the instance down even when the route request throws.
            instance.destroy();
        }
    }
}
