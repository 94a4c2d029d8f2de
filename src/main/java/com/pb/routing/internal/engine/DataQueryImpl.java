package com.pb.routing.internal.engine;

import com.pb.routing.internal.engine.util.Location;

/**
 * Implementation of DataQuery interface
 */
public final class DataQueryImpl extends QueryImpl implements DataQuery
{
    /**
     * Exactly one of location and segment ID is set by each constructor; the type stays -1 only if
     * neither constructor ran.
     */
    private boolean m_findAssociatedArcs = false;
    private Location m_location;
    private String m_segmentId;
    /**
     * Defaults to false, so queries use pure data unless told otherwise.
     */
    private boolean m_useDynamicOverrides;
    private byte m_objectType = -1;

    /**
     * Constructs for points
     * 
     * @param location  The location of the network data object
     */
    public DataQueryImpl(Location location)
    {
        m_location = location;
        m_segmentId = null;
        m_objectType = OBJECT_TYPE_LOCATION;
    }

    /**
     * Constructs for segment IDs 
     * 
     * @param segmentId  The segment ID of the network data object to identify
     */
    public DataQueryImpl(String segmentId)
    {
        m_location = null;
        m_segmentId = segmentId;
        m_objectType = OBJECT_TYPE_SEGMENT;
    }
    
    // implementation from DataQuery
    @Override
    public byte getObjectType()
    {
        return m_objectType;
    }

    // implementation from DataQuery
    @Override
    public Object getObject()
    {
        // The location takes priority, and null comes back when the constructor was given null.
        if (m_location != null)
            return m_location;
        else if (m_segmentId != null)
            return m_segmentId;
        else
            return null;
    }

    /**
     * Sets whether to use overrides or data.
     * 
     * @param useDynamicOverrides  true to use dynamic overrides, false to use pure data
     */
    public void setUseDynamicOverrides(boolean useDynamicOverrides)
    {
        m_useDynamicOverrides = useDynamicOverrides;
    }
    
    // implementation from DataQuery
    @Override
    public boolean getUseDynamicOverrides()
    {
        return m_useDynamicOverrides;
    }

    /**
     * Sets whether a search be made for arcs based on segment ID
     * 
     * @param findAssociatedArcs if true an attempt will be made to find arcs based on segment id
     */
    public void setFindAssociatedArcs(boolean findAssociatedArcs)
    {
        m_findAssociatedArcs = findAssociatedArcs;
    }
    
    // implementation from DataQuery
    @Override
    public boolean getFindAssociatedArcs()
    {
        return m_findAssociatedArcs;
    }
}
