/*
 * Supplies an arc's PM peak speed by reading it from the given graph.
 */
package com.pb.routing.internal.engine.network;

final class PMPeakSpeedReader implements SpeedReader {

	@Override
	public int getSpeed(int arcId, Graph graph) {
		return graph.getPMPeakSpeed(arcId);
	}
}
