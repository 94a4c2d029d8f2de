/*
 * Wraps the single path that answers a route query, possibly null, and getPath returns it
 * unchanged.
 */
package com.pb.routing.internal.engine;

import com.pb.routing.internal.engine.util.Path;

public final class RouteResponseImpl
   implements RouteResponse
{
    private Path m_path;

    public RouteResponseImpl(Path path)
    {
        m_path = path;
    }

    public Path getPath()
    {
        return m_path;
    }
}
