package com.pb.routing.internal.engine.network;

import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.internal.common.RestrictionCollection;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.EngineErrorCodes;
import com.pb.routing.internal.engine.TravelPreference;
import com.pb.routing.internal.engine.dataprovider.MinimumArcContainer;
import com.pb.routing.internal.engine.dataprovider.PartialArcContainer;
import com.pb.routing.internal.engine.debug.DebugUtil;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.IntArray;
import com.pb.routing.internal.engine.util.IntSet;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.NodeContainer;

import java.awt.Rectangle;
import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A <tt>NetworkFactory</tt> is used to build a <tt>Network</tt>.  The client
 * must call the <tt>prepareNetwork</tt> method to load the data and build
 * the <tt>Network</tt> before it can be retrieved.
 */
public final class NetworkFactory
{
    /**
     * Default distance (in meters) to try to load arcs around endpoints.
     */
    private static int DEFAULT_LOAD_WIDTH = 1500;

    /** absolute maximum allowed value for load width */
    private static final int MAX_LOAD_WIDTH = 100000;
       
    /** map data manager */
    private final DataManager m_manager;
    /** request that is being acted on for this factory */
    private final NetworkRequest m_request;
    /** minor graph that backs this network, built up and used as a cache of nodes */
    private final MinimumGraphContainer m_minorGraph = new GraphImpl();
    /** major graph that backs this network */
    private final Graph m_ramGraph;
    /** network built from the given request, accessed via the <tt>getNetwork</tt> method */
    private Network m_network;
    /** lookup structure for shape points hanging off our network */
    private final ShapePointContainer m_shapePointContainer = new ShapePointContainer();

    /** structure to hold all the init locations and walk the map */
    private LocationSplicer m_splicer;

   
    /**
     * Constructor for <tt>NetworkFactory</tt>s.  These should be built per
     * request.
     *
     * @param   request     the request that this <tt>NetworkFactory</tt> will attempt to satisfy
     */
    public NetworkFactory(DataManager manager, NetworkRequest request)
    {
        m_manager = manager;
        m_request = request;
        m_ramGraph = manager.getRamGraph();
    }

    /**
     * Method to call to start some serious data loading.  Once this method is
     * called, the factory will be prepared to return a fully formed <tt>Network</tt>
     * for this <tt>NetworkFactory</tt>'s request.
     * @throws InvalidInputException if there is something weird in this request
     * @throws DataAccessException if there was some problem loading the data that will back this <tt>Network</tt>
     */
    public void prepareNetwork()
            throws InvalidInputException, DataAccessException
    {
        // The network must be built before the debug dump because the file names depend on
        // isRamOnly.
        m_network = buildNetwork();
        // if debugging always save our stuff out for later analysis
        if(DebugUtil.getDebugPath() != null)
        {
            // Minor and major dump files share the same debug path and timestamp prefix and differ
            // only by suffix.
            StringBuffer sb = new StringBuffer(25);
            sb.append(DebugUtil.getDebugPath());
            sb.append('_');
            sb.append(DebugUtil.getTimeStamp());
            sb.append("_minor");
            if(m_network.isRamOnly())
            {
                sb.append("_ramOnly");
            }
            File minorFile = new File(sb.toString());

            sb = new StringBuffer(25);
            sb.append(DebugUtil.getDebugPath());
            sb.append('_');
            sb.append(DebugUtil.getTimeStamp());
            sb.append("_major");
            if(m_network.isRamOnly())
            {
                sb.append("_ramOnly");
            }
            File majorFile = new File(sb.toString());
            DebugUtil.debugGraphs(minorFile, m_minorGraph, majorFile, m_ramGraph);
        }

    }

    /**
     * Once the <tt>NetworkFactory</tt> is ready, it will provide a pointer
     * to its <tt>Network</tt> to a ready client.
     * @return  <tt>Network</tt> that has been loaded and is ready to use alongside this factory
     */
    public Network getNetwork()
    {
        // Null until prepareNetwork has completed.
        return m_network;
    }

    /**
     * Get a pointer to the shape point container that backs this <tt>NetworkFactory</tt>.
     * If you call this method before the prepareNetwork() method the results
     * are undefined since there won't be any shape points loaded yet.
     * @return  <tt>ShapePointContainer</tt> for this <tt>NetworkFactory</tt>
     */
    public ShapePointContainer getShapePointContainer()
    {
        return m_shapePointContainer;
    }

    /**
     * Gets the closest arcs for the given <tt>Location</tt>.
     * @param loc location to find closest arcs for
     * @return ArcKey[] closest arcs
     */
    public ArcKey[] getClosestArcs(Location loc)
    {
        return m_splicer.getClosestArcs(loc).getFoundKeys();
    }

    /**
     * Builds the <tt>Network</tt> for the <tt>NetworkRequest</tt>.  This is
     * expensive, so it is only called from <tt>prepareNetwork</tt>.
     */
    private Network buildNetwork()
            throws InvalidInputException, DataAccessException
    {
        // ramOnly and updates are read before loading so the finished RouteNetwork gets the same
        // settings used during loading.
        boolean ramOnly = m_request.useRamOnly();
        NetworkUpdates updates = m_request.getUpdates();

        Graph graphData = loadData();
        Coster coster = null;
        // Optimizing by time selects historic-speed costing; every other value costs by
        // distance.
        if(m_request.getOptimizeBy() == NetworkRequest.OPTIMIZE_BY_TIME)
        {
            coster = new HistoricSpeedCoster(m_request.getHistoricSpeedBucket());
        }
        else
        {
            coster = new DistanceCoster();
        }

        // try to put in allowed travel modes
        coster = new AllowedTravelCoster(coster);
        
        //put in travel preference emphasis
        TravelPreference pref = m_request.getTravelPreferences();
        // Preference costing is skipped when no preferences are given or all of them are
        // identical.
        if((pref != null) && !pref.allPreferencesIdentical())
        {
            coster = new TravelPreferenceCoster(coster, pref);
        }
        VehicleAttributes vehicleAttributes = m_request.getVehicleAttributes();
        // add if they so desire putting up with a truck restriction penalty
        if(vehicleAttributes != null)
        {
            coster = new VehicleRestrictionCoster(coster, m_manager.getRestrictionAdjuster(), vehicleAttributes);
        }
        // if they don't want toll roads let's try to do that
        if(m_request.isAvoidTollRoads())
        {
            coster = new TollRoadCoster(coster);
        }

        return new RouteNetwork(graphData, m_manager, updates, ramOnly, coster);
    }

    /**
     * Loads necessary <tt>Graph</tt> data to build this request's <tt>Network</tt>.
     */
    private Graph loadData()
            throws InvalidInputException, DataAccessException
    {
        ArcsProcessor remove = new RestrictedArcsProcessor();

        // The splicer must be set before the locations loop and before getClosestArcs is called;
        // before prepareNetwork that call dereferences a null splicer.
        m_splicer = new LocationSplicer(m_request.getLocations(), remove);

        Iterator locs = m_request.getLocations().iterator();
        while(locs.hasNext())
        {
            Location loc = (Location)locs.next();
            // minor graph needs to have a full graph interface
            MinimumGraphContainer splicingGraph = new SplicingGraph(m_minorGraph);
            Rectangle spliceLoadArea = spliceLocation(loc, m_splicer, splicingGraph);

            // With a load-by value of 1, merging also records the merged arcs' shape points.
            if (m_request.getLoadBy() == NetworkRequest.LOAD_BY_DISTANCE)
            {
                // need to call full merge method with shape point loading
                m_splicer.mergeLocation(loc, new SPCFiller(splicingGraph, m_shapePointContainer), splicingGraph);
            }
            else {
                m_splicer.mergeLocation(loc, m_shapePointContainer, splicingGraph);
            }

            // Connection loading runs only for a load-by value of 0 without ram-only; a value of 1
            // loads a fixed distance, and other combinations load nothing beyond the splice area.
            if(!m_request.useRamOnly() && m_request.getLoadBy() == NetworkRequest.LOAD_BY_CONNECTION_COUNT)
            {
                loadToConnection(loc, spliceLoadArea, splicingGraph);
            }
            else if(m_request.getLoadBy() == NetworkRequest.LOAD_BY_DISTANCE)
            {
                // do a vary simple and most likely bad little arc load around
                loadToValue(loc, m_request.getLoadByValue(), spliceLoadArea, splicingGraph);
            }
        }

        // Interconnections are merged only when there are at least two locations to connect.
        if(m_request.getLocations().size() > 1)
        {
            m_splicer.mergeInterconnections(m_minorGraph);
        }

        Graph result;
        // A load-by value of 1 routes over the minor graph alone; otherwise the ram graph and
        // minor graph are joined.
        if (m_request.getLoadBy() == NetworkRequest.LOAD_BY_DISTANCE)
        {
            result = m_minorGraph;
        }
        else {
            result = new GraphConnector(m_ramGraph, m_minorGraph);
        }
        return result;
    }

    /**
     * This method will attempt to find some arcs to merge to the <tt>Location</tt> specified
     * using the <tt>ClosestArcs</tt> specified.  The <tt>MinimumGraphContainer</tt> will be filled with
     * the known arcs in the requested area and also the area of the loading for the location
     * is returned.
     * If there was a problem finding an arc or getting data <tt>InvalidInputException</tt>s or
     * <tt>DataAccessException</tt>s will be thrown respectively.
     * @param   loc         <tt>Location</tt> to merge with <tt>MinimumGraphContainer</tt> specified
     * @param   splicer     <tt>LocationSplicer</tt> to use when finding arcs for the <tt>Location</tt>
     * @param   graph       <tt>MinimumGraphContainer</tt> to put the data in
     * @return  <tt>Rectangle</tt> area that was loaded for this location
     */
    private Rectangle spliceLocation(Location loc, LocationSplicer splicer, MinimumGraphContainer graph)
        throws DataAccessException, InvalidInputException
    {
        ClosestArcs arcs = splicer.getClosestArcs(loc);
        Rectangle newArea = getAreaNPopulateArcs(arcs, loc, graph);

        // Either no arc was found within the maximum width or the coordinates could not be
        // converted; both mean the location cannot be spliced.
        if(!arcs.foundArc() || newArea.isEmpty())
        {
            throw new InvalidInputException(EngineErrorCodes.ERROR_POINT_OUT_OF_BOUNDS, new Object[] { loc });
        }

        return newArea;
    }

    private Rectangle getAreaNPopulateArcs(ClosestArcs arcs, Location loc, MinimumGraphContainer graph)
        throws DataAccessException
    {
        ClosestArcWrapper wrapper = new ClosestArcWrapper(graph, arcs);
        int OPTIMIZED_LOAD_WIDTH = DEFAULT_LOAD_WIDTH;
        int optimizationFactor = m_request.getLocalRoadsLoadFactor();
        // Widening only applies when loading by connection and the factor exceeds one; e.g. a
        // factor of 4 gives 1500 * 16 / 2 = 12000 meters, and a factor of 1 or less keeps 1500.
        if (m_request.getLoadBy() == NetworkRequest.LOAD_BY_CONNECTION_COUNT && optimizationFactor > 1 ){
        	OPTIMIZED_LOAD_WIDTH = (DEFAULT_LOAD_WIDTH * (optimizationFactor * optimizationFactor)/2);          
        }
        // setup a load area based on the lookup distance they desire
        int width;
        int height;
        try
        {
            width = Coord.metersToLon(OPTIMIZED_LOAD_WIDTH, loc.getLongitude(), loc.getLatitude());
            height = Coord.metersToLat(OPTIMIZED_LOAD_WIDTH, loc.getLongitude(), loc.getLatitude());
        }
        catch(IllegalArgumentException iae)
        {
            /* the location may have coordinates Coord cannot convert,
             * so treat this location as 'unroutable'.
             */
            return new Rectangle(0, 0, 0, 0);
        }
        Rectangle newArea = new Rectangle(Coord.convertToInt(loc.getLongitude()) - (width / 2),
                                       Coord.convertToInt(loc.getLatitude()) - (height / 2),
                                       width, height);
        Rectangle prevArea = null;


        // might have to load some arcs if not lucky to start with
        while(!arcs.foundArc() &&
              (Coord.distanceInMeters(newArea.x, newArea.y, newArea.x + newArea.width, newArea.y) <= MAX_LOAD_WIDTH))
        {
            newArea.x -= (newArea.width / 2);
            newArea.y -= (newArea.height / 2);
            newArea.width *= 2;
            newArea.height *= 2;

            // Arcs go through the wrapper so the closest-arc search sees them as they load;
            // prevArea is passed so only the ring outside the last load is read, and it is null on
            // the first pass.
            m_manager.loadArcs(new SPCFiller(wrapper, m_shapePointContainer), newArea,
                                prevArea, m_request.useRamOnly(), m_request.getVehicleAttributes() != null);
            // save area around this location
            prevArea = new Rectangle(newArea);
        }

        return newArea;
    }

    private boolean isOutOfBoundaryLocation(Location loc, LocationSplicer splicer, MinimumGraphContainer graph)
            throws DataAccessException
        {
            ClosestArcs arcs = splicer.getClosestArcs(loc);
            // Same test as spliceLocation, but it reports the result instead of throwing.
            Rectangle newArea = getAreaNPopulateArcs(arcs, loc, graph);
            if(!arcs.foundArc() || newArea.isEmpty())
            {
                return true;
            }
            return false;
        }


    /**
     * Loads additional data to push out to the given distance from the current location.
     *
     * @param loc Location current location
     * @param meterDistance -distance in meters to stretch the loading out to
     * @param prevArea previously loaded area
     * @param minorGraph graph to store the loaded arcs
     */
    private void loadToValue(Location loc, int meterDistance, Rectangle prevArea, MinimumGraphContainer minorGraph)
       throws DataAccessException
    {
        // setup a load area based on the lookup distance they desire
        int width = Coord.metersToLon(meterDistance, loc.getLongitude(), loc.getLatitude());
        int height = Coord.metersToLat(meterDistance, loc.getLongitude(), loc.getLatitude());
        Rectangle newArea = new Rectangle(Coord.convertToInt(loc.getLongitude()) - (width / 2),
                                       Coord.convertToInt(loc.getLatitude()) - (height / 2),
                                       width, height);

        // pushes further out based on the requested distance.  only need to load up new area
        m_manager.loadArcs(new SPCFiller(minorGraph, m_shapePointContainer), newArea,
                            prevArea, m_request.useRamOnly(), m_request.getVehicleAttributes() != null);
    }

    /**
     * Try to find connections for the <tt>Location</tt> specified, putting the
     * arcs in the <tt>MinimumGraphContainer</tt> set.  This method tries to
     * run efficiently by load the area around the <tt>Location</tt> in small
     * increments until a connection is found or there is just no hope to find a
     * connection until some police are dispatched to the scene.
     * @param loc <tt>Location</tt> to load around
     * @param prevArea <tt>Rectangle</tt> that is loaded around the location initially
     * @param minorGraph <tt>MinimumGraphContainer</tt> to store the loaded arcs
     **/
    private void loadToConnection(Location loc, Rectangle prevArea, MinimumGraphContainer minorGraph)
        throws DataAccessException
    {
        // start off by seeing if area around the location is connected (unaware of turn rules, etc)
        boolean connected = connected(loc, m_request.getLoadByValue(), minorGraph);

        // load in more squares around the location until connected or the search is deemed hopeless
        Rectangle newArea;
        // Growth stops when the top edge of the last loaded area exceeds MAX_LOAD_WIDTH meters, so
        // an unconnected location stops being loaded without an error.
        while (!connected
               && (Coord.distanceInMeters(prevArea.x, prevArea.y, prevArea.x + prevArea.width, prevArea.y) <= MAX_LOAD_WIDTH))
        {
            newArea = new Rectangle(prevArea);
            newArea.x -= (prevArea.width / 2);   // expand by 50% in each direction yields
            newArea.y -= (prevArea.height / 2);  // 4 times the size of the original load area
            newArea.width = prevArea.width * 2;
            newArea.height = prevArea.height * 2;

            // The connectivity search is rerun only when the load added arcs, judged by a larger
            // maximum arc id.
            int arcCount = minorGraph.getMaxArcId();
            m_manager.loadArcs(minorGraph, newArea,
                               prevArea, m_request.useRamOnly(), m_request.getVehicleAttributes() != null);

            if (minorGraph.getMaxArcId() > arcCount)
            {
                connected = connected(loc, m_request.getLoadByValue(), minorGraph);
            }
            prevArea = newArea;
        }
    }

    /**
     * Attempts to find connections from the <tt>Location</tt> specified to
     * non-island nodes of the ram graph, both forward and backward.  This
     * method completely ignores turn restrictions, etc.
     * @param  loc          <tt>Location</tt> to start from
     * @param  toLoadValue  <tt>int</tt> value to load out to the requested value
     * @return <tt>true</tt> if the point was connected in some basic fashion
     */
    private boolean connected(Location loc, int toLoadValue, MinimumGraphContainer minorGraph)
    {
        // half of the requested connections are searched for in each direction
        boolean forward = forwardConnected(loc, toLoadValue / 2, minorGraph);
        boolean backward = backwardConnected(loc, toLoadValue / 2, minorGraph);

        // Both directions are needed because a route must be able to leave and reach the location.
        return (forward && backward);
    }

    private boolean forwardConnected(Location loc, int targetConnections, MinimumGraphContainer minorGraph)
    {
        IntSet nodesUsed = new IntSet();
        IntArray nodesToBeUsed = new IntArray();

        // start with start node at location
        int startNodeId = minorGraph.findNodeId(Coord.convertToInt(loc.getLongitude()), Coord.convertToInt(loc.getLatitude()), Network.START_NODE_LEVEL);

        nodesToBeUsed.add(startNodeId);

        int connectionsFound = 0;
        while(nodesToBeUsed.length() > 0)
        {
            // Taking from the end of the array makes this a depth-first search.
            int currentNodeId = nodesToBeUsed.remove(nodesToBeUsed.length() - 1);
            nodesUsed.add(currentNodeId);
            // perhaps we are connected!
            int ramNodeId = m_ramGraph.findNodeId(minorGraph.getLon(currentNodeId), minorGraph.getLat(currentNodeId),
                              minorGraph.getLev(currentNodeId));
            // Integer.MIN_VALUE is the not-found value for node lookups and the end marker for arc
            // iteration.
            if (ramNodeId == Integer.MIN_VALUE)
            {
                // ramnode not found, which means we're not connected
            }
            else if (!isIsland(ramNodeId, m_ramGraph))
            {
                if(++connectionsFound >= targetConnections)
                {
                    // we can call this connected
                    return true;
                }
            }
            for(int arcId = minorGraph.getFirstArc(currentNodeId);
                arcId != Integer.MIN_VALUE;
                arcId = minorGraph.getNextArc(currentNodeId, arcId))
            {
                int nextNodeId = minorGraph.getBegNodeId(arcId);
                boolean canTravelArc = false;
                if(nextNodeId == currentNodeId)
                {
                    nextNodeId = minorGraph.getEndNodeId(arcId);
                    // Leaving through the begin node travels the arc forward, so BIDIRECTIONAL or
                    // START_END allows it; entering from the end node needs BIDIRECTIONAL or END_START.
                    canTravelArc = (minorGraph.getTravelDir(arcId) == Arc.BIDIRECTIONAL) ||
                               (minorGraph.getTravelDir(arcId) == Arc.START_END);
                }
                else
                {
                    canTravelArc = (minorGraph.getTravelDir(arcId) == Arc.BIDIRECTIONAL) ||
                               (minorGraph.getTravelDir(arcId) == Arc.END_START);
                }

                if(canTravelArc && !nodesUsed.contains(nextNodeId))
                {
                    nodesToBeUsed.add(nextNodeId);
                }
            }
        }

        // not connected for some reason
        return false;
    }

    private boolean backwardConnected(Location loc, int targetConnections, MinimumGraphContainer minorGraph)
    {
        IntSet nodesUsed = new IntSet();
        IntArray nodesToBeUsed = new IntArray();

        // start with end node at location
        int startNodeId = minorGraph.findNodeId(Coord.convertToInt(loc.getLongitude()), Coord.convertToInt(loc.getLatitude()), Network.END_NODE_LEVEL);

        nodesToBeUsed.add(startNodeId);

        int connectionsFound = 0;
        while(nodesToBeUsed.length() > 0)
        {
            int currentNodeId = nodesToBeUsed.remove(nodesToBeUsed.length() - 1);
            nodesUsed.add(currentNodeId);
            // perhaps we are connected!
            int ramNodeId = m_ramGraph.findNodeId(minorGraph.getLon(currentNodeId), minorGraph.getLat(currentNodeId),
                              minorGraph.getLev(currentNodeId));
            if (ramNodeId == Integer.MIN_VALUE)
            {
                // ramnode not found, which means we're not connected to anything
            }
            else if (!isIsland(ramNodeId, m_ramGraph))
            {
                if(++connectionsFound >= targetConnections)
                {
                    // we can call this connected
                    return true;
                }
            }
            for(int arcId = minorGraph.getFirstArc(currentNodeId);
                arcId != Integer.MIN_VALUE;
                arcId = minorGraph.getNextArc(currentNodeId, arcId))
            {
                int nextNodeId = minorGraph.getBegNodeId(arcId);
                boolean canTravelArc = false;
                if(nextNodeId == currentNodeId)
                {
                    nextNodeId = minorGraph.getEndNodeId(arcId);
                    // The direction tests are swapped from forwardConnected because this search
                    // follows arcs against travel toward the location.
                    canTravelArc = (minorGraph.getTravelDir(arcId) == Arc.BIDIRECTIONAL) ||
                               (minorGraph.getTravelDir(arcId) == Arc.END_START);
                }
                else
                {
                    canTravelArc = (minorGraph.getTravelDir(arcId) == Arc.BIDIRECTIONAL) ||
                               (minorGraph.getTravelDir(arcId) == Arc.START_END);
                }

                if(canTravelArc && !nodesUsed.contains(nextNodeId))
                {
                    nodesToBeUsed.add(nextNodeId);
                }
            }
        }

        // not connected for some reason
        return false;
    }

    private boolean isIsland(int nodeId, Graph graph)
    {
        final int MINIMUM_CONNECTED_NODES = 5;
        boolean foundEnoughNodes = false;
        IntSet nodesUsed = new IntSet();
        IntArray nodesToBeUsed = new IntArray();
        NodeContainer nodesLocated = new NodeContainer();

        foundEnoughNodes = false;
        nodesToBeUsed.add(nodeId);
        short lev = graph.getLev(nodeId);
        // Levels are reduced modulo 11 so nodes with the same coordinates and an equivalent level
        // count as one located node.
        lev = (short)(lev % 11);  
        nodesLocated.putNode(graph.getLon(nodeId), graph.getLat(nodeId), lev);
        while(nodesToBeUsed.length() > 0 && !foundEnoughNodes)
        {
            nodeId = nodesToBeUsed.remove(nodesToBeUsed.length() - 1);
            nodesUsed.add(nodeId);
            for(int arcId = graph.getFirstArc(nodeId);
                arcId != Integer.MIN_VALUE && !foundEnoughNodes;
                arcId = graph.getNextArc(nodeId, arcId))
            {
                int nextNodeId = graph.getBegNodeId(arcId);
                if(nextNodeId == nodeId)
                {
                    nextNodeId = graph.getEndNodeId(arcId);
                }

                if(!nodesUsed.contains(nextNodeId))
                {
                    nodesToBeUsed.add(nextNodeId);
                    // Level is read on the raw graph node before reducing it, so the modulo only
                    // affects the distinct-node count, not traversal.
                    lev = graph.getLev(nextNodeId);
                    lev = (short)(lev % 11);  // anything greater than 11 is of another level, to be ignored for islands purposes
                    nodesLocated.putNode(graph.getLon(nextNodeId),
                                         graph.getLat(nextNodeId),
                                         lev);
                    // A node counts as an island unless the search reaches MINIMUM_CONNECTED_NODES
                    // distinct located nodes, judging by the container's maximum id; the search
                    // stops as soon as that many are found.
                    if(nodesLocated.getMaxNodeId() >= MINIMUM_CONNECTED_NODES)
                    {
                        foundEnoughNodes = true;
                    }
                }
            }
        }

        return !foundEnoughNodes;
    }

    /**
     * Wrapper class for a <tt>PartialArcContainer</tt> and a <tt>ClosestArcs</tt>.
     * This frightening creation is used solely to hoop a arcs into and add to a
     * <tt>ClosestArcs</tt> at the same time.
     */
    static class ClosestArcWrapper
            implements PartialArcContainer
    {
        /** graph that backs up this wrapper */
        private MinimumArcContainer m_container;
        /**  <tt>ClosestArcs</tt> for this <tt>ClosestArcWrapper</tt> */
        private ClosestArcs m_arcs;

        public ClosestArcWrapper(MinimumArcContainer container, ClosestArcs arcs)
        {
            m_container = container;
            m_arcs = arcs;
        }

        /**
         * Adds the given arc
         *
         * @param mapKey ID related to this arc
         * @param arcOffset offset within the related data for this arc
         * @param begLon 7 digit longitude in units for the beginning node
         * @param begLat 7 digit latitude in units for the beginning node
         * @param begLev level of special drawing
         * @param endLon 7 digit longitude in units for the end node
         * @param endLat 7 digit latitude in units for the end node
         * @param endLev level of special drawing
         * @param type type classification for the arc, ie: interstate, side street, etc
         * @param travelDir direction of travel on this arc
         * @param length number of meters traveling down this arc
         * @param speed arc speed in 0.1 KPH
         * @param amSpeed arc speed in the morning in 0.1 KPH
         * @param pmSpeed arc speed in the evening in 0.1 KPH
         * @param offSpeed arc speed off peak in 0.1 KPH
         * @param nightSpeed arc speed at night in 0.1 KPH
         * @param shapePoints array of shape points for this road segment encoded in a packed format
         * @param restrictions restrictions for this road segment
         * @param ltrOffset offset to where the left turn restrictions are encoded for the begin node of this arc
         * @param tollRoad indicates if this arc is on a toll road
         *
         */
        @Override
        public boolean addArc(int mapKey, int arcOffset, int begLon, int begLat,
                                 short begLev, int endLon, int endLat, short endLev,
                                 byte type, byte travelDir, int length, short speed, 
                                 short amSpeed, short pmSpeed, short offSpeed,short nightSpeed,
                                 int[] shapePoints, RestrictionCollection restrictions, 
                                 int ltrOffset, int lrsOffset, boolean tollRoad)
        {
            // The wrapper adds the arc to the graph and also offers it to the closest-arc search,
            // whether or not the graph accepted it.
            boolean addedArc = m_container.addArc(mapKey, arcOffset, begLon, begLat, begLev, endLon, endLat, endLev,
                                                    type, travelDir, length, speed, amSpeed, pmSpeed, offSpeed, nightSpeed, 
                                                    restrictions, ltrOffset, lrsOffset, tollRoad);
            m_arcs.processArc(mapKey, arcOffset, begLon, begLat, begLev, endLon, endLat, endLev,
                              type, travelDir, length, speed, amSpeed, pmSpeed, offSpeed, nightSpeed, 
                              shapePoints, restrictions, ltrOffset, lrsOffset, tollRoad);
            return addedArc;
        }
    }

    /**
     * This inner class is used to help us quickly add arcs to a graph and the
     * shape point container in one fell swoop.  No additional
     * overhead on when we actually have to add arcs is performed.
     */
    static class SPCFiller
            implements PartialArcContainer
    {
        /** minor graph that we backup and fill with useful arcs */
        private MinimumGraphContainer m_minorGraph;
        /** shape point container filled with the shape points of added arcs */
        private ShapePointContainer m_shapePointContainer;
        /** <tt>ClosestArcWrapper</tt> for splice location based loading calls */
        private ClosestArcWrapper m_wrapper;

        /** constructor for filling a minor graph */
        public SPCFiller(MinimumGraphContainer minorGraph,
                         ShapePointContainer shapePointContainer)
        {
            m_minorGraph = minorGraph;
            m_shapePointContainer = shapePointContainer;
        }

        /** constructor for splicing call to wrap the ClosestArcWrapper */
        public SPCFiller(ClosestArcWrapper wrapper, ShapePointContainer shapePointContainer)
        {
            m_wrapper = wrapper;
            m_shapePointContainer = shapePointContainer;
        }

        /**
         * Adds the given arc
         *
         * @param mapKey ID related to this arc
         * @param arcOffset offset within the related data for this arc
         * @param begLon 7 digit longitude in units for the beginning node
         * @param begLat 7 digit latitude in units for the beginning node
         * @param begLev level of special drawing
         * @param endLon 7 digit longitude in units for the end node
         * @param endLat 7 digit latitude in units for the end node
         * @param endLev level of special drawing
         * @param type type classification for the arc, ie: interstate, side street, etc
         * @param travelDir direction of travel on this arc
         * @param length number of meters traveling down this arc
         * @param speed arc speed in 0.1 KPH
         * @param amSpeed arc speed in the morning in 0.1 KPH
         * @param pmSpeed arc speed in the evening in 0.1 KPH
         * @param offSpeed arc speed off peak in 0.1 KPH
         * @param nightSpeed arc speed at night in 0.1 KPH
         * @param intermediatePoints array of shape points for this road segment encoded in a packed format
         * @param ltrAttributes restrictions for this road segment
         * @param ltrOffset offset to where the left turn restrictions are encoded for the begin node of this arc
         * @param tollRoad indicates if this arc is on a toll road
         *
         */
        @Override
        public boolean addArc(int mapKey, int arcOffset, int begLon, int begLat,
                                 short begLev, int endLon, int endLat, short endLev,
                                 byte type, byte travelDir, int length, short speed, 
                                 short amSpeed, short pmSpeed, short offSpeed, short nightSpeed,
                                 int[] intermediatePoints, RestrictionCollection ltrAttributes, 
                                 int ltrOffset, int lrsOffset, boolean tollRoad)
        {
            boolean addedArc;
            // The first constructor sets only the minor graph and the second only the wrapper, so
            // exactly one target is non-null.
            if(m_minorGraph != null)
            {
                addedArc = m_minorGraph.addArc(mapKey, arcOffset, begLon, begLat, begLev, endLon, endLat, endLev,
                                                        type, travelDir, length, speed, amSpeed, pmSpeed, offSpeed, nightSpeed, 
                                                        ltrAttributes, ltrOffset, lrsOffset, tollRoad);
            }
            else
            {
                addedArc = m_wrapper.addArc(mapKey, arcOffset, begLon, begLat, begLev, endLon, endLat, endLev,
                                                        type, travelDir, length, speed, amSpeed, pmSpeed, offSpeed,nightSpeed,
                                                        intermediatePoints, ltrAttributes, ltrOffset, lrsOffset, tollRoad);
            }
            
            // Shape points are stored only for arcs the target accepted, so the container holds no
            // shape points for rejected arcs.
            if(addedArc)
            {
                m_shapePointContainer.add(begLon, begLat, endLon, endLat, intermediatePoints);
            }
            return addedArc;
        }
    }

    /**
     * Get the set of locations, that are supplied for route calculation, which cannot be spliced
     * to start or end nodes.
     *
     * @return a java.util.Set of <tt>Location</tt> objects representing locations that
     * cannot be spliced
     */
     public Set<Location> getPointsOutOfBoundary() throws DataAccessException
     {
        Set<Location> pointsOutOfBoundary = new HashSet<Location>();

        ArcsProcessor remove = new RestrictedArcsProcessor();

        // Replaces any splicer built by prepareNetwork, so later getClosestArcs calls use this
        // one.
        m_splicer = new LocationSplicer(m_request.getLocations(), remove);

        Iterator locations = m_request.getLocations().iterator();
        while(locations.hasNext())
        {
            Location loc = (Location)locations.next();
            MinimumGraphContainer splicingGraph = new SplicingGraph(m_minorGraph);
            if(isOutOfBoundaryLocation(loc, m_splicer, splicingGraph))
            {
                pointsOutOfBoundary.add(loc);
            }
        }

        return pointsOutOfBoundary;
     }
}
