package com.pb.routing.internal.engine.network;

/**
 * Returns the AM Peak speed as set in the network
 */
final class AMPeakSpeedReader implements SpeedReader
{
    /**
     * Reads the AM peak speed stored for the arc in the graph.
     */
    @Override
    public int getSpeed(int arcId, Graph graph)
    {
        return graph.getAMPeakSpeed(arcId);
    }
}
