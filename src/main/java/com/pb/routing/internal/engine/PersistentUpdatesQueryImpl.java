package com.pb.routing.internal.engine;

import com.pb.routing.internal.engine.network.update.Update;

public final class PersistentUpdatesQueryImpl
   extends QueryImpl
   implements PersistentUpdatesQuery
{
    private boolean m_fromMiTraffic = false;
    /**
     * Null unless the array constructor is used, so getUpdates may return null.
     */
    private Update[] m_updates = null;

    /**
     * Constructs a query without any updates.
     */
    public PersistentUpdatesQueryImpl()
    {
    }

    public PersistentUpdatesQueryImpl(Update[] updates)
    {
        m_updates = updates;
    }
    
    /**
     * Sets the flag to use MiTraffic to calculate updates.
     */
    public void setFromMiTraffic(boolean fromMiTraffic)
    {
        m_fromMiTraffic = fromMiTraffic;
    }
    
    public boolean getFromMiTraffic()
    {
        return m_fromMiTraffic;
    }

    /**
     * @see PersistentUpdatesQuery#getUpdates
     */
    public Update[] getUpdates()
    {
        return m_updates;
    }
}
