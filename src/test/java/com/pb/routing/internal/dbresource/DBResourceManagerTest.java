/*
 * Checks DBResourceManager built from a JSON configuration that lists data sets by id and
 * databases by name. Each test writes the grid as one or two data sets, with or without
 * metadata.json, and builds the configuration file. The tests cover routing through the default
 * and named databases, the database info and routing ids taken from metadata, the error codes for
 * bad names, a bad default and after destroy(), and the rejection of invalid metadata while the
 * manager is being built.
 */
package com.pb.routing.internal.dbresource;

import com.mapinfo.midev.geometry.DirectPosition;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.exceptions.RoutingRuntimeException;
import com.pb.routing.internal.common.DatabaseInfo;
import com.pb.routing.internal.request.RouteRequest;
import com.pb.routing.testdata.TestNetwork;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DBResourceManagerTest {

    @TempDir
    File m_dir;

    /**
     * A String.format template: the first %s takes the bbox as a bare JSON array, and the second
     * takes the CRS inside quotes; ext.routingId becomes the database's routing id.
     */
    static final String METADATA = "{\"name\": \"Grid\", \"description\": \"Test grid\", \"vintage\": \"2026.12\","
            + " \"component\": \"routing\", \"product\": \"test\", \"ext\": {\"routingId\": \"grid-1\", \"type\": \"road\","
            + " \"locale\": \"en\", \"bbox\": %s, \"crs\": \"%s\"}}";

    /**
     * Every data set holds the same grid; passing null metadata leaves it without a metadata.json.
     */
    File dataSet(String name, String metadata) throws Exception {
        File dir = new File(m_dir, name);
        TestNetwork.write(dir, TestNetwork.grid());
        if (metadata != null) {
            write(new File(dir, "metadata.json"), metadata);
        }
        return dir;
    }

    /**
     * Data set "a" is the only one in database Main, and "b" is the only one in database Other;
     * the default database is named as given.
     */
    File config(String defaultDatabase, File first, File second) throws Exception {
        String json = "{\"defaultDatabase\": \"" + defaultDatabase + "\","
                + " \"dataSets\": [{\"id\": \"a\", \"paths\": [\"" + first.getPath() + "\"]},"
                + " {\"id\": \"b\", \"paths\": [\"" + second.getPath() + "\"]}],"
                + " \"databases\": [{\"name\": \"Main\", \"dataSets\": [{\"id\": \"a\"}]},"
                + " {\"name\": \"Other\", \"dataSets\": [{\"id\": \"b\"}]}]}";
        return write(new File(m_dir, "databases.json"), json);
    }

    static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String metadata(String bbox, String crs) {
        return String.format(METADATA, bbox, crs);
    }

    @Test
    void databasesFromAConfigurationFile() throws Exception {
        File withMetadata = dataSet("a", metadata("[9.9, 49.9, 10.1, 50.1]", "EPSG:4326"));
        File without = dataSet("b", null);
        // The default is given as "main" and later looked up as "OTHER", so the test expects
        // database names to match regardless of case.
        DBResourceManager manager = new DBResourceManager(config("main", withMetadata, without), new Properties());
        RouteRequest request = new RouteRequest(new DirectPosition(10.001, 50.0), new DirectPosition(10.004, 50.003));
        assertEquals("Main", manager.getDefault().getName());
        // The route runs about 72 + 143 + 222 + 111 = 548 m across the grid, so it clears 500 m
        // only if routing really ran.
        assertTrue(manager.getDefault().getRJSInstance().processRouteRequest(request).getDistance().getValue() > 500);
        assertTrue(manager.getDBResource("OTHER").getRJSInstance().processRouteRequest(request).getDistance().getValue() > 500);

        assertEquals(2, manager.getDatabaseInfo().size());
        DatabaseInfo main = manager.getDatabaseInfo().get(0);
        assertEquals("Main", main.getName());
        assertTrue(main.isDefault());
        // Main's routing id comes from data set a's metadata; Other's data set has none, so its id
        // set is empty.
        assertEquals(Collections.singleton("grid-1"), main.getRoutingIds());
        assertTrue(manager.getDatabaseInfo().get(1).getRoutingIds().isEmpty());

        // An unknown name and a blank name give different codes.
        assertEquals(4157, assertThrows(RoutingException.class, () -> manager.getDBResource("none")).getCode());
        assertEquals(4158, assertThrows(RoutingException.class, () -> manager.getDBResource(" ")).getCode());
        manager.destroy();
        // After destroy() even the default database is reported as unknown.
        assertEquals(4157, assertThrows(RoutingException.class, () -> manager.getDefault()).getCode());
    }

    @Test
    void defaultMustNameADatabase() throws Exception {
        // The default names no database in the list, so construction itself fails.
        File config = config("missing", dataSet("a", null), dataSet("b", null));
        RoutingException e = assertThrows(RoutingException.class, () -> new DBResourceManager(config, new Properties()));
        assertEquals(4169, e.getCode());
    }

    @Test
    void invalidMetadataIsRefused() throws Exception {
        File valid = dataSet("b", null);
        // Each case pairs broken metadata with its expected code: the name removed, a bbox with
        // three numbers instead of four, and a CRS code the test expects to be refused.
        String[][] cases = {
            {metadata("[9.9, 49.9, 10.1, 50.1]", "EPSG:4326").replace("\"name\": \"Grid\", ", ""), "4192"},
            {metadata("[9.9, 49.9, 10.1]", "EPSG:4326"), "4300"},
            {metadata("[9.9, 49.9, 10.1, 50.1]", "EPSG:99999"), "4181"},
        };
        for (String[] c : cases) {
            // Data set "a" is rewritten with each case's metadata, while the valid "b" is shared
            // by all the cases.
            File config = config("Main", dataSet("a", c[0]), valid);
            // Bad metadata surfaces as an unchecked RoutingRuntimeException, unlike the checked
            // RoutingException that a bad default raises.
            RoutingRuntimeException e = assertThrows(RoutingRuntimeException.class, () -> new DBResourceManager(config, new Properties()));
            assertEquals(Integer.parseInt(c[1]), e.getCode());
        }
    }
}
