/*
 * Checks that the engine, when its debug system properties are set, writes the arcs of a computed
 * route as a MIF/MID pair. The test sets the properties before it constructs the Engine, runs one
 * route on the grid, and matches each MID row and each MIF object to the route's arcs in order. It
 * clears the properties afterwards in a finally block.
 */
package com.pb.routing.internal.engine;

import com.pb.routing.common.ProcessingOptions;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.LocationImpl;
import com.pb.routing.internal.engine.util.Path;
import com.pb.routing.testdata.TestNetwork;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs in its own JVM (the build forks one per test class), as the debug settings are read once. */
class DebugDumpTest {

    @Test
    void routeArcsAreDumpedAsMifMid(@TempDir File dir) throws Exception {
        File data = new File(dir, "data");
        TestNetwork.write(data, TestNetwork.grid());
        // Must be set before the Engine is built. The prefix points into the temporary directory,
        // so the dump files land there and can be found by suffix.
        System.setProperty("com.pb.routing.engine.debug.prefix", new File(dir, "dbg").getPath());
        System.setProperty("com.pb.routing.engine.debug.useMifMid", "true");
        Engine engine = new Engine(new File[] {data}, Arrays.asList(new ThreadDefinition(3)),
                new ProcessingOptions(false, false), null);
        try {
            RouteQueryImpl query = new RouteQueryImpl(new LocationImpl(10.001, 50.0, (short) 0),
                    new LocationImpl(10.004, 50.001, (short) 0), (byte) 1);
            query.setTimeout(30000);
            query.setHistoricSpeedBucket(HistoricSpeedBucket.NONE);
            Path path = engine.calculate(query).getPath();

            // Exactly one route dump is expected, named with the prefix plus a suffix ending in
            // _route.mid.
            File[] mids = dir.listFiles((d, name) -> name.endsWith("_route.mid"));
            assertEquals(1, mids.length);
            List<String> rows = Files.readAllLines(mids[0].toPath());
            // The MID has one row per arc, in path order, with the arc type in the first column
            // and the UID in the third.
            assertEquals(path.getArcs().length, rows.size());
            for (int i = 0; i < rows.size(); i++) {
                Arc arc = path.getArcs()[i];
                String[] fields = rows.get(i).split(",");
                assertEquals(String.valueOf(arc.getType()), fields[0]);
                assertEquals(String.valueOf(arc.getUID()), fields[2]);
            }
            String mif = new String(Files.readAllBytes(new File(mids[0].getPath().replace(".mid", ".mif")).toPath()));
            // The MIF header declares eight columns for the MID rows.
            assertTrue(mif.contains("Columns 8"));
            // Each arc's object starts on a new line as either "Line" or "Pline", so splitting on
            // those starts gives one piece more than the number of arcs.
            assertEquals(path.getArcs().length, mif.split("\nLine |\nPline ").length - 1);
        } finally {
            engine.shutdown();
            System.clearProperty("com.pb.routing.engine.debug.prefix");
            System.clearProperty("com.pb.routing.engine.debug.useMifMid");
        }
    }
}
