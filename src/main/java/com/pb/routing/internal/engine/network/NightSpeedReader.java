/*
 * Supplies an arc's night speed by reading it from the given graph.
 */
package com.pb.routing.internal.engine.network;

final class NightSpeedReader implements SpeedReader {

    @Override
	public int getSpeed(int arcId, Graph graph) {
		return graph.getNightSpeed(arcId);		
	}
}
