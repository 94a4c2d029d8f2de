/*
 * Holds the parameters of a single start-to-end route query, which the engine reads through the
 * RouteQuery getters. Start, end and the optimization measure come from the constructor. Every
 * other option has a setter to be called before the query is handed on. Timeout handling comes
 * from QueryImpl, and arrays are stored and returned by reference without copying.
 */
package com.pb.routing.internal.engine;

import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.network.update.Update;
import com.pb.routing.internal.engine.util.Location;

public final class RouteQueryImpl
   extends QueryImpl
   implements RouteQuery
{
    private final Location m_start;
    private final Location m_end;
    private boolean m_useDynamicOverrides = true;
    /**
     * This is always replaced by the constructor's optimizeBy argument, which is expected to be
     * QUERY_TYPE_TIME (0) or QUERY_TYPE_DISTANCE (1); no range check is made.
     */
    private byte m_queryType = -1;
    /**
     * This is empty by default, but setIncludes stores null unchanged, so getIncludes may return
     * null after such a call.
     */
    private Location [] m_includes = new Location[0];
    private TravelPreference m_travelPreferences = new TravelPreference();
    /**
     * setUpdates rejects null, so this stays non-null from its empty default onward.
     */
    private Update [] m_updates = new Update[0];
    private VehicleAttributes m_vehicleAttributes = null;
    private boolean m_majorRoadsOnly = false;
    /**
     * This is null until setHistoricSpeedBucket is called.
     */
    private HistoricSpeedBucket m_historicSpeedBucket;
    private boolean m_avoidTollRoads;
    /**
     * This defaults to 1, and setLocalRoadsLoadFactor accepts any int.
     */
    private int m_localRoadsLoadFactor = 1;

    public RouteQueryImpl(Location start, Location end, byte optimizeBy)
    {
        m_start = start;
        m_end = end;
        m_queryType = optimizeBy;
    }

    public Location getStartLocation()
    {
        return m_start;
    }

    public Location getEndLocation()
    {
        return m_end;
    }

    public void setUseDynamicOverrides(boolean useDynamicOverrides)
    {
        m_useDynamicOverrides = useDynamicOverrides;
    }

    public boolean getUseDynamicOverrides()
    {
        return m_useDynamicOverrides;
    }

    public void setQueryType(byte queryType)
    {
        m_queryType = queryType;
    }

    public byte getQueryType()
    {
        return m_queryType;
    }

    public void setTravelPreferences(TravelPreference travelPreferences)
    {
        m_travelPreferences = travelPreferences;
    }

    public TravelPreference getTravelPreferences()
    {
        return m_travelPreferences;
    }

    public void setIncludes(Location [] includes)
    {
        m_includes = includes;
    }

    public Location [] getIncludes()
    {
        return m_includes;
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

    /**
     * Prints only the two endpoints, such as "A - B", using each Location's own toString; a null
     * endpoint prints as "null".
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(m_start);
        sb.append(" - ");
        sb.append(m_end);
        return sb.toString();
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
