package com.pb.routing.internal;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.impl.DirectPositionArray;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.RoadType;
import com.pb.routing.common.Time;
import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.internal.engine.DataQuery;
import com.pb.routing.internal.engine.DataQueryImpl;
import com.pb.routing.internal.engine.IsoQuery;
import com.pb.routing.internal.engine.IsoQueryImpl;
import com.pb.routing.internal.engine.MatrixQuery;
import com.pb.routing.internal.engine.MatrixQueryImpl;
import com.pb.routing.internal.engine.MultiPointQuery;
import com.pb.routing.internal.engine.MultiPointQueryImpl;
import com.pb.routing.internal.engine.PersistentUpdatesQuery;
import com.pb.routing.internal.engine.PersistentUpdatesQueryImpl;
import com.pb.routing.internal.engine.RouteQuery;
import com.pb.routing.internal.engine.RouteQueryImpl;
import com.pb.routing.internal.engine.TravelPreference;
import com.pb.routing.internal.engine.network.update.LocationExclude;
import com.pb.routing.internal.engine.network.update.LocationExcludeReset;
import com.pb.routing.internal.engine.network.update.LocationSpeedPercentageUpdate;
import com.pb.routing.internal.engine.network.update.LocationSpeedReset;
import com.pb.routing.internal.engine.network.update.LocationSpeedUpdate;
import com.pb.routing.internal.engine.network.update.LocationSpeedUpdateRelative;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.LocationImpl;
import com.pb.routing.internal.preferences.IsoPreferences;
import com.pb.routing.internal.preferences.MatrixRoutePreferences;
import com.pb.routing.internal.preferences.MultiPointPreferences;
import com.pb.routing.internal.preferences.Preferences;
import com.pb.routing.internal.preferences.RoutingPreferences;
import com.pb.routing.internal.request.MatrixRouteRequest;
import com.pb.routing.internal.request.RoutingDataRequest;
import com.pb.routing.internal.response.iso.IsoDefinition;
import com.pb.routing.internal.route.IntermediatePoint;

import java.util.Iterator;
import java.util.Map;

import static com.pb.routing.internal.engine.network.update.Update.*;

/**
 * This class will create the various queries that the engine runs
 */
public final class QueryFactory
{

    /**
     * The timeout value in ms.  Engine queries must complete in less than this
     * time.
     */
    private long m_timeout = 0;

    /**
     * Constructs the query factory that will build the queries run the engine.
     *
     * @param timeout The timeout value in Milli-Seconds
     */
    public QueryFactory(long timeout)
    {
        // Zero is the field default; the value passed here is copied onto every query this factory
        // builds, unchanged and unvalidated.
        m_timeout = timeout;
    }

    /**
     * Creates a route query to be run by the router engine.
     *
     * @param startPoint The start point of the route
     * @param endPoint   The end point of the route
     * @param prefs  The preferences for routing.
     * @param vehicleAttributes The vehicle attributes for vehicle routing
     * @return a Query object that will be used by the engine to calculate the desired route
     */
    public RouteQuery buildRouteQuery(DirectPosition startPoint,
                                      DirectPosition endPoint,
                                      RoutingPreferences prefs,
                                      VehicleAttributes vehicleAttributes)
    {
        // The start point, end point and optimization type are fixed when the query is built;
        // everything after is set through setters, so a later setter may depend on nothing but
        // these three.
        RouteQueryImpl result = new RouteQueryImpl(routePointToLocation(startPoint),
                                                   routePointToLocation(endPoint),
                                                   getOptimizationType(prefs.getAlgorithmPreferences()));
        // A null travel preference means none are configured, so the setter is skipped and the
        // query keeps whatever default it was built with.
        TravelPreference travelPrefs = buildTravelPreference(prefs.getAlgorithmPreferences());
        if (travelPrefs != null)
            result.setTravelPreferences(travelPrefs);
        // The dynamic updates are converted on every call, so each query holds its own engine-side
        // update array. An unknown update type fails the whole build with
        // IllegalArgumentException.
        result.setUpdates(convertUpdates(prefs.getDynamicUpdatePrefs().getUpdates().getUpdates()));
        result.setTimeout(m_timeout);
        // Included points keep the order of the preference list, and each keeps its M value when
        // it has one.
        result.setIncludes(routePointsToLocations(prefs.getIncludedPoints()));
        result.setUseDynamicOverrides(prefs.getUsePersistentUpdates());
        result.setVehicleAttributes(vehicleAttributes);
        result.setUseMajorRoadsOnly(prefs.getMajorRoadsOnly());
        result.setHistoricSpeedBucket(prefs.getHistoricSpeedBucket());
        result.setAvoidTollRoads(prefs.isAvoidTollRoad());
        result.setLocalRoadsLoadFactor(prefs.getLocalRoadsLoadFactor());
        return result;
    }

    /**
     * Creates a multipoint query to be run by the router engine.
     *
     * @param startPoint          The start point of the route
     * @param endPoint            The end point of the route
     * @param intermediatePoints The intermediate points of the route
     * @param prefs    The preferences for routing.
     * @param optimizePoints     Optimize the intermediate points along the route
     * @param vehicleAttributes  The vehicle attributes for vehicle routing
     * @return a Query object that will be used by the engine to calculate the desired multipoint route
     */
    public MultiPointQuery buildMultiPointQuery(DirectPosition startPoint,
                                                DirectPosition endPoint,
                                                IntermediatePoint[] intermediatePoints,
                                                MultiPointPreferences prefs,
                                                boolean optimizePoints,
                                                VehicleAttributes vehicleAttributes)
    {
        // Intermediate points are turned into locations in array order, so the order the caller
        // gives is the order the engine receives.
        MultiPointQueryImpl result = new MultiPointQueryImpl(routePointToLocation(startPoint),
                                                         routePointToLocation(endPoint),
                                                         intermediatePointsToLocations(intermediatePoints),
                                                         getOptimizationType(prefs.getAlgorithmPreferences()));
        result.setVehicleAttributes(vehicleAttributes);
        TravelPreference travelPrefs = buildTravelPreference(prefs.getAlgorithmPreferences());
        if (travelPrefs != null)
            result.setTravelPreferences(travelPrefs);
        result.setUpdates(convertUpdates(prefs.getDynamicUpdatePrefs().getUpdates().getUpdates()));
        result.setTimeout(m_timeout);
        result.setOptimizePoints(optimizePoints);
        // The stop threshold is narrowed to float, so values beyond float precision lose digits
        // here.
        result.setSolutionStability((float)prefs.getStopThreshold());
        result.setUseMajorRoadsOnly(prefs.getMajorRoadsOnly());
        result.setUseDynamicOverrides(prefs.getUsePersistentUpdates());
        result.setHistoricSpeedBucket(prefs.getHistoricSpeedBucket());
        result.setAvoidTollRoads(prefs.isAvoidTollRoad());
        result.setLocalRoadsLoadFactor(prefs.getLocalRoadsLoadFactor());
        return result;
    }

    /**
     * Creates a matrix query to be run by the router engine.
     *
     * @param request The matrix route request
     * @param prefs   The preferences for routing.
     * @return The matrix query that will be used by the engine to calculate the desired matrix
     */
    public MatrixQuery buildMatrixQuery(MatrixRouteRequest request,
                                        MatrixRoutePreferences prefs)
    {
        // Start and end point lists are converted separately, so the matrix is start count by end
        // count; an empty list gives a zero-length array, not an error.
        MatrixQueryImpl result = new MatrixQueryImpl(routePointsToLocations(request.getStartPoints()),
                                                   routePointsToLocations(request.getEndPoints()),
                                                   getOptimizationType(prefs.getAlgorithmPreferences()));
        // Vehicle attributes come from the request here, whereas the route and multipoint builders
        // take them as a parameter.
        result.setVehicleAttributes(request.getVehicleAttributes());
        TravelPreference travelPrefs = buildTravelPreference(prefs.getAlgorithmPreferences());
        if (travelPrefs != null)
            result.setTravelPreferences(travelPrefs);
        result.setUpdates(convertUpdates(prefs.getDynamicUpdatePrefs().getUpdates().getUpdates()));
        result.setTimeout(m_timeout);
        result.setUseDynamicOverrides(prefs.getUsePersistentUpdates());
        result.setUseMajorRoadsOnly(prefs.getMajorRoadsOnly());
        result.setHistoricSpeedBucket(prefs.getHistoricSpeedBucket());
        result.setAvoidTollRoads(prefs.isAvoidTollRoad());
        result.setLocalRoadsLoadFactor(prefs.getLocalRoadsLoadFactor());
        return result;
    }

    /**
     * Creates a iso query to be run by the router engine.
     *
     * @param isoDefinition The definition of the iso to run the query for.
     * @param cost The iso cost, in seconds for time isos or meters otherwise.
     * @param prefs The preferences for routing.
     * @return The iso query that will be used by the engine to calculate the desired iso
     */
    public IsoQuery buildIsoQuery(IsoDefinition isoDefinition, int cost, IsoPreferences prefs)
    {
        IsoQueryImpl result;
        // Iso type 0 reads cost as seconds; any other value reads it as meters. The centre is
        // always built with a Z of 0 and no M value.
        if (isoDefinition.getIsoType() == 0)
            result = new IsoQueryImpl(new LocationImpl(isoDefinition.getLongitude(),
                                                       isoDefinition.getLatitude(),
                                                       (short)0),
                                      new Time(cost, TimeUnit.SECOND));
        else
            result = new IsoQueryImpl(new LocationImpl(isoDefinition.getLongitude(),
                                                       isoDefinition.getLatitude(),
                                                       (short)0),
                                      new Length(cost, LinearUnit.METER));
        result.setUseMajorRoadsOnly(prefs.getMajorRoadsOnly());
        // Iso queries never use the persistent overrides, whatever the preferences say, and they
        // get no travel preferences, dynamic updates or local roads load factor.
        result.setUseDynamicOverrides(false);
        result.setTimeout(m_timeout);
        result.setHistoricSpeedBucket(prefs.getHistoricSpeedBucket());
        result.setAvoidTollRoads(prefs.isAvoidTollRoad());
        return result;
    }

    /**
     * Creates a routing data query to be run by the router engine.
     *
     * @param  rq The routing data request.
     * @return The routing data query to run.
     */
    public DataQuery buildDataQuery(RoutingDataRequest rq)
    {
        DataQueryImpl rjsDQ;
        // Type 0 means the requested object must be a DirectPosition and type 1 a String,
        // otherwise the cast throws ClassCastException; any other type is rejected.
        if (rq.getType() == DataQuery.OBJECT_TYPE_LOCATION)
        {
            DirectPosition rp = (DirectPosition)rq.getRequestedObject();
            rjsDQ = new DataQueryImpl(routePointToLocation(rp));
        }
        else
            if (rq.getType() == DataQuery.OBJECT_TYPE_SEGMENT)
                rjsDQ = new DataQueryImpl((String)rq.getRequestedObject());
            else
                throw new IllegalArgumentException();

        // Data queries always read through the persistent overrides.
        rjsDQ.setUseDynamicOverrides(true);
        rjsDQ.setTimeout(m_timeout);
        return rjsDQ;
    }

    /**
     * Creates a persistent updates query to update the persistent updates in the router.
     *
     * @param  rq The persistent updates request
     * @return The persistent updates query
     */
    public PersistentUpdatesQuery buildPersistentUpdatesQuery(PersistentUpdatesRequest rq)
    {
        PersistentUpdatesQueryImpl rjsQ;
        // Restoring defaults ignores any updates carried by the request.
        if (rq.getRestoreDefaults())
            rjsQ = new PersistentUpdatesQueryImpl();
        else
            rjsQ = new PersistentUpdatesQueryImpl(convertUpdates(rq.getUpdates()));

        rjsQ.setFromMiTraffic(rq.getFromMiTraffic());

        return rjsQ;
    }

    /**
     * Converts the updates from the interfaces layer into updates useable to update the engine.
     *
     * @param updateList The interface layer updates
     * @return the engine updates to use in the query
     */
    private com.pb.routing.internal.engine.network.update.Update[] convertUpdates(
                                                                                  com.pb.routing.internal.update.Update[] updateList)
    {

        // The output array has the same length and order as the input, one engine update per input
        // entry; an empty input gives an empty array.
        com.pb.routing.internal.engine.network.update.Update[] result = new com.pb.routing.internal.engine.network.update.Update[updateList.length];

        for (int n = 0; n < updateList.length; n++)
            switch (updateList[n].getType())
            {
            case UPDATE_TYPE_SEGMENT_SPEED:
            {
                com.pb.routing.internal.update.SegmentSpeedUpdate u = (com.pb.routing.internal.update.SegmentSpeedUpdate)updateList[n];
                result[n] = new com.pb.routing.internal.engine.network.update.SegmentSpeedUpdate(u.getSegmentID(),
                                                                                             u.getVelocity());
            }
            break;

            case UPDATE_TYPE_SEGMENT_SPEED_RELATIVE:
            {
                com.pb.routing.internal.update.SegmentSpeedUpdateRelative u = (com.pb.routing.internal.update.SegmentSpeedUpdateRelative)updateList[n];
                result[n] = new com.pb.routing.internal.engine.network.update.SegmentSpeedUpdateRelative(u.getSegmentID(),
                                                                                             u.getVelocity());
            }
                break;

            case UPDATE_TYPE_SEGMENT_SPEED_PERCENTAGE:
            {
                com.pb.routing.internal.update.SegmentSpeedPercentageUpdate u = (com.pb.routing.internal.update.SegmentSpeedPercentageUpdate)updateList[n];
                result[n] = new com.pb.routing.internal.engine.network.update.SegmentSpeedPercentageUpdate(u.getSegmentID(),
                                                                                             u.getPercentage());
            }
                break;

            case UPDATE_TYPE_LOCATION_SPEED:
            {
                com.pb.routing.internal.update.PointSpeedUpdate u = (com.pb.routing.internal.update.PointSpeedUpdate)updateList[n];
                result[n] = new LocationSpeedUpdate(routePointToLocation(u.getPoint()),
                                                    u.getVelocity());
            }
                break;

            case UPDATE_TYPE_LOCATION_SPEED_RELATIVE:
            {
                com.pb.routing.internal.update.PointSpeedUpdateRelative u = (com.pb.routing.internal.update.PointSpeedUpdateRelative)updateList[n];
                result[n] = new LocationSpeedUpdateRelative(routePointToLocation(u.getPoint()),
                                                    u.getVelocity());
            }
                break;

            case UPDATE_TYPE_LOCATION_SPEED_PERCENTAGE:
            {
                com.pb.routing.internal.update.PointSpeedPercentageUpdate u = (com.pb.routing.internal.update.PointSpeedPercentageUpdate)updateList[n];
                result[n] = new LocationSpeedPercentageUpdate(routePointToLocation(u.getPoint()),
                                                   u.getPercentage());
            }
                break;

            case UPDATE_TYPE_ROADTYPE_SPEED:
            {
                com.pb.routing.internal.update.RoadTypeSpeedUpdate u = (com.pb.routing.internal.update.RoadTypeSpeedUpdate)updateList[n];
                // Road type updates pass only the road type key to the engine.
                result[n] = new com.pb.routing.internal.engine.network.update.RoadTypeSpeedUpdate(u.getRoadType().getKey(),
                                                                                              u.getVelocity());
            }
                break;

            case UPDATE_TYPE_ROADTYPE_SPEED_RELATIVE:
            {
                com.pb.routing.internal.update.RoadTypeSpeedUpdateRelative u = (com.pb.routing.internal.update.RoadTypeSpeedUpdateRelative)updateList[n];
                result[n] = new com.pb.routing.internal.engine.network.update.RoadTypeSpeedUpdateRelative(u.getRoadType().getKey(),
                                                                                              u.getVelocity());
            }
                break;

            case UPDATE_TYPE_ROADTYPE_SPEED_PERCENTAGE:
            {
                com.pb.routing.internal.update.RoadTypeSpeedPercentageUpdate u = (com.pb.routing.internal.update.RoadTypeSpeedPercentageUpdate)updateList[n];
                result[n] = new com.pb.routing.internal.engine.network.update.RoadTypeSpeedPercentageUpdate(u.getRoadType().getKey(),
                                                                                              u.getPercentage());
            }
                break;

            case UPDATE_TYPE_SEGMENT_ROADTYPE:
            {
                com.pb.routing.internal.update.SegmentRoadTypeUpdate u = (com.pb.routing.internal.update.SegmentRoadTypeUpdate)updateList[n];
                result[n] = new com.pb.routing.internal.engine.network.update.SegmentRoadTypeUpdate(u.getSegmentID(),
                                                                                                   u.getRoadType().getKey());
            }
                break;

            case EXCLUDE_TYPE_SEGMENT:
            {
                com.pb.routing.internal.update.SegmentExclude u = (com.pb.routing.internal.update.SegmentExclude)updateList[n];
                result[n] = new com.pb.routing.internal.engine.network.update.SegmentExclude(u.getSegmentID());
            }
                break;

            case EXCLUDE_TYPE_LOCATION:

            {
                com.pb.routing.internal.update.PointExclude u = (com.pb.routing.internal.update.PointExclude)updateList[n];
                result[n] = new LocationExclude(routePointToLocation(u.getPoint()));
            }
                break;

            case RESET_TYPE_SEGMENT_SPEED:
            {
                com.pb.routing.internal.update.SegmentSpeedReset u = (com.pb.routing.internal.update.SegmentSpeedReset)updateList[n];
                result[n] = new com.pb.routing.internal.engine.network.update.SegmentSpeedReset(u.getSegmentID());
            }
                break;

            case RESET_TYPE_SEGMENT_EXCLUDE:
            {
                com.pb.routing.internal.update.SegmentExcludeReset u = (com.pb.routing.internal.update.SegmentExcludeReset)updateList[n];
                result[n] = new com.pb.routing.internal.engine.network.update.SegmentExcludeReset(u.getSegmentID());
            }
                break;

            case RESET_TYPE_LOCATION_SPEED:
            {
                com.pb.routing.internal.update.PointSpeedReset u = (com.pb.routing.internal.update.PointSpeedReset)updateList[n];
                result[n] = new LocationSpeedReset(routePointToLocation(u.getPoint()));
            }
                break;

            case RESET_TYPE_LOCATION_EXCLUDE:
            {
                com.pb.routing.internal.update.PointExcludeReset u = (com.pb.routing.internal.update.PointExcludeReset)updateList[n];
                result[n] = new LocationExcludeReset(routePointToLocation(u.getPoint()));
            }
                break;

            case RESET_TYPE_ROADTYPE_SPEED:
            {
                com.pb.routing.internal.update.RoadTypeSpeedReset u = (com.pb.routing.internal.update.RoadTypeSpeedReset)updateList[n];
                result[n] = new com.pb.routing.internal.engine.network.update.RoadTypeSpeedReset(u.getRoadType().getKey());
            }
                break;

            case RESET_TYPE_SEGMENT_ROADTYPE:
            {
                com.pb.routing.internal.update.SegmentRoadTypeReset u = (com.pb.routing.internal.update.SegmentRoadTypeReset)updateList[n];
                result[n] = new com.pb.routing.internal.engine.network.update.SegmentRoadTypeReset(u.getSegmentID());
            }
                break;

            default:
                throw new IllegalArgumentException();
            }
        return result;
    }

    /**
     * Convert all of the intermediate points to locations to be used by the engine.
     *
     * @param point The interface layer points to convert
     * @return The location objects that can be used by the engine
     */
    private Location[] intermediatePointsToLocations(IntermediatePoint[] point)
    {
        // Only the route point of each intermediate point is used; anything else it carries is
        // dropped here.
        Location[] result = new Location[point.length];

        for (int n = 0; n < point.length; n++)
            result[n] = routePointToLocation(point[n].getRoutePoint());
        return result;
    }

    /**
     * Convert all of the route points to locations to be used by the engine.
     *
     * @param point The interface layer points to convert
     * @return The location objects that can be used by the engine
     */
    private Location[] routePointsToLocations(DirectPositionArray point)
    {
        Location[] result = new Location[point.size()];

        for (int n = 0; n < point.size(); n++)
            result[n] = routePointToLocation(point.getDirectPosition(n, new DirectPosition()));
        return result;
    }

    /**
     * Converts a route point to a location that can be used by the engine
     *
     * @param  point The point to convert
     * @return a location that can be used by the engine.
     */
    private Location routePointToLocation(DirectPosition point)
    {
        // The M value is passed on only when present. Z is cast to short, so fractions are
        // truncated and values outside the short range wrap.
        if (point.getM() != null)
        {
            Location result = new LocationImpl(point.getX(),
                                          point.getY(),
                                          (short)point.getZ(),
                                          point.getM());
            return result;
        }
        Location result = new LocationImpl(point.getX(),
                                      point.getY(),
                                      (short)point.getZ());
        return result;
    }

    /**
     * Gets the optimization type for the directions.
     *
     * @param prefs the preferences of the query.
     * @return The optimization type for the query.
     */
    private byte getOptimizationType(Preferences.AlgorithmPreferences prefs)
    {
        byte type;
        // Optimize-by 0 (distance) becomes the engine's distance type and 1 (time) its time type.
        // Any other value throws.
        if (prefs.getOptimizeBy() == 0)
            type = RouteQuery.QUERY_TYPE_DISTANCE;
        else
            if (prefs.getOptimizeBy() == 1) type = RouteQuery.QUERY_TYPE_TIME;
            else
                throw new IllegalArgumentException();
        return type;
    }

    /**
     * Builds the object for the query so that travel preferences can be used.
     *
     * @param prefs The preferences to generate travel preferences for
     * @return The TravelPreference object if travel prefereces can be used or null.
     */
    private TravelPreference buildTravelPreference(Preferences.AlgorithmPreferences prefs)
    {
        // Null preferences and an empty map both give null, which callers treat as meaning no
        // travel preferences.
        if (prefs == null)
            return null;

        Map map = prefs.getTravelPreferences();

        if (map.size() == 0)
            return null;

        TravelPreference result = new TravelPreference();

        for (Iterator i = map.keySet().iterator(); i.hasNext();)
        {
            RoadType type = (RoadType)i.next();
            // Each map value must be a Short, otherwise the cast throws. Only levels 0 to 3 are
            // accepted, and they pass through unchanged under the road type key.
            short s = ((Short)map.get(type)).shortValue();

            switch (s)
            {
            case TravelPreference.AVOID:
                result.setPreference(type.getKey(), TravelPreference.AVOID);
                break;

            case TravelPreference.LOW:
                result.setPreference(type.getKey(), TravelPreference.LOW);
                break;

            case TravelPreference.MEDIUM:
                result.setPreference(type.getKey(), TravelPreference.MEDIUM);
                break;

            case TravelPreference.HIGH:
                result.setPreference(type.getKey(), TravelPreference.HIGH);
                break;

            default:
                {
                    throw new IllegalArgumentException();
                }
            }
        }
        return result;
    }
}
