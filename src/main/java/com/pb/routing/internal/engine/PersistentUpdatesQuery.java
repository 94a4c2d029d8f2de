package com.pb.routing.internal.engine;

import com.pb.routing.internal.engine.network.update.Update;

/**
 * A query type that allows to calculate new persistent updates and hand them to
 * the engine to be applied in the offline process.
 * 
 * @see QueryImpl
 * @see PersistentUpdatesResponse
 */
public interface PersistentUpdatesQuery
    extends Query
{

    /**
     * Get the flag to use MiTraffic to calculate updates.
     */
    boolean getFromMiTraffic();
    
    /**
     * The persistent updates to process
     */
    Update[] getUpdates();
}
