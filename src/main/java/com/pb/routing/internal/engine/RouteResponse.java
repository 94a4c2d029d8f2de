package com.pb.routing.internal.engine;

import com.pb.routing.internal.engine.util.Path;

/**
 * A response to a RouteQuery.
 */
public interface RouteResponse
   extends Response
{
    /**
     * Returns a path from the start to the end location specified in the
     * query.  The path is made up of road segments, turn maneuvers, and
     * indexes that relate the road segments and turn maneuvers to locations
     * specified on the query.
     * 
     * @return a path from the start to the end location specified in the
     *         query.
     */
    Path getPath ();
}
