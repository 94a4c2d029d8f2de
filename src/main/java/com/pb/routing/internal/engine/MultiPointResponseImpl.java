/*
 * Holds the array of paths that answers a multi-point query.
 */
package com.pb.routing.internal.engine;

import com.pb.routing.internal.engine.util.Path;

import java.util.List;

public final class MultiPointResponseImpl
   implements MultiPointResponse
{
    private Path [] m_paths;

    public MultiPointResponseImpl(Path [] paths)
    {
        m_paths = paths;
    }

    /**
     * A null or empty list yields null paths, whereas the array constructor keeps an empty array
     * as it is. A three-element list becomes a three-element array in list order.
     */
    public MultiPointResponseImpl(List<Path> paths)
    {
        if (paths != null && paths.size() > 0)
        {
            m_paths = new Path[paths.size()];
            paths.toArray(m_paths);
        }
        else
        {
            m_paths = null;
        }
    }

    public Path [] getPaths()
    {
        return m_paths;
    }
}
