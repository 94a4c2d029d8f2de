package com.pb.routing.internal.engine;

import com.pb.routing.internal.engine.util.Path;

/**
 * A response to a MultiPointQuery.
 */
public interface MultiPointResponse
   extends Response
{
    /**
     * Returns the paths between the multiple points defined in the query (start,
     * optional intermediate points, and destination).
     * 
     * @return the paths between the multiple points defined in the query.
     */
    Path [] getPaths ();
}
