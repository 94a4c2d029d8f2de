/*
 * Holds the arc array passed to the constructor and returns that same reference from getArcs,
 * without copying or checking it.
 */
package com.pb.routing.internal.engine;

import com.pb.routing.internal.engine.util.Arc;

/**
 * Implementation of DataResponse interface.
 */
public final class DataResponseImpl implements DataResponse
{
    private Arc[] m_arcs;

    public DataResponseImpl(Arc[] arcs)
    {
        m_arcs = arcs;
    }
    
    // implementation from DataResponse
    @Override
    public Arc[] getArcs()
    {
        return m_arcs;
    }
}
