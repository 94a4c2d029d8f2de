package com.pb.routing.internal.engine.network;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.Location;

import java.util.Collection;

/**
 * A Network is used by the solvers.  It provides all the highly specialized
 * methods needed by the solvers plus it provides inherited data field
 * accessors.  A Network is backed by a graph.
 */
public interface Network
    extends Graph
{
    /** Indicates to use the start node net level approach when searching for net connectivity */
    static final short START_NODE_LEVEL = 32767;
    /** Indicates to use the end node net level approach when searching for net connectivity */
    static final short END_NODE_LEVEL   = 32766;

    /**
     * Try to find all the start nodes for the <tt>Location</tt> specified
     * @param   loc     what <tt>Location</tt> find the start node for
     * @return  id of the start node the given location
     */
    int getStartNodeId(Location loc);

    /**
     * Try to find the end node for the <tt>Location</tt> specified.
     * @param   loc     what <tt>Location</tt> find the end node for
     * @return  id of the end node the given location
     */
    int getEndNodeId(Location loc);

    /**
     * Try to find the end nodes for all the given <tt>Location</tt>s.
     * @param locations the locations to find end node ids for
     * @return  ids of the end node for the given locations
     */
    int[] getEndNodeIds(Collection<Location> locations);

    /**
     * Determines the cost to travel the given arc
     * @param   begNodeId   id for begin node of arc
     * @param   endNodeId   id for end node of arc
     * @param   arc         id of arc to get cost to traverse
     * @return  travel cost
     */
    int getCost(int begNodeId, int endNodeId, int arc);

    /**
     * Gets the <tt>Arc</tt>s known by the given <tt>Node</tt> ids.  This
     * method can build <tt>Arc</tt>s in a variety of ways.  If the ramOnly
     * flag is set to <tt>true</tt> then a small fast version of the
     * <tt>Arc</tt> will be built.  This is a method of last resort when an
     * <tt>Arc</tt> would be too costly to build.
     */
    Arc[] getArcs(int[] nodeIds, boolean forwardTripDirection)
         throws DataAccessException, InvalidInputException;

    /**
     * Indicates if this <tt>Network</tt> is at a highly simplified level
     *
     * @return <tt>true</tt> if this <tt>Network</tt> is ram only
     */
    boolean isRamOnly();
}
