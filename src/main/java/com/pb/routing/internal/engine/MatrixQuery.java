package com.pb.routing.internal.engine;

import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.network.update.Update;
import com.pb.routing.internal.engine.util.Location;

public interface MatrixQuery extends Query {

    /**
     * These are the accepted values of getQueryType; the implementation starts at -1 until the
     * constructor or setter sets a value.
     */
    byte QUERY_TYPE_TIME = 0;
    byte QUERY_TYPE_DISTANCE = 1;

    // ------------------------------------------------------------------------

    /**
     * Gets the start locations.
     *
     * @return the start locations
     */
    Location[] getStartLocations();

    /**
     * Gets the end locations.
     *
     * @return the end locations
     */
    Location[] getEndLocations();

    /**
     * If this should use dynamic overrides.
     *
     * @return boolean
     */
    boolean getUseDynamicOverrides();

    byte getQueryType();

    TravelPreference getTravelPreferences();

    /**
     * This is never null in MatrixQueryImpl: it defaults to an empty array, and the setter rejects
     * null.
     */
    Update[] getUpdates();

    /**
     * Gets the vehicle attributes.
     *
     * @return a {@link VehicleAttributes} object.
     */
    VehicleAttributes getVehicleAttributes();

    /**
     * If this should use major roads only.
     *
     * @return boolean
     */
    boolean getUseMajorRoadsOnly();

    /**
     * Gets the historic speed bucket.
     *
     * @return the {@link HistoricSpeedBucket}
     */
    HistoricSpeedBucket getHistoricSpeedBucket();

    /**
     * If this should avoid toll roads.
     *
     * @return boolean
     */
    boolean isAvoidTollRoads();

    /**
     * Gets the local roads load factor (percent).
     *
     * @return int
     */
    int getLocalRoadsLoadFactor();

}
