/*
 * An Arc that also reports an integer cost to reach it.
 */
package com.pb.routing.internal.engine.util;

public interface IsoArc extends Arc {
    int getCostToReach();
}
