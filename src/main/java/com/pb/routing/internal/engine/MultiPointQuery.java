package com.pb.routing.internal.engine;

import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.network.update.Update;
import com.pb.routing.internal.engine.util.Location;

/**
 * A variant of a query that calculates the best route from a start or 
 * destination point that goes through an arbitrary number of intermediate
 * or "included" points.
 * 
 * @see Query
 * @see MultiPointQueryImpl
 * @see MultiPointResponse
 */
public interface MultiPointQuery
    extends Query
{
    /**
     * Values returned by getQueryType; the same numbers are declared in RouteQuery, so a change
     * here must be made there as well.
     */
    public final static byte QUERY_TYPE_TIME = 0;
    public final static byte QUERY_TYPE_DISTANCE = 1;

    /**
     * The location to calculate route from.
     */
    Location getStartLocation();

    /**
     * The location to calculate route to.
     */
    Location getEndLocation();

    /**
     * An optional set of locations through which to include in the calculation of route.
     */
    Location [] getIntermediateLocations();

    /**
     * Is distance or time used while calculating the best route.
     */
    byte getQueryType();

    /**
     * Are dynamic overrides used while calculating the route.
     */
    boolean getUseDynamicOverrides();

    /**
     * Are intermediate (included) points ordered such that the total time or distance traveled is a minimum?
     */
    boolean getOptimizePoints();

    /**
     * Gets the stability of the solution, in time or distance units depending on
     * what the query type is.
     */
    float getSolutionStability();

    /**
     * The preferences for the selected vehicle type.
     */
    TravelPreference getTravelPreferences();

    /**
     * Ad hoc updates the user has selected.
     */
    Update [] getUpdates();

    /**
     * The vehicle selected to calculate the route from.
     */
    VehicleAttributes getVehicleAttributes();

    /**
     * Set the vehicle selected to calculate the route from.
     */
    void setVehicleAttributes(VehicleAttributes vehicleAttributes);

    /**
     * Is the route to consist of major roads only?
     */
    boolean getUseMajorRoadsOnly();

    /**
     * The historic speed bucket (time of day and day of week) that determines the historic speeds that
     * are used to calculate the best route.
     */
    HistoricSpeedBucket getHistoricSpeedBucket();

    /**
     * Are toll roads to be avoided?
     */
    boolean isAvoidTollRoads();

    /**
     * Load factor for local roads; only stored and returned here. The route implementation
     * defaults it to 1, the multi-point implementation to 0.
     */
    int getLocalRoadsLoadFactor();
}
