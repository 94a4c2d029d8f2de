package com.pb.routing.internal.engine.processing;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.DataQuery;
import com.pb.routing.internal.engine.DataResponseImpl;
import com.pb.routing.internal.engine.EngineErrorCodes;
import com.pb.routing.internal.engine.network.ArcKey;
import com.pb.routing.internal.engine.network.LowLevelData;
import com.pb.routing.internal.engine.network.update.LayeredNetworkUpdates;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.Location;

/**
 * DataProcessor contains the business logic to build the DataResponse. This is
 * built from the low level package. A DataQuery is processed to retrieve the
 * segment information contained within an Arc.
 */
final class DataProcessor {
    private DataManager m_manager;
    
    /**
     * Instantiate a new DataProcessor.
     * 
     * @param manager The DataManager used to access the data.
     */
    public DataProcessor(DataManager manager) {
        m_manager = manager;
    }
    
    
    /**
     * Process a DataQuery and return a DataResponse. The DataQuery 
     * can be a Location or a segment ID.
     * @param query the DataQuery to process, DataQuery can contain either a Location or
     * a segmentID.
     * @return DataResponse built from the query.
     * @throws DataAccessException If a data error occurs. Typically a problem
     * with the data or the installation.
     * @throws InvalidInputException If the user input is invalid for the request.
     */
    public DataResponseImpl process(DataQuery query) 
        throws DataAccessException, InvalidInputException {
        
        // build the updates
        NetworkUpdates networkUpdates = buildUpdates(query);
        
        LowLevelData lowLevelData = new LowLevelData(m_manager);
        Arc[] arcs;
        
        // Only object types 0 (a Location) and 1 (a segment id String) are handled; any other type
        // throws IllegalArgumentException.
        byte type = query.getObjectType();
        switch (type) {
        case DataQuery.OBJECT_TYPE_LOCATION: {
            // location
            Location loc = (Location) query.getObject();
            ArcKey[] arcKeys = lowLevelData.getArcs(loc);
            // The updates may be null when dynamic overrides are off or no layer has updates.
            arcs = m_manager.buildArcs(arcKeys, networkUpdates, false);
            break;
        }
        case DataQuery.OBJECT_TYPE_SEGMENT: {
            // segment id
            String segmentId = (String) query.getObject();
            ArcKey[] arcKeys;
            // With associated arcs requested the key is expanded through the updates, so arcs
            // changed by overrides are found as well.
            if (query.getFindAssociatedArcs()) {
                ArcKey associatedArcKey = new ArcKey(segmentId);
                arcKeys = lowLevelData.getAssociatedArcs(associatedArcKey, networkUpdates);
            } else {
                arcKeys = new ArcKey[] {new ArcKey(segmentId)};
            }
            // Failures while building arcs for a user-given segment id are reported as invalid
            // input with code 51005 naming that id, rather than as data errors.
            try {
                arcs = m_manager.buildArcs(arcKeys, networkUpdates, false);
            } catch (NegativeArraySizeException | DataAccessException | ArrayIndexOutOfBoundsException 
                | IllegalStateException ex) {
                throw new InvalidInputException(EngineErrorCodes.ERROR_INVALID_SEGMENT_ID, new Object[] {segmentId});
            }
            break;
        }
        default:
            throw new IllegalArgumentException();
        }

        return new DataResponseImpl(arcs);
    }
    
    
    //--------------------------------------------------------------------------
    
    
    /**
     * Create the one or two NetworkUpdates objects that will be applied while data 
     * is being read. Null is returned if there are no NetworkUpdates or
     * the NetworkUpdates do not contain updates.
     */
    private NetworkUpdates buildUpdates(DataQuery query) {
        // Stays null unless dynamic overrides are requested and at least one update layer holds
        // updates.
        NetworkUpdates result = null;
        if (query.getUseDynamicOverrides()) {
            NetworkUpdates persistent = m_manager.getPersistentUpdates();
            if (persistent.getHasUpdates()) {
                result = persistent;
            }
            
            NetworkUpdates miTraffic = m_manager.getMiTrafficUpdates();
            if (miTraffic.getHasUpdates()) {
                // When both layers hold updates they are combined in one LayeredNetworkUpdates,
                // with persistent updates first and traffic updates second.
                if (result != null) {
                    result = new LayeredNetworkUpdates(result, miTraffic);
                } else {
                    result = miTraffic;
                }
            }
        }
        
        return result;
    }

}
