/*
 * Supplies an arc's off-peak speed by reading it from the given graph.
 */
package com.pb.routing.internal.engine.network;

final class OffPeakSpeedReader implements SpeedReader {

	@Override
	public int getSpeed(int arcId, Graph graph) {
		return graph.getOffPeakSpeed(arcId);
	}
}
