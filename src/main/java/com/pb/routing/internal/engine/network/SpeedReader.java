/*
 * Reads one speed value of an arc from a graph; each implementation picks which period's speed it
 * reads.
 */
package com.pb.routing.internal.engine.network;

public interface SpeedReader {
	
	public int getSpeed(int arcId, Graph graph);

}
