package com.pb.routing.internal.engine;

import com.pb.routing.internal.engine.util.Arc;

/**
 * The DataResponse class contains information relating to the result of a query.
 * A response may contain information for one or many arcs
 */
public interface DataResponse extends Response
{
    /**
     * Gets the arc(s) for the query
     * 
     * @return {@link com.pb.routing.internal.engine.util.Arc} Array of arc(s)
     */
    Arc[] getArcs();
}
