package com.pb.routing.internal.engine;

/**
 * A {@link Response} object that is used for Iso-Line routing.  This object
 *  provides a means to iterate through all arcs in the iso-line graph.
 *
 */
public interface IsoResponse extends Response {

	/**
	 * gets an iterator that can be used to iterate through the
	 *  information associated with each arc in the iso-line graph.
	 */
	IsoArcIterator iterator();
}
