/*
 * Reads persistent speed updates from two text files: one for road types and one for single arcs,
 * each identified by map key and offset. Each file starts with a speed-unit line, followed by one
 * record per line. Speeds are converted to the engine's unit and rounded. A value of -1 marks a
 * field as unset. Before reading, each file is opened read-write and locked through its channel,
 * and a PersistentUpdatesRequest filters which records are returned. Lock, parse and unit errors
 * all become a DataAccessException naming the file.
 */
package com.pb.routing.internal.engine.io;

import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.internal.PersistentUpdatesRequest;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.EngineErrorCodes;
import com.pb.routing.internal.engine.network.update.ArcUpdate;
import com.pb.routing.internal.engine.network.update.TypeUpdate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("boxing")
public class UpdatesReader {

    private static final String MPH = "mph";
    private static final String KPH = "kph";

    private static final Logger log = LoggerFactory.getLogger(UpdatesReader.class);
    private File m_aFile;
    private File m_rcFile;

    public UpdatesReader(File aFile, File rcFile) {
        m_aFile = aFile;
        m_rcFile = rcFile;
    }

    public TypeUpdate[] readTypeUpdates() throws DataAccessException {
        PersistentUpdatesRequest request = new PersistentUpdatesRequest();
        // Without the file, an empty array is returned and nothing is opened or locked; the
        // request variant opens in "rw" mode, which creates the file if it is absent.
        if (m_rcFile.exists()) {
            return readTypeUpdates(request);
        } else {
            return new TypeUpdate[0];
        }
    }

    public TypeUpdate[] readTypeUpdates(PersistentUpdatesRequest request) throws DataAccessException
    {
        List<TypeUpdate> typeUpdates = new ArrayList<>();
        FileReader fileReader;
        FileLock fileLock;
        RandomAccessFile randomAccessFile = null;
        try {

            randomAccessFile = new RandomAccessFile(m_rcFile, "rw");
            fileReader = new FileReader(randomAccessFile.getFD());
            // FileChannel.lock blocks until an exclusive lock on the whole file is held, and it
            // needs a channel open for writing, hence the "rw" mode.
            fileLock = randomAccessFile.getChannel().lock();
            if (fileLock.isValid()) {
                log.info("Lock acquired on file : " + m_rcFile.getAbsolutePath());
            } else {
                log.warn("Could not acquire lock on file : " + m_rcFile.getAbsolutePath());
            }
        } catch (IOException e) {
            log.error("Error occurred while locking the file ", e);
            IOUtils.closeQuietly(randomAccessFile);
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE,
                    new Object[] {m_rcFile.getAbsolutePath()});
        }
        try (BufferedReader reader = new BufferedReader(fileReader)) {
             // Consumes the first line, so the loop below sees only records.
             VelocityUnit fileSpeedUnit = readSpeedUnit(reader, m_rcFile);
            String line = reader.readLine();
            while (line != null) {
                StringTokenizer sTok = new StringTokenizer(line, ",");
                int index = Integer.parseInt(sTok.nextToken());
                // The type index is narrowed to a byte, so only values in the byte range keep
                // their meaning.
                TypeUpdate update = new TypeUpdate((byte) index);

                Set<Integer> roadTypesUpdates = request.getRoadTypes();
                // An empty road-type set accepts every line; otherwise only listed types are
                // parsed, and the rest of the line is skipped.
                if (roadTypesUpdates.isEmpty() || roadTypesUpdates.contains(index)) {
                    // Read speed
                    float fileSpeed = Float.parseFloat(sTok.nextToken());
                    // A speed of -1 leaves the update's speed unset, while any other value, such
                    // as 50 in an mph file, is converted and clamped.
                    if (fileSpeed != -1) {
                        long convertedVal = convertSpeed(fileSpeedUnit, fileSpeed);
                        update.setSpeed((short) convertedVal);
                    }
                    // Read pct_change
                    if (sTok.hasMoreTokens()) {
                        double percentageChange = Double.parseDouble(sTok.nextToken());
                        // Percentage change and relative change are optional trailing fields, and
                        // a zero percentage is treated as no change.
                        if (percentageChange != 0) {
                            update.setPercentageChange(percentageChange);
                        }
                    }

                    //read relative_change
                    if (sTok.hasMoreTokens()) {
                        float fileRelativeChange = Float.parseFloat(sTok.nextToken());
                        if (fileRelativeChange != -1) {
                          // The relative change is converted and rounded like a speed, then
                          // narrowed to short without clamping.
                          update.setRelativeChange((short) Math.round(VelocityUnit.convert(fileRelativeChange, fileSpeedUnit, Engine.ENGINE_SPEED_UNIT)));
                        }
                    }
                    typeUpdates.add(update);
                    // Stops once every requested type has been matched; with an empty set the size
                    // is at least one after an add, so all lines are read.
                    if (typeUpdates.size() == roadTypesUpdates.size()) {
                        break;
                    }
                }

                line = reader.readLine();
             }
        }catch (Exception e) {
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE,
                    new Object[] {m_rcFile.getAbsolutePath()});
        }finally {
        // Only logs; the finally block does nothing else with the lock.
        if (!fileLock.isValid()) {
            log.info("Lock released on file : " + m_rcFile.getAbsolutePath());
        }
        }

        return typeUpdates.toArray(new TypeUpdate[0]);

    }

    /**
     * A blank or missing first line defaults to MPH, which covers an empty file; "kph" or "mph" in
     * any case is accepted, and any other text fails the whole read.
     */
    private VelocityUnit readSpeedUnit(BufferedReader reader, File m_rcFile) throws IOException, DataAccessException {
        VelocityUnit fileSpeedUnit;
        String speedUnitStr = reader.readLine();
        if (StringUtils.isBlank(speedUnitStr)) {
            fileSpeedUnit = VelocityUnit.MPH; // Default unit of speed
        } else if (speedUnitStr.equalsIgnoreCase(KPH)) {
            fileSpeedUnit = VelocityUnit.KPH;
        } else if (speedUnitStr.equalsIgnoreCase(MPH)) {
            fileSpeedUnit = VelocityUnit.MPH;
        } else {
            //Unsupported speed unit
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE,
                    new Object[] {m_rcFile.getAbsolutePath()});
        }
        return fileSpeedUnit;
    }

    /**
     * For example, 30 mph converted to an engine speed is rounded to the nearest long and then
     * limited to Short.MIN_VALUE..Short.MAX_VALUE.
     */
    private long convertSpeed(VelocityUnit fileSpeedUnit, float fileSpeed) {
        long convertedVal = Math.round(VelocityUnit.convert(fileSpeed, fileSpeedUnit, Engine.ENGINE_SPEED_UNIT));
        // Clamping keeps the rounded speed within the short range before it is narrowed. For
        // example, a huge value becomes Short.MAX_VALUE instead of wrapping.
        convertedVal = Math.min(convertedVal, Short.MAX_VALUE);
        convertedVal = Math.max(convertedVal, Short.MIN_VALUE);
        return convertedVal;
    }

    public ArcUpdate[] readArcUpdates() throws DataAccessException {
        PersistentUpdatesRequest request = new PersistentUpdatesRequest();
        if (m_aFile.exists()) {
            return readArcUpdates(request);
        } else {
            return new ArcUpdate[0];
        }
    }

    public ArcUpdate[] readArcUpdates(PersistentUpdatesRequest request) throws DataAccessException
    {

        List<ArcUpdate> arcUpdates = new ArrayList<>();
        FileReader fileReader;
        FileLock fileLock;
        RandomAccessFile randomAccessFile = null;
        try {

            randomAccessFile = new RandomAccessFile(m_aFile, "rw");
            fileReader = new FileReader(randomAccessFile.getFD());
            fileLock = randomAccessFile.getChannel().lock();
            if (fileLock.isValid()) {
                log.info("Lock acquired on file : " + m_aFile.getAbsolutePath());
            } else {
                log.warn("Could not acquire lock on file : " + m_aFile.getAbsolutePath());
            }
        } catch (IOException e) {
            log.error("Error occurred while locking the file ", e);
            IOUtils.closeQuietly(randomAccessFile);
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE,
                    new Object[] {m_aFile.getAbsolutePath()});
        }
        try (BufferedReader reader = new BufferedReader(fileReader))
        {
            VelocityUnit fileSpeedUnit = readSpeedUnit(reader, m_aFile);
            String line = reader.readLine();
            while (line != null) {
                // Arc records are "mapKey:offset,speed,type,exclude", with map key and offset in
                // hexadecimal.
                StringTokenizer sTok = new StringTokenizer(line, ":,");
                // Parsed as long and cast, so hex values up to FFFFFFFF fit; for example, FFFFFFFF
                // becomes -1.
                int mapKey = (int) Long.parseLong(sTok.nextToken(), 16);
                int offset = (int) Long.parseLong(sTok.nextToken(), 16);
                // Skip lines not matching the requested map keys and offsets
                int[] mapKeyList = request.getMapKey();
                int[] offSetList = request.getOffSet();

                // A line is kept when each non-empty request list contains its value; for example,
                // map keys {5} with no offsets keeps every line whose map key is 5.
                if (!(mapKeyList.length > 0 && !ArrayUtils.contains(mapKeyList, mapKey) ||
                        offSetList.length > 0 && !ArrayUtils.contains(offSetList, offset))) {
                    // Read speed
                    float speed = Float.parseFloat(sTok.nextToken());
                    // Read type
                    byte type = Byte.parseByte(sTok.nextToken());
                    // Read exclude
                    boolean exclude = (sTok.nextToken()).equalsIgnoreCase("true");

                    ArcUpdate update = new ArcUpdate(mapKey, offset);
                    // Uses the same round-and-clamp steps as convertSpeed.
                    if (speed != -1) {
                        long convertedVal = Math.round(VelocityUnit.convert(speed, fileSpeedUnit, Engine.ENGINE_SPEED_UNIT));
                        convertedVal = Math.min(convertedVal, Short.MAX_VALUE);
                        convertedVal = Math.max(convertedVal, Short.MIN_VALUE);
                        update.setSpeed((short) convertedVal);
                    }
                    // A type of -1 leaves the type unchanged, and exclude is true only for the
                    // text "true" in any case.
                    if (type != -1) {
                        update.setType(type);
                    }
                    update.setExclude(exclude);
                    arcUpdates.add(update);
                    // Stops after as many matches as there are requested map keys; with no map
                    // keys listed this never triggers, and every line is read.
                    if (arcUpdates.size() == mapKeyList.length) {
                        break;
                    }
                }

                line = reader.readLine();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            throw new DataAccessException(EngineErrorCodes.ERROR_READING_FILE,
                    new Object[] {m_aFile.getAbsolutePath()});
        }
        finally {
            if (!fileLock.isValid()) {
                log.info("Lock released on file : " + m_aFile.getAbsolutePath());
            }
        }
        return arcUpdates.toArray(new ArcUpdate[0]);
    }
}
