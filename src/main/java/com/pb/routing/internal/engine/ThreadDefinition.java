/*
 * Describes which query kinds an engine thread accepts as a bit mask with one bit per kind, and
 * matches queued answers against it by their query's interface. The single-mask constructor
 * refuses the persistent-updates bit. A thread that takes those queries therefore comes only from
 * engineOnlyCreateThread, or from merging in a definition that already has that bit.
 */
package com.pb.routing.internal.engine;

import com.pb.routing.internal.engine.processing.QueryAnswer;

/**
 * Defines what queries a routing engine thread can handle.
 */
public final class ThreadDefinition
{
    public final static int QUERY_TYPE_ROUTE = 1;
    public final static int QUERY_TYPE_DATA = 1 << 1;
    public final static int QUERY_TYPE_ISO = 1 << 2;
    public final static int QUERY_TYPE_MULTI_POINT = 1 << 3;
    public final static int QUERY_TYPE_MATRIX = 1 << 4;
    public final static int QUERY_TYPE_PERSISTENT_UPDATES = 1 << 5;

    private int m_queryTypesHandled;

    public ThreadDefinition()
    {
        // Covers every kind except persistent updates: 1|2|4|8|16 = 31.
        this(QUERY_TYPE_ROUTE | QUERY_TYPE_DATA | QUERY_TYPE_ISO
            | QUERY_TYPE_MULTI_POINT | QUERY_TYPE_MATRIX);
    }

    public ThreadDefinition(int queryTypesToHandle)
    {
        // Any mask with bit 32 set throws, for example 33 (route plus persistent updates).
        if ((queryTypesToHandle & QUERY_TYPE_PERSISTENT_UPDATES)
            == QUERY_TYPE_PERSISTENT_UPDATES)
        {
            throw new IllegalArgumentException();
        }

        m_queryTypesHandled = queryTypesToHandle;
    }

    public ThreadDefinition(ThreadDefinition def1, ThreadDefinition def2)
    {
        // Takes the union of both masks, so 1 and 8 give 9. No check is made here, so a
        // persistent-updates bit on either side is kept.
        m_queryTypesHandled = def1.m_queryTypesHandled | def2.m_queryTypesHandled;
    }

    protected static ThreadDefinition engineOnlyCreateThread(int queryTypesToHandle)
    {
        ThreadDefinition result = new ThreadDefinition();
        // Writes the field after construction to skip the constructor's check, so this mask may
        // include QUERY_TYPE_PERSISTENT_UPDATES.
        result.m_queryTypesHandled = queryTypesToHandle;

        return result;
    }

    public boolean handlesType(QueryAnswer answer)
    {
        // The checks run in order and stop at the first kind whose bit is set and whose interface
        // the query implements; the result is false if none match.
        boolean result = false;

        if ((m_queryTypesHandled & QUERY_TYPE_ROUTE) == QUERY_TYPE_ROUTE
            && answer.getQuery() instanceof RouteQuery)
        {
            result = true;
        }
        else if ((m_queryTypesHandled & QUERY_TYPE_PERSISTENT_UPDATES) == QUERY_TYPE_PERSISTENT_UPDATES
                 && answer.getQuery() instanceof PersistentUpdatesQuery)
        {
            result = true;
        }
        else if ((m_queryTypesHandled & QUERY_TYPE_DATA) == QUERY_TYPE_DATA
            && answer.getQuery() instanceof DataQuery)
        {
            result = true;
        }
        else if ((m_queryTypesHandled & QUERY_TYPE_MULTI_POINT) == QUERY_TYPE_MULTI_POINT
            && answer.getQuery() instanceof MultiPointQuery)
        {
            result = true;
        }
        else if ((m_queryTypesHandled & QUERY_TYPE_MATRIX) == QUERY_TYPE_MATRIX
            && answer.getQuery() instanceof MatrixQuery)
        {
            result = true;
        }
        else if ((m_queryTypesHandled & QUERY_TYPE_ISO) == QUERY_TYPE_ISO
            && answer.getQuery() instanceof IsoQuery)
        {
            result = true;
        }

        return result;
    }
}
