package com.pb.routing.internal.engine;

import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.network.update.Update;
import com.pb.routing.internal.engine.util.Location;

/**
 * A base query that calculates the best route from a start to a destination point 
 * using a specified distance or time measure, and taking all traffic conditions
 * into account.
 * 
 * @see Query
 * @see RouteQueryImpl
 * @see RouteResponse
 */
public interface RouteQuery
    extends Query
{
    /**
     * Values returned by getQueryType; identical to MultiPointQuery's constants, so both must
     * change together.
     */
    public final static byte QUERY_TYPE_TIME = 0;
    public final static byte QUERY_TYPE_DISTANCE = 1;

    /**
     * The location to calculate route from.
     * 
     * @return the start location.
     */
    Location getStartLocation ();

    /**
     * The location to calculate route to.
     * 
     * @return the end location.
     */
    Location getEndLocation ();

    /**
     * Are dynamic overrides used while calculating the route.
     */
    boolean getUseDynamicOverrides();

    /**
     * Is distance or time used while calculating the best route.
     */
    byte getQueryType();

    /**
     * The preferences for the selected vehicle type.
     */
    TravelPreference getTravelPreferences();

    /**
     * Specifies zero or more included locations.
     * 
     * @return the set of included locations.
     */
    Location [] getIncludes();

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
     * Load factor for local roads; the implementation defaults it to 1.
     */
    int getLocalRoadsLoadFactor();
}
