package com.pb.routing.internal.engine.network;

import com.pb.routing.internal.engine.dataprovider.MinimumArcContainer;

/**
 * This interface is used by classes that need a lot of raw speed out of
 * the graph like we do during the loadArcs functionality plus it is used by the
 * solvers.  This interface is known as the minor graph.
 */
public interface MinimumGraphContainer
    extends Graph, MinimumArcContainer {}
