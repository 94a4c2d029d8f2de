/*
 * Supplies an arc's speed by reading the graph's stored speed directly.
 */
package com.pb.routing.internal.engine.network;

final class DefaultSpeedReader implements SpeedReader
{
    @Override
    public int getSpeed(int arcId, Graph graph)
    {
        return graph.getSpeed(arcId);
    }
}
