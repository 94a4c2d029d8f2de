/*
 * Turns one matrix route request into a grid of per-pair costs. process rejects empty start or end
 * arrays, builds a single MatrixQuery through QueryFactory, runs the engine once and maps each
 * engine exception type to a RoutingException code. It then converts every PathCost cell into a
 * RouteCost with PathCostToRouteCost, pairing row i with the query's start location i and column j
 * with end location j. The response carries the preferences, the override flag, the cost grid and
 * the de-duplicated union of the engine's warnings and one 6002 error per unreachable pair.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.geometry.impl.DirectPositionArray;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.RoutingLog;
import com.pb.routing.common.Time;
import com.pb.routing.common.util.RoutingUtils;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.EngineException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.OutOfMemoryException;
import com.pb.routing.engine.exceptions.QueryException;
import com.pb.routing.engine.exceptions.TimeOutException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.exceptions.ErrorInfo;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.MatrixQuery;
import com.pb.routing.internal.engine.MatrixResponse;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.PathCost;
import com.pb.routing.internal.preferences.MatrixRoutePreferences;
import com.pb.routing.internal.preferences.Preferences;
import com.pb.routing.internal.request.MatrixRouteRequest;
import com.pb.routing.internal.response.matrix.MatrixRouteResponse;
import com.pb.routing.internal.response.matrix.RouteCost;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * Processes MatrixRouteRequests using the routing engine.
 *
 */
final class MatrixRouteRequestProcessor extends BaseProcessor {

    
    /**
     * Create a new MatrixRouteRequestProcessor for the RoutingEngine supplied
     * @param engine the RoutingEngine
     */
    public MatrixRouteRequestProcessor(Engine engine) {
        super(engine);
    }

    
    /**
     * Process the MatrixRouteRequest.
     * @param request
     * @return MatrixRouteResponse
     */
    protected MatrixRouteResponse process(MatrixRouteRequest request, boolean userPrefsOverridden)
            throws RoutingException {
        DirectPositionArray startPoints = request.getStartPoints();
        DirectPositionArray endPoints = request.getEndPoints();
        
        // A null array is tested before size() is called on it; if either side is null or empty
        // the whole request fails with 6004 before any query is built.
        if ( startPoints == null || startPoints.size() == 0 ||
                endPoints == null || endPoints.size() == 0 ) {
            throw new RoutingException(6004, null);
        }
        
        // Log the start and end points
        if (RoutingLog.getLog().isDebugEnabled()) {
            RoutingLog.getLog().debug( 11005,
                    new Object[] {Integer.valueOf(startPoints.size()), Integer.valueOf(endPoints.size())});
        }
        // Run the engine and deal with exceptions
        long startTime = System.currentTimeMillis();
        
        // The timeout comes from the request preferences, and the built query keeps the resolved
        // start and end Locations that are read back when the matrix is converted.
        MatrixQuery query = new QueryFactory(request.getPreferences().getTimeout())
                .buildMatrixQuery(request, request.getPreferences());
        
        MatrixResponse response;

        // Timeouts become 5002, out-of-memory becomes 5007 and invalid input goes through
        // convertException. Data access, update, query and any other engine failures all become
        // 5001, with the engine's numeric code passed as a string argument.
        try {
            response = getEngine().calculate(query);
        } catch (TimeOutException e) {
            throw new RoutingException(5002, e.getArgs(), e);
        } catch (DataAccessException e) {
            throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
        } catch (UpdatesException e) {
            throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
        } catch (QueryException e) {
            throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
        } catch (InvalidInputException e) {
            throw convertException(e);
        } catch (OutOfMemoryException e) {
            throw new RoutingException(5007, new Object[]{String.valueOf(e.getCode())}, e);
        } catch (EngineException e) {
            throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
        }

        // Log the time taken if required
        if (RoutingLog.getLog().isDebugEnabled()) {
            // Converts the elapsed milliseconds to seconds, so a run of 2500 ms logs 2.5.
            double engineTime = ( System.currentTimeMillis() - ( double ) startTime ) / 1000;
            RoutingLog.getLog().debug( 11007, new Object[] { Double.valueOf( engineTime ) } );
        } // if

        PathCost[][] pathCost = response.getPathCosts();
        
        // Only the outer dimension is fixed here; each row is sized from its own PathCost row
        // inside the loop.
        RouteCost[][] routeCost = new RouteCost[pathCost.length][];
        
        MatrixRoutePreferences prefs = request.getPreferences();
        
        Set<ErrorInfo> pathCouldNotBeCalculatedErrors = new HashSet<ErrorInfo>();
        
        for (int i = 0; i < pathCost.length; i++) {
            
            routeCost[i] = new RouteCost[pathCost[i].length];
            
            for (int j = 0; j < pathCost[i].length; j++) {
                
                // Relies on the response grid having one row per query start location and one
                // column per query end location.
                Location sp = query.getStartLocations()[i];
                Location ep = query.getEndLocations()[j];
                
                // Turns the engine's cell into a RouteCost in the user's units, or into an
                // error-coded RouteCost when the engine gave no path or gave the unreachable
                // marker.
                routeCost[i][j] = PathCostToRouteCost(pathCost[i][j], prefs, sp, ep);
                
                // 6002: no path could be calculated between the points
                if (6002 == routeCost[i][j].getCode()) {                    
                    // The error goes into a set, so an ErrorInfo equal to one already collected is
                    // kept only once.
                    pathCouldNotBeCalculatedErrors.add(new ErrorInfo(6002,
                            RoutingUtils.getRoutingBundleMessage(
                                    6002, new Object[] {sp.toString(), ep.toString()})));
                }
            } // for

        } // for
        
        MatrixRouteResponse result = new MatrixRouteResponse();

        result.setPreferences(prefs);
        // The flag is set only when true; otherwise the response keeps its own default.
        if( userPrefsOverridden ) {
            result.setUserPrefsOverridden(true);
        }
        result.setRouteCosts(routeCost);
        result.setWarnings(getAllUniqueErrors(response.getWarnings(), pathCouldNotBeCalculatedErrors));
        

        return result;
    }
    

    /**
     * Get a list of all unique errors
     * 
     * @param warnings warnings returned by the engine
     * @param pathCouldNotBeCalculatedErrors errors
     * @return A non null list of errorinfo objects.
     */
    @SuppressWarnings("unchecked")
    private List<ErrorInfo> getAllUniqueErrors(List<ErrorInfo> warnings, Set<ErrorInfo> pathCouldNotBeCalculatedErrors) {
        // Collecting into a HashSet merges duplicates between engine warnings and path errors, and
        // the returned list's order does not follow either input's order.
        Set<ErrorInfo> errors = new HashSet<ErrorInfo>();
        
        // isNotEmpty treats null and empty alike, so a missing warnings list simply adds nothing.
        if (CollectionUtils.isNotEmpty(warnings)) {
            errors.addAll(warnings);
        }
        
        if (CollectionUtils.isNotEmpty(pathCouldNotBeCalculatedErrors)) {
            errors.addAll(pathCouldNotBeCalculatedErrors);
        }
        return new ArrayList<ErrorInfo>(errors);
    }
    
    
    /**
     * Transforms a PathCost to a RouteCost object
     * @param pathCost - the PathCost object to transform
     * @param prefs - The preferences associated with the Path Cost
     * @param startPoint - The start point of this path.
     * @param endPoint - The end point of this path.
     * @return - A newly created RouteCost
     */
    private RouteCost PathCostToRouteCost(PathCost pathCost, Preferences prefs, Location startPoint, Location endPoint) {

        Time time;
        Length distance;
        boolean fellBackToMajorRoads;
        Preferences.UnitPreferences unitPrefs = prefs.getUnitPreferences();
        // Unit preferences are required; without them the method throws an
        // IllegalArgumentException with no message.
        if (unitPrefs == null) {
            throw new IllegalArgumentException();
        }
        LinearUnit distanceUnit = unitPrefs.getDistanceUnitObject();
        TimeUnit timeUnit = unitPrefs.getTimeUnitObject();
        
        // When the engine gives no cost for a pair, the result carries code 6002 with both points
        // formatted as "(longitude,latitude)". The fallback flag is taken from the engine's
        // processing options rather than from a path.
        if (pathCost == null) {
            return new RouteCost(new Object[] {
                    String.valueOf("(" + startPoint.getLongitude() ) + "," + String.valueOf(startPoint.getLatitude() + ")"),
                    String.valueOf("(" + endPoint.getLongitude() ) + "," + String.valueOf(endPoint.getLatitude()   + ")") },
                    6002,
                    getEngine().getProcessingOptions().allowFallback());
        }
        
        // A value of Integer.MAX_VALUE in meters or seconds marks an unreachable point
        if (pathCost.getDistance() != null && pathCost.getDistance().getValue() == Integer.MAX_VALUE &&
                LinearUnit.METER.equals(pathCost.getDistance().getUnit()) &&
                pathCost.getTime() != null && pathCost.getTime().getValue() == Integer.MAX_VALUE &&
                TimeUnit.SECOND.equals(pathCost.getTime().getUnit())) {
            
            // Both distance and time at the marker value means neither end could be reached. This
            // check must come before the two single checks, or such a pair would be reported with
            // only its start point.
            return new RouteCost(new Object[] {
                    String.valueOf("(" + startPoint.getLongitude() + ","
                            + startPoint.getLatitude() + ","
                            + startPoint.getLevel() + ")"
                            + " and (" 
                            + endPoint.getLongitude() + ","
                            + endPoint.getLatitude() + ","
                            + endPoint.getLevel() + ")") },
                    5008,
                    false);
        }
        
        // Only the distance is at the marker, so the 5008 result names just the start point, with
        // its level.
        if (pathCost.getDistance() != null && pathCost.getDistance().getValue() == Integer.MAX_VALUE &&
                LinearUnit.METER.equals(pathCost.getDistance().getUnit())) {
            
            return new RouteCost(new Object[] {
                    String.valueOf("(" + startPoint.getLongitude() + ","
                            + startPoint.getLatitude() + ","
                            + startPoint.getLevel() + ")") },
                    5008,
                    false);
        }
        
        // Only the time is at the marker, so the 5008 result names just the end point, with its
        // level.
        if (pathCost.getTime() != null && pathCost.getTime().getValue() == Integer.MAX_VALUE &&
                TimeUnit.SECOND.equals(pathCost.getTime().getUnit())) {
            
            return new RouteCost(new Object[] {
                    String.valueOf("(" + endPoint.getLongitude() + ","
                            + endPoint.getLatitude() + ","
                            + endPoint.getLevel() + ")") },
                    5008,
                    false);
        }
        
        // Distance and time are read in the units chosen in the preferences, so the RouteCost is
        // expressed in those units rather than in the engine's meters and seconds.
        double distanceInUnits = pathCost.getDistance().getValue(distanceUnit);

        double timeInUnits = pathCost.getTime().getValue(timeUnit);
        
        // Carried through from the engine to show that this pair's cost was calculated using major
        // roads.
        fellBackToMajorRoads = pathCost.isMajorRoadCalc();
        
        time = new Time(timeInUnits, timeUnit);
        distance = new Length(distanceInUnits, distanceUnit);

        return new RouteCost(time, distance, fellBackToMajorRoads);
        
    }
}
