package com.pb.routing.internal.engine.network;

/**
 * Provides a callback mechanism to allow specific processing on the arcs returned from the
 * ClosestArcs.
 */
public interface ArcsProcessor
{
    /**
     * Called for each arc to split.
     */
    public boolean process( ClosestArcs.ArcToSplit arcToSplit);
}
