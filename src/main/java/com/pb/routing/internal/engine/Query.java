package com.pb.routing.internal.engine;

/**
 * An interface used by various query types to tag the type of query being issued,
 * e.g. "Route Query". An implementing class provides the necessary parameters to be used
 * while executing this query.
 *
 * @see QueryImpl
 */
public interface Query
{
    /**
     * The return timeout in millis.  Default is Long.MAX_VALUE.
     *
     * @return the timeout in millis.
     */
    long getTimeout();
}
