/*
 * Exposes a path as an array of arcs plus its PathCost.
 */
package com.pb.routing.internal.engine.util;

public interface Path {
    Arc[] getArcs();
    PathCost getPathCost();
}
