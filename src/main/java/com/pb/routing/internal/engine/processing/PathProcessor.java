package com.pb.routing.internal.engine.processing;

import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.Time;
import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.TravelPreference;
import com.pb.routing.internal.engine.algorithm.OneToManyCalculator;
import com.pb.routing.internal.engine.algorithm.OneToOneCalculator;
import com.pb.routing.internal.engine.debug.DebugUtil;
import com.pb.routing.internal.engine.network.Network;
import com.pb.routing.internal.engine.network.NetworkFactory;
import com.pb.routing.internal.engine.network.NetworkRequest;
import com.pb.routing.internal.engine.network.NetworkRequestImpl;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.Path;
import com.pb.routing.internal.engine.util.PathCost;
import com.pb.routing.internal.engine.util.PathCostImpl;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for processing paths.
 * This class holds a DataManager, an algorithm, and a Network.
 * This way it is possible to process more than one path or set of costs.
 */
final class PathProcessor 
{
	
    /** Data manager reference. */
    private final DataManager m_dataProviderManager;

    /** One-to-one algorithm reference. */
    private final OneToOneCalculator m_oneToOne;

    /** One-to-many algorithm reference. */
    private final OneToManyCalculator m_oneToMany;

    /** Last requested set of locations for routing through. */
    private final Set<Location> m_locations;
    
    /** Type of route to optimize for. */
    private final byte m_optimizeBy;

    /** Last network created. */
    private Network m_network;
    
    /** Whether the last network created was a major-only network or not. */
    private boolean m_networkIsMajorOnly;
    
    /** Network updates. */
    private final NetworkUpdates m_networkUpdates;
    
    /** Travel preference, if not direct routing. */
    private final TravelPreference m_travelPreferences;
    
    /** Vehicle attribute restrictions. */
    private final VehicleAttributes m_vehicleAttributes; 
    
    /** Time bucket for which historic speeds are to be used. */
    private final HistoricSpeedBucket m_historicSpeedBucket;
    
    /** Whether toll roads are to be avoided. */
    private final boolean m_avoidTollRoads;
    
	/** 
	 * Load factor used to adjust the default load factor when loading
	 * local roads.
	 */
	private final int m_localRoadsLoadFactor;

    /** For matrix calculations. */
    private final boolean m_isMatrixRequest;

    /** Total time spent loading map data. */
    private long m_mapLoadingTime;

    /** Total time spent on path calculation and filling in algorithm costs. */
    private long m_pathCalculationTime;

    /** Total time spent describing paths. */
    private long m_pathDescriptionTime;


    /** Constructor. */
    public PathProcessor(DataManager dataProviderManager, 
    					 OneToOneCalculator oneToOne, OneToManyCalculator oneToMany,
                         Set<Location> locations, byte optimizeBy, 
                         NetworkUpdates networkUpdates,
                         TravelPreference travelPreferences,
                         VehicleAttributes vehicleAttributes,
                         HistoricSpeedBucket historicSpeedBucket,
                         int localRoadsLoadFactor,
                         boolean isMatrixRequest, boolean avoidTollRoads)
    {
        m_dataProviderManager = dataProviderManager;
        m_oneToOne = oneToOne;
        m_oneToMany = oneToMany;
        // The copy means later changes to the caller's set do not affect the networks loaded from
        // it.
        m_locations = new HashSet<Location>(locations); // protect against changes in calling code
        m_optimizeBy = optimizeBy;
        m_networkUpdates = networkUpdates;
        m_travelPreferences = travelPreferences;
        m_vehicleAttributes = vehicleAttributes;
        m_historicSpeedBucket = historicSpeedBucket;
        m_localRoadsLoadFactor = localRoadsLoadFactor;
        m_isMatrixRequest = isMatrixRequest;
        m_avoidTollRoads = avoidTollRoads;
    }

    
    /**
     * Public method for calculating a single path between a start and end location.
     *
     * @param start
     * @param destination
     * @param ramOnly
     * @param includeRestrictions
     * @return
     * @throws DataAccessException for problems with input or data
     * @throws InvalidInputException for problems with the request input
     */
    public Path getPath(Location start, Location destination, boolean ramOnly, boolean includeRestrictions)
       throws DataAccessException, InvalidInputException
    {
        Path ret = null;

        /*
         * makes sure that one has the correct network
         */
        confirmCorrectNetwork(ramOnly);
        
        // If start and destination coincide at network precision, no search is run and a zero-cost
        // placeholder path is built.
        if (Coord.sameToNetworkPrecision(start, destination))
        {
            ret = PathDescriptor.buildEmptyPath(m_network, start, destination, includeRestrictions, m_historicSpeedBucket);
        }
        else
        {
            /* 
             * calc path 
             */
            long startTime = System.currentTimeMillis();            
            int startNodeId = m_network.getStartNodeId(start);            
            int endNodeId = m_network.getEndNodeId(destination);
            
            // A null result means no path was found, and then the method returns null.
            int[] arcIds = m_oneToOne.calcPath(m_network, startNodeId, endNodeId);
            // The timing counters only ever grow and keep adding up across calls on this
            // processor.
            m_pathCalculationTime += System.currentTimeMillis() - startTime;
            
            /* 
             * make it meaningful (start & end locations, geometry, etc.) 
             */ 
            startTime = System.currentTimeMillis();
            
            if ( arcIds != null )
            {
                ret = PathDescriptor.buildPath(m_network, arcIds, start, destination, includeRestrictions, m_historicSpeedBucket);
            }
 
            m_pathDescriptionTime += System.currentTimeMillis() - startTime;

            // Debug output is written only when a debug path is set and a route exists. The file
            // name is the debug path, an underscore, the time stamp and "_route".
            if (DebugUtil.getDebugPath() != null && ret != null)
        	{
        		// debug output of the route arcs
        		StringBuffer sb = new StringBuffer(25);
        		sb.append(DebugUtil.getDebugPath ());
        		sb.append('_');
        		sb.append(DebugUtil.getTimeStamp());
        		sb.append("_route");
        		DebugUtil.debugArcs(new File(sb.toString()), ret.getArcs(), DebugUtil.getUseRouteShapePoints());
			}

        }
        
        return ret;
    }


    /**
     * Public method for obtaining costs from a start point to a list of 
     * destinations.
     *
     * @param start
     * @param destinations
     * @param ramOnly
     * @return
     * @throws DataAccessException for problems with input or data
     * @throws InvalidInputException for problems with the request input
     */
    public AlgorithmCost[] getAlgorithmCosts(Location start, List<Location> destinations, boolean ramOnly)
	    throws DataAccessException, InvalidInputException
    {
        /*
         * makes sure that one has the correct network
         */
        confirmCorrectNetwork(ramOnly);

        long startTime = System.currentTimeMillis();            
        AlgorithmCost[] ret = m_oneToMany.calcAlgCosts(
        		m_network, 
        		m_network.getStartNodeId(start), 
        		m_network.getEndNodeIds(destinations));
        // The result arrays are expected to follow the order of destinations. Any destination that
        // matches the start is set to zero cost, whatever the algorithm returned.
        for (int i = 0; i < destinations.size(); i++)
		{
        	Location dest = destinations.get(i);
			if (Coord.sameToNetworkPrecision(start, dest))
			{
				ret[i] = new AlgorithmCost(0);
			}
		}
        m_pathCalculationTime += System.currentTimeMillis() - startTime;

        return ret;
    }


    /**
     * Public method for obtaining costs from a start point to a list of 
     * destinations.
     *
     * @param start
     * @param destinations
     * @param ramOnly
     * @return
	 * @throws DataAccessException for problems with input or data
 	 * @throws InvalidInputException for problems with the request input
     */
    public PathCost[] getPathCosts(Location start, List<Location> destinations, boolean ramOnly)
    throws DataAccessException, InvalidInputException
    {
        /*
         * makes sure that one has the correct network
         */
        confirmCorrectNetwork(ramOnly);

        long startTime = System.currentTimeMillis();
        PathCost[] ret = m_oneToMany.calcPathCosts(
        		m_network, 
        		m_network.getStartNodeId(start), m_network.getEndNodeIds(destinations), m_historicSpeedBucket);
		// This is the same zero override as for algorithm costs: zero time, zero distance in the
		// engine unit, and the given ramOnly flag.
		for (int i = 0; i < destinations.size(); i++)
		{
        	Location dest = destinations.get(i);
			if (Coord.sameToNetworkPrecision(start, dest))
			{
				ret[i] = new PathCostImpl(new Time(0.0, TimeUnit.SECOND), 
										  new Length(0.0, Engine.ENGINE_DISTANCE_UNIT),
				                          ramOnly);
			}
		}
        m_pathCalculationTime += System.currentTimeMillis() - startTime;

        return ret;
    }


    /**
     * Returns the total time used to load the network up to now.
     * @return total time used to load the network
     */
    public long cumulativeMapLoadingTime()
    {
        return m_mapLoadingTime;
    }
    
    /**
     * Returns the amount of time used to calculate paths and algorithm costs up to now.
     * @return the amount of time used to calculate paths and algorithm costs
     */
    public long cumulativePathCalculationTime()
    {
    	return m_pathCalculationTime;
    }

    /**
     * Returns the amount of time used to describe paths up to now.
     * @return the amount of time used to describe paths 
     */
    public long cumulativePathDescriptionTime()
    {
    	return m_pathDescriptionTime;
    }
    

    
    
    /**
     * Loads the network if none is loaded yet or the loaded one does not
     * match the requested major-only setting.
     * @param ramOnly
     * @throws InvalidInputException 
     * @throws DataAccessException 
     */
    private void confirmCorrectNetwork(boolean ramOnly) 
    throws DataAccessException, InvalidInputException
    {
        /* 
         * access map objects and required indexes 
         */
        if ( (m_network == null) || (m_networkIsMajorOnly != ramOnly) )
        {
            loadNetwork(ramOnly);
        }
    }
    

    /**
     * Loads a new network based on the parameters provided.
     * 
     * @param ramOnly true if only major roads should be in the network
     * @throws DataAccessException for problems accessing data
     * @throws InvalidInputException for bad input
     */
    private void loadNetwork(boolean ramOnly) 
    throws DataAccessException, InvalidInputException
    {
        long startTime = System.currentTimeMillis();
        
        NetworkRequest networkRequest =
        	new NetworkRequestImpl(m_locations, ramOnly, m_optimizeBy,
					               m_networkUpdates, m_travelPreferences,
					               m_vehicleAttributes, m_historicSpeedBucket, m_localRoadsLoadFactor,
					               m_isMatrixRequest, m_avoidTollRoads);        

        NetworkFactory factory = new NetworkFactory(m_dataProviderManager, networkRequest);
        factory.prepareNetwork();
        // The major-only flag is recorded only after the network is built, so if loading fails the
        // flag is not updated.
        m_network = factory.getNetwork();
        
        m_mapLoadingTime += System.currentTimeMillis() - startTime;
        
        // remember if major only
        m_networkIsMajorOnly = ramOnly;
    }
    

 
}
