/*
 * Holds the parameters of a route from a start through intermediate locations to an end, which the
 * engine reads through the MultiPointQuery getters. The three location inputs and the query type
 * come from the constructor. Every other option is a mutable field whose setter stores the value
 * as given; only setUpdates checks for null. Timeout handling comes from QueryImpl. Arrays are
 * stored and returned by reference, so later changes to a passed array show through the getters.
 */
package com.pb.routing.internal.engine;

import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.network.update.Update;
import com.pb.routing.internal.engine.util.Location;

public final class MultiPointQueryImpl
   extends QueryImpl
   implements MultiPointQuery
{
    private final Location m_start;
    private final Location m_end;
    private final Location [] m_intermediate;
    private boolean m_useDynamicOverrides = true;
    private boolean m_optimizePoints = true;
    /**
     * The default stability of 0.01 is read as time or distance, depending on the query type.
     */
    private float m_solutionStability = 0.01f;
    /**
     * The -1 initializer never survives, because the only constructor assigns queryType. The
     * expected values are QUERY_TYPE_TIME (0) or QUERY_TYPE_DISTANCE (1), though nothing checks
     * the range.
     */
    private byte m_queryType = -1;
    private TravelPreference m_travelPreferences = new TravelPreference();
    /**
     * This starts as an empty array and setUpdates refuses null, so getUpdates never returns null.
     */
    private Update [] m_updates = new Update[0];
    private VehicleAttributes m_vehicleAttributes = null;
    private boolean m_majorRoadsOnly = false;
    /**
     * This stays null until setHistoricSpeedBucket is called; the toll flag and the load factor
     * likewise default to false and 0.
     */
    private HistoricSpeedBucket m_historicSpeedBucket;
    private boolean m_avoidTollRoads;
    private int m_localRoadsLoadFactor;

    /**
     * The intermediate array is stored as given, with no null or empty check, so
     * getIntermediateLocations can return null.
     */
    public MultiPointQueryImpl(Location start, Location end, Location [] intermediate, byte queryType)
    {
        m_start = start;
        m_end = end;
        m_intermediate = intermediate;
        m_queryType = queryType;
    }

    public Location getStartLocation()
    {
        return m_start;
    }

    public Location getEndLocation()
    {
        return m_end;
    }

    public Location [] getIntermediateLocations()
    {
        return m_intermediate;
    }

    public void setOptimizePoints(boolean optimizePoints)
    {
        m_optimizePoints = optimizePoints;
    }

    public boolean getOptimizePoints()
    {
        return m_optimizePoints;
    }

    public void setSolutionStability(float solutionStability)
    {
        m_solutionStability = solutionStability;
    }

    public float getSolutionStability()
    {
        return m_solutionStability;
    }

    public void setQueryType(byte queryType)
    {
        m_queryType = queryType;
    }

    public byte getQueryType()
    {
        return m_queryType;
    }

    public void setUseDynamicOverrides(boolean useDynamicOverrides)
    {
        m_useDynamicOverrides = useDynamicOverrides;
    }

    public boolean getUseDynamicOverrides()
    {
        return m_useDynamicOverrides;
    }

    public void setTravelPreferences(TravelPreference travelPreferences)
    {
        m_travelPreferences = travelPreferences;
    }
    public TravelPreference getTravelPreferences()
    {
        return m_travelPreferences;
    }

    public void setUpdates(Update [] updates)
    {
        if (updates == null)
        {
            throw new NullPointerException();
        }
        m_updates = updates;
    }

    public Update [] getUpdates()
    {
        return m_updates;
    }

    public VehicleAttributes getVehicleAttributes()
    {
        return m_vehicleAttributes;
    }

    public void setVehicleAttributes(VehicleAttributes vehicleAttributes)
    {
        m_vehicleAttributes = vehicleAttributes;
    }

    public void setUseMajorRoadsOnly(boolean majorRoadsOnly)
    {
        m_majorRoadsOnly = majorRoadsOnly;
    }

    public boolean getUseMajorRoadsOnly()
    {
        return m_majorRoadsOnly;
    }

    public HistoricSpeedBucket getHistoricSpeedBucket()
    {
        return m_historicSpeedBucket;
    }

    public void setHistoricSpeedBucket(HistoricSpeedBucket histBucket)
    {
        m_historicSpeedBucket = histBucket;
    }

    public boolean isAvoidTollRoads()
    {
        return m_avoidTollRoads;
    }

    public void setAvoidTollRoads(boolean avoid)
    {
        m_avoidTollRoads = avoid;
    }

    public int getLocalRoadsLoadFactor()
    {
        return m_localRoadsLoadFactor;
    }

    public void setLocalRoadsLoadFactor(int loadFactor)
    {
        m_localRoadsLoadFactor = loadFactor;
    }
}
