package com.pb.routing.testdata;

import com.pb.routing.common.RoadType;
import com.pb.routing.internal.RJSInstance;
import com.pb.routing.internal.RJSInstanceImpl;
import com.pb.routing.internal.engine.util.Coord;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Writes a road-network data set for tests, in the layout that {@code FileDataProvider} reads:
 * {@code DatasetDescriptor.xml}, one map as {@code X.rnd} (index) and {@code X.rmf} (arcs,
 * format version 470 with speeds per arc), and {@code streetNames.st}. Local streets go to a
 * second map, {@code L.mnd} and {@code L.rmf}, which a major-roads search leaves out.
 */
public final class TestNetwork {

    /** The map key of the single map written. */
    public static final int MAP_KEY = 1;

    /**
     * Written at the head of both the map file and its index.
     */
    private static final short VERSION = 470;

    /** One street: a polyline with its attributes; it becomes one arc. */
    public static final class Street {
        final String m_name;
        final RoadType m_type;
        final double m_kph;
        final boolean m_oneWay;
        final int[] m_coords;
        boolean m_local;

        Street(String name, RoadType type, double kph, boolean oneWay, double[] lonLat) {
            m_name = name;
            m_type = type;
            m_kph = kph;
            m_oneWay = oneWay;
            m_coords = new int[lonLat.length];
            for (int i = 0; i < lonLat.length; i++) {
                m_coords[i] = Coord.convertToInt(lonLat[i]);
            }
        }

        /** @return this street, written to the local map */
        public Street local() {
            m_local = true;
            return this;
        }

        /** @return the street's length in metres, as written */
        public int length() {
            double result = 0;
            // Sums the distances between consecutive points.
            for (int i = 2; i < m_coords.length; i += 2) {
                result += Coord.distanceInMeters(m_coords[i - 2], m_coords[i - 1], m_coords[i], m_coords[i + 1]);
            }
            return (int) Math.round(result);
        }

        /** @return the speed written, in the engine's unit (metres per minute) */
        public short speed() {
            // 36 kph gives 600. The result must fit in a short.
            return (short) Math.round(m_kph * 1000.0 / 60.0);
        }
    }

    private TestNetwork() {
    }

    /**
     * @param name the street name
     * @param type the road type
     * @param kph the speed in kilometres per hour
     * @param oneWay whether the street can be travelled only from its first point to its last
     * @param lonLat longitude, latitude pairs in degrees: start, shape points, end
     * @return the street
     */
    public static Street street(String name, RoadType type, double kph, boolean oneWay, double... lonLat) {
        return new Street(name, type, kph, oneWay, lonLat);
    }

    /**
     * Writes the data set.
     *
     * @param dir the data set directory, created if missing
     * @param streets the streets
     * @return the offsets of the major streets' arcs in their map file, in the order given
     * @throws IOException if a file cannot be written
     */
    public static int[] write(File dir, List<Street> streets) throws IOException {
        dir.mkdirs();
        Files.write(new File(dir, "DatasetDescriptor.xml").toPath(),
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DatasetDefinition><Name>" + dir.getName()
                        + "</Name><Version>1</Version></DatasetDefinition>\n").getBytes(StandardCharsets.UTF_8));

        Map<String, Integer> nameOffsets = new LinkedHashMap<>();
        try (RandomAccessFile names = new RandomAccessFile(new File(dir, "streetNames.st"), "rw")) {
            // "rw" does not truncate, and tests rewrite the same directory, so an older, longer
            // names file would otherwise keep its tail.
            names.setLength(0);
            for (Street s : streets) {
                // Each distinct name is written once. Its offset is the file position before
                // writeUTF, which comes before the two-byte length.
                if (!nameOffsets.containsKey(s.m_name)) {
                    nameOffsets.put(s.m_name, (int) names.getFilePointer());
                    names.writeUTF(s.m_name);
                }
            }
        }

        List<Street> major = new ArrayList<>();
        List<Street> local = new ArrayList<>();
        for (Street s : streets) {
            (s.m_local ? local : major).add(s);
        }
        // Local streets go to map key 2, with an .mnd index, and only when there are any.
        if (!local.isEmpty()) {
            writeMap(new File(dir, "L"), ".mnd", MAP_KEY + 1, local, nameOffsets);
        }
        // Only the major map's offsets are returned, so the local streets' offsets are lost.
        return writeMap(new File(dir, "X"), ".rnd", MAP_KEY, major, nameOffsets);
    }

    private static int[] writeMap(File base, String indexExtension, int mapKey, List<Street> streets,
            Map<String, Integer> nameOffsets) throws IOException {
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(map);
        out.writeShort(VERSION);
        out.writeByte(1);      // one time zone in the header table
        out.writeShort(0);
        // The header is 5 bytes, so offsets count from the start of the file and the first arc
        // sits at 5.
        int tileStart = out.size();
        int[] offsets = new int[streets.size()];
        int minLon = Integer.MAX_VALUE, minLat = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE, maxLat = Integer.MIN_VALUE;
        for (int n = 0; n < streets.size(); n++) {
            Street s = streets.get(n);
            offsets[n] = out.size();
            writeArc(out, s, nameOffsets.get(s.m_name));
            for (int i = 0; i < s.m_coords.length; i += 2) {
                minLon = Math.min(minLon, s.m_coords[i]);
                maxLon = Math.max(maxLon, s.m_coords[i]);
                minLat = Math.min(minLat, s.m_coords[i + 1]);
                maxLat = Math.max(maxLat, s.m_coords[i + 1]);
            }
        }
        int tileEnd = out.size();
        write(new File(base.getPath() + ".rmf"), map.toByteArray());

        ByteArrayOutputStream index = new ByteArrayOutputStream();
        DataOutputStream idx = new DataOutputStream(index);
        idx.writeShort(VERSION);
        // Minimum longitude and latitude, then width and height, with a 1000-unit margin on each
        // side.
        int[] bounds = {minLon - 1000, minLat - 1000, maxLon - minLon + 2000, maxLat - minLat + 2000};
        for (int b : bounds) {
            idx.writeInt(b);
        }
        idx.writeInt(mapKey);
        idx.writeInt(1);        // one tile, covering the map
        for (int b : bounds) {
            idx.writeInt(b);
        }
        // The tile spans from the first arc to the end of the file.
        idx.writeInt(tileStart);
        idx.writeInt(tileEnd);
        write(new File(base.getPath() + indexExtension), index.toByteArray());
        return offsets;
    }

    /** Writes one arc record as {@code MapDataReader.readNext} decodes it. */
    private static void writeArc(DataOutputStream out, Street s, int nameOffset) throws IOException {
        // Index of the last point's longitude.
        int last = s.m_coords.length - 2;
        // Shaped when there are more than two points.
        boolean shaped = s.m_coords.length > 4;
        // arc mask: 8 = two-way (no direction byte), 32 = no shape points
        out.writeByte((s.m_oneWay ? 0 : 8) | (shaped ? 0 : 32));
        out.writeInt(0x80000000 | s.length());    // flag bit 1, then the length in 31 bits
        for (int i = 0; i < 5; i++) {
            out.writeShort(s.speed());            // default, AM, PM, off-peak and night speeds
        }
        if (s.m_oneWay) {
            out.writeByte(0x22);                  // travel direction and one-way: start to end
        }
        out.writeByte(s.m_type.getKey());
        out.writeInt(s.m_coords[0]);
        out.writeInt(s.m_coords[1]);
        out.writeShort(0);                        // start level
        out.writeInt(s.m_coords[last]);
        out.writeInt(s.m_coords[last + 1]);
        out.writeShort(0);                        // end level
        if (shaped) {
            // The count must stay below 128, or it would reach the flag bit.
            int count = (s.m_coords.length - 4) / 2;
            out.writeByte(count);                 // flag bit 0, then the count in 7 bits
            for (int i = 2; i < last; i += 2) {
                // Each shape point is written as the previous point minus this one, in a short, so
                // consecutive points must differ by at most 32767 units. The end point is already
                // written in full.
                out.writeShort(s.m_coords[i - 2] - s.m_coords[i]);
                out.writeShort(s.m_coords[i - 1] - s.m_coords[i + 1]);
            }
        }
        out.writeByte(4 | 8);                     // one street name, default time zone
        out.writeInt(nameOffset);
        out.writeByte(0);                         // junction types unknown
    }

    private static void write(File file, byte[] data) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            os.write(data);
        }
    }

    /** @return the threads alive now */
    public static Set<Thread> threads() {
        // A copy, so threads started later do not change it.
        return new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    /**
     * @param before the threads alive before
     * @return the threads started since then that are still alive after waiting for them to end
     * @throws InterruptedException if the wait is interrupted
     */
    public static List<Thread> stillAlive(Set<Thread> before) throws InterruptedException {
        List<Thread> result = new ArrayList<>();
        for (Thread thread : threads()) {
            if (!before.contains(thread)) {
                thread.join(5000);
                if (thread.isAlive()) {
                    result.add(thread);
                }
            }
        }
        return result;
    }

    /**
     * Writes the grid to a directory and starts an instance on it.
     *
     * @param dir the data set directory
     * @param properties further start properties, as name, value pairs
     * @return the instance
     * @throws Exception if the data cannot be written or the instance cannot start
     */
    public static RJSInstance startOnGrid(File dir, String... properties) throws Exception {
        return start(dir, grid(), properties);
    }

    /**
     * Writes streets to a directory and starts an instance on them.
     *
     * @param dir the data set directory
     * @param streets the streets
     * @param properties further start properties, as name, value pairs
     * @return the instance
     * @throws Exception if the data cannot be written or the instance cannot start
     */
    public static RJSInstance start(File dir, List<Street> streets, String... properties) throws Exception {
        // The data set is rewritten on every start.
        write(dir, streets);
        Properties props = new Properties();
        props.setProperty("datasetList", dir.getPath());
        // properties must come in name, value pairs. An odd count runs past the array.
        for (int i = 0; i < properties.length; i += 2) {
            props.setProperty(properties[i], properties[i + 1]);
        }
        return RJSInstanceImpl.getInstance(props);
    }

    /**
     * A grid of two-way streets, 0.002 degrees apart, with one one-way street: three avenues
     * running north ({@code Avenue 0..2}, at longitude 10.000, 10.002, 10.004) and three streets
     * running east ({@code Street 0..2}, at latitude 50.000, 50.002, 50.004), each cut into
     * blocks at the crossings, so the grid has nine nodes. {@code Avenue 1} is one-way north.
     *
     * @return the streets
     */
    public static List<Street> grid() {
        // The order is Avenue i block j at index 2i + j (0 to 5), then Street j block i at index 6
        // + 2j + i (6 to 11). Offsets returned by write keep that order.
        List<Street> result = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            double lon = 10.0 + 0.002 * i;
            for (int j = 0; j < 2; j++) {
                // Only Avenue 1 is one-way, from its south end to its north end.
                result.add(street("Avenue " + i, RoadType.NORMAL_ROAD, 36, i == 1,
                        lon, 50.0 + 0.002 * j, lon, 50.0 + 0.002 * (j + 1)));
            }
        }
        for (int j = 0; j < 3; j++) {
            double lat = 50.0 + 0.002 * j;
            for (int i = 0; i < 2; i++) {
                result.add(street("Street " + j, RoadType.NORMAL_ROAD, 36, false,
                        10.0 + 0.002 * i, lat, 10.0 + 0.002 * (i + 1), lat));
            }
        }
        return result;
    }
}
