package com.pb.routing.internal;

import com.mapinfo.midev.unit.Velocity;
import com.pb.routing.common.RoadType;
import com.pb.routing.common.RoutingLog;
import com.pb.routing.engine.exceptions.BaseException;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.EngineException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.OutOfMemoryException;
import com.pb.routing.engine.exceptions.QueryException;
import com.pb.routing.engine.exceptions.TimeOutException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.PersistentUpdatesQuery;
import com.pb.routing.internal.engine.PersistentUpdatesResponse;
import com.pb.routing.internal.engine.PersistentUpdatesResponseImpl;
import com.pb.routing.internal.engine.io.UpdatesReader;
import com.pb.routing.internal.engine.network.update.ArcUpdate;
import com.pb.routing.internal.engine.network.update.TypeUpdate;
import com.pb.routing.internal.update.RoadTypeSpeedPercentageUpdate;
import com.pb.routing.internal.update.RoadTypeSpeedUpdate;
import com.pb.routing.internal.update.RoadTypeSpeedUpdateRelative;
import com.pb.routing.internal.update.SegmentExclude;
import com.pb.routing.internal.update.SegmentRoadTypeUpdate;
import com.pb.routing.internal.update.SegmentSpeedUpdate;
import com.pb.routing.internal.update.Update;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 * Sends persistent updates to the engine and reads stored updates back.
 */
final class PersistentUpdatesRequestProcessor extends BaseProcessor {

    /**
     * The Log
     */
    private static final Log LOG = LogFactory.getLog(PersistentUpdatesRequestProcessor.class);

    /**
     * Directory holding the routing update files.
     */
    private File m_routingUpdateFilePath;
    /**
     * Replaced on each readUpdates call, so one processor instance should not read concurrently.
     */
    private UpdatesReader m_updatesReader;

    /**
     * Constructor
     *
     * @param engine the routing engine
     */
    public PersistentUpdatesRequestProcessor(Engine engine) {
        super(engine);
        // Read once here; the update file names are resolved against this directory.
        m_routingUpdateFilePath = engine.getRoutingUpdateFile();
    }

    /**
     * Creates a PersistentUpdatesQuery and sends it to the engine
     * @throws RoutingException if the engine fails to apply the updates
     */
    protected PersistentUpdatesResponse process(PersistentUpdatesRequest request)
            throws RoutingException {

        long startTime = System.currentTimeMillis();

        // No limit: applying persistent updates has no timeout.
        PersistentUpdatesQuery query = new QueryFactory(Long.MAX_VALUE).buildPersistentUpdatesQuery(request);
        try {
            // send engine a calculate request
            getEngine().calculate(query);
        }
        catch (TimeOutException e) {
            // The helper always throws, so the code after the try runs only when the call
            // succeeded.
            throwRoutingException(5002, e);
        }
        catch (DataAccessException e) {
            throwRoutingException(5001, e);
        }
        catch (UpdatesException e) {
            throwRoutingException(5001, e);
        }
        catch (QueryException e) {
            throwRoutingException(5001, e);
        }
        catch (EngineException e) {
            throwRoutingException(5001, e);
        }
        catch (InvalidInputException e) {
            throw convertException(e);
        }
        catch (OutOfMemoryException e) {
            throw new RoutingException(5007, new Object[]{String.valueOf(e.getCode())}, e);
        }

        if (RoutingLog.getLog().isDebugEnabled()) {
            double engineTime = (System.currentTimeMillis() - startTime) / 1000.0;
            RoutingLog.getLog().debug(
                11007, new Object[]{Double.valueOf(engineTime)});
        }

        PersistentUpdatesResponseImpl response =
            new PersistentUpdatesResponseImpl();

        RoutingLog log = RoutingLog.getLog();
        // Message 15000 is read with no arguments.
        String message = log.getString(15000, null);
        List<String> warnings = new ArrayList<>();

        response.setResultMessage(message);
        response.setWarnings(warnings);

        return response;

    }

    /**
     * Throws a RoutingException with the specified code.
     *
     * @param code The error code.
     * @param e The cause.
     * @throws RoutingException The exception to throw.
     */
    private void throwRoutingException(int code, BaseException e)
            throws RoutingException {
        throw new RoutingException(code, new Object[]{String.valueOf(e.getCode())}, e);
    }

    /**
     * Method for reading the updates. Filters the required updates based on the
     * various combination available in request.
     * <ul>
     * <li>UpdateType</li>
     * <li>MapKey, OffSet</li>
     * <li>RoadType</li>
     * <li>MapKey, OffSet, RoadType</li>
     * </ul>
     * @param request {@code PersistentUpdatesRequest} read updates request 
     * @return {@code ArrayList} of {@code Update} objects
     * @throws RoutingException if the request is not for reading updates or has a missing or wrong update type
     */
    public ArrayList<Update> readUpdates(PersistentUpdatesRequest request)  throws RoutingException{
       
        // Checked first, so a request that was never given a read type fails before any file is
        // opened.
        if (!request.isReadUpdates()) {
            throw new RoutingException("Request is not designated for reading updates.");
        }

        String type = request.getReadUpdateType();
        if (StringUtils.isBlank(type)) {
            throw new RoutingException("Specify the type of update you need to read.");
        }

        // Type names are compared ignoring case; anything other than these three is rejected.
        if (!type.equalsIgnoreCase("roadType") && !type.equalsIgnoreCase("Segment")
            && !type.equalsIgnoreCase("ALL")) {
            throw new RoutingException("Wrong Update Type " + type + " Specified.");
        }
        
        // constructing the file objects for the two update files
        File typeOverrideUpdates = new File(m_routingUpdateFilePath, DataManager.TYPE_OVERRIDES_FILENAME);
        File arcOverrideUpdates = new File(m_routingUpdateFilePath, DataManager.ARC_OVERRIDES_FILENAME);
        
        m_updatesReader = new UpdatesReader(arcOverrideUpdates, typeOverrideUpdates);
        
        ArrayList<Update> updates = new ArrayList<Update>();

        if (type.equalsIgnoreCase("roadType")) {
            updates.addAll(readTypeUpdates(request));
        }
        else if (type.equalsIgnoreCase("Segment")) {
            updates.addAll(readArcUpdates(request));
        }
        else {
            // For ALL, segment updates come before road type updates in the list.
            updates.addAll(readArcUpdates(request));
            updates.addAll(readTypeUpdates(request));
        }
        return updates;
    }

    /**
     * Reads the stored segment updates and converts them to exclude, speed
     * and road type updates.
     *
     * @param request the read updates request
     * @return {@code List} of {@code Update} objects
     */
    private List<Update> readArcUpdates(PersistentUpdatesRequest request) {
        ArcUpdate[] records = null;

        try {
           records = m_updatesReader.readArcUpdates(request);
        }
        catch (DataAccessException e) {
            // Read failures become unchecked exceptions, outside the RoutingException the method
            // declares.
            LOG.error(e);
            throw new RuntimeException("Error while reading the updates", e);
        }

        List<Update> updates = new ArrayList<>(records.length);
        for (ArcUpdate arcUpdate : records) {
            String segmentID = 
                Integer.toHexString(arcUpdate.getMapKey()) + ":" + Integer.toHexString(arcUpdate.getOffset());
            // The checks are independent, so one stored record can give up to three updates.
            if (arcUpdate.getExclude()) {
                updates.add(new SegmentExclude(segmentID));
            }
            if (arcUpdate.isSpeedSet()) {
                updates.add(
                    new SegmentSpeedUpdate(
                        segmentID, 
                        new Velocity(arcUpdate.getSpeed(), Engine.ENGINE_SPEED_UNIT)));
            } 
            if (arcUpdate.isTypeSet()) {
                updates.add(
                    new SegmentRoadTypeUpdate(
                        segmentID, 
                        RoadType.getRoadType(arcUpdate.getType())));
            }
        }
        return updates;
    }

    /**
     * Reads the stored road type updates and converts them to speed,
     * percentage and relative speed updates.
     * @param request the read updates request
     * @return {@code List} of {@code Update} objects
     */
    private List<Update> readTypeUpdates(PersistentUpdatesRequest request) {
        TypeUpdate[] records = null;
       
        try {
            records = m_updatesReader.readTypeUpdates(request);
        }
        catch (DataAccessException e) {
            LOG.error(e);
            throw new RuntimeException("Error while reading the updates", e);
        }

        List<Update> updates = new ArrayList<>(records.length);
        for (TypeUpdate typeUpdate : records) {
            RoadType roadtype = RoadType.getRoadType(typeUpdate.getType());
            if (typeUpdate.isSpeedSet()) {
                updates.add(
                    new RoadTypeSpeedUpdate(
                        roadtype, 
                        new Velocity(typeUpdate.getSpeed(), Engine.ENGINE_SPEED_UNIT)));
            }
            if (typeUpdate.isPercentageChangeSet()) {
               // stored as a factor; convert to a whole percentage change
               int percentageInt = (int)Math.round((typeUpdate.getPercentageChange() - 1) * 100);
               updates.add(
                    new RoadTypeSpeedPercentageUpdate(
                        roadtype,
                        percentageInt));
            }
            if (typeUpdate.isRelativeChangeSet()) {
                updates.add(new RoadTypeSpeedUpdateRelative(roadtype,
                        new Velocity(typeUpdate.getRelativeChange(), Engine.ENGINE_SPEED_UNIT)));
            }
        }
        return updates;
    }
}
