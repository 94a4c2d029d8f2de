/*
 * Holds a matrix query's settings as plain fields behind the MatrixQuery getters. The start and
 * end arrays and the query type come from the constructor, and every other option has a default
 * that setters can replace. No setter checks ranges, and only setUpdates rejects null.
 */
package com.pb.routing.internal.engine;

import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.network.update.Update;
import com.pb.routing.internal.engine.util.Location;

public final class MatrixQueryImpl extends QueryImpl implements MatrixQuery {

    /**
     * The start and end arrays are stored as passed and returned as the same references, so later
     * changes made by the caller to these arrays show through.
     */
    private final Location[] m_starts;

    private final Location[] m_ends;

    private boolean m_useDynamicOverrides = true;

    /**
     * The -1 is always overwritten by the constructor. The interface names 0 for time and 1 for
     * distance, but the constructor and setQueryType accept any byte.
     */
    private byte m_queryType = -1;

    /**
     * Starts as a fresh TravelPreference, so the getter returns non-null unless a caller sets
     * null.
     */
    private TravelPreference m_travelPreferences = new TravelPreference();

    /**
     * Starts empty, and setUpdates refuses null, so getUpdates never returns null.
     */
    private Update[] m_updates = new Update[0];

    /**
     * Stays null unless setVehicleAttributes is called.
     */
    private VehicleAttributes m_vehicleAttributes;

    /**
     * By default we don't limit to Major Roads.
     */
    private boolean m_majorRoadsOnly = false;

    /**
     * The historic speed bucket.
     */
    private HistoricSpeedBucket m_historicSpeedBucket;

    /**
     * Flag to exclude toll roads or not.
     */
    private boolean m_avoidTollRoads;

    /**
     * Percentage of vehicles on local roads.
     */
    private int m_localRoadsLoadFactor;

    // ------------------------------------------------------------------------

    public MatrixQueryImpl(final Location[] start, final Location[] end,
            final byte type) {
        m_starts = start;
        m_ends = end;
        m_queryType = type;
    }

    /**
     * Gets the start locations.
     *
     * @return the start locations
     */
    public Location[] getStartLocations() {
        return m_starts;
    }

    public Location[] getEndLocations() {
        return m_ends;
    }

    public void setUseDynamicOverrides(boolean useDynamicOverrides) {
        m_useDynamicOverrides = useDynamicOverrides;
    }

    public boolean getUseDynamicOverrides() {
        return m_useDynamicOverrides;
    }

    public void setQueryType(byte type) {
        m_queryType = type;
    }

    public byte getQueryType() {
        return m_queryType;
    }

    public void setTravelPreferences(TravelPreference travelPreferences) {
        m_travelPreferences = travelPreferences;
    }

    public TravelPreference getTravelPreferences() {
        return m_travelPreferences;
    }

    public void setUpdates(Update[] updates) {
        // Rejecting null here leaves the earlier array in place and keeps the getUpdates
        // guarantee.
        if (updates == null) {
            throw new NullPointerException();
        }
        m_updates = updates;
    }

    public Update[] getUpdates() {
        return m_updates;
    }

    /**
     * Gets the vehicle attributes.
     *
     * @return a {@link VehicleAttributes} object.
     */
    public VehicleAttributes getVehicleAttributes() {
        return m_vehicleAttributes;
    }

    /**
     * Sets the vehicle attributes.
     *
     * @param vehicleAttributes
     *            a {@link VehicleAttributes} object.
     */
    public void setVehicleAttributes(final VehicleAttributes vehicleAttributes) {
        m_vehicleAttributes = vehicleAttributes;
    }

    public void setUseMajorRoadsOnly(boolean majorRoadsOnly) {
        m_majorRoadsOnly = majorRoadsOnly;
    }

    public boolean getUseMajorRoadsOnly() {
        return m_majorRoadsOnly;
    }

    public HistoricSpeedBucket getHistoricSpeedBucket() {
        return m_historicSpeedBucket;
    }

    public void setHistoricSpeedBucket(HistoricSpeedBucket historicSpeedBucket) {
        m_historicSpeedBucket = historicSpeedBucket;
    }

    public boolean isAvoidTollRoads() {
        return m_avoidTollRoads;
    }

    public void setAvoidTollRoads(boolean avoidTollRoads) {
        m_avoidTollRoads = avoidTollRoads;
    }

    public int getLocalRoadsLoadFactor() {
        return m_localRoadsLoadFactor;
    }

    public void setLocalRoadsLoadFactor(int localRoadsLoadFactor) {
        m_localRoadsLoadFactor = localRoadsLoadFactor;
    }

}
