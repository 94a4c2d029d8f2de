package com.pb.routing.internal.engine;

public class QueryImpl implements Query
{
    /**
     * Long.MAX_VALUE by default, so a query with no timeout set in effect waits without limit.
     */
    private long m_timeOut = Long.MAX_VALUE;

    /**
     * Sets the time (in milliseconds) to wait for an answer to this particular query.
     *
     * @param timeout The desired time in milliseconds. Defined as long
     * and supports time-outs up to 2^63 - 1 milliseconds
     */
    public final void setTimeout(long timeout)
    {
        m_timeOut = timeout;
    }

    /**
     * Gets the time (in milliseconds) to wait for an answer to this particular query.
     *
     */
    public final long getTimeout()
    {
        return m_timeOut;
    }
}
