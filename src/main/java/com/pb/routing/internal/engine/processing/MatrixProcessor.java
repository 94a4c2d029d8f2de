/*
 * Computes a matrix of travel costs from every start location of a query to every end location.
 * process first gathers the network updates that apply, then asks the shared
 * MatrixProcessingManager for all rows, on the full network or, when the query asks for it, on
 * major roads only. A start and an end that coincide at network precision get a zero cost, and one
 * null cost marks that start's whole row as failed. With fallback allowed, each failed row is
 * requested again on major roads alone, and only its empty cells are filled from that answer.
 */
package com.pb.routing.internal.engine.processing;

import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.ProcessingOptions;
import com.pb.routing.common.Time;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.exceptions.ErrorInfo;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.MatrixQuery;
import com.pb.routing.internal.engine.MatrixResponse;
import com.pb.routing.internal.engine.MatrixResponseImpl;
import com.pb.routing.internal.engine.algorithm.OneToManyCalculator;
import com.pb.routing.internal.engine.network.update.LayeredNetworkUpdates;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.network.update.NetworkUpdatesImpl;
import com.pb.routing.internal.engine.network.update.Update;
import com.pb.routing.internal.engine.network.update.UpdatesProcessor;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.PathCost;
import com.pb.routing.internal.engine.util.PathCostImpl;

import java.util.Arrays;
import java.util.List;

final class MatrixProcessor
{
	/**
	 * Supplies the persistent and traffic updates and is handed to each UpdatesProcessor; the same
	 * instance also backs the MatrixProcessingManager built below.
	 */
	DataManager m_manager;
	
	OneToManyCalculator[] m_oneToMany;
	
	private MatrixProcessingManager m_matrixProcessingManager;
	
	private final ProcessingOptions m_options;
	
	/**
	 * The manager is built once here from the same data manager and calculator pool, so every
	 * later call to process and shutdownExecutor goes through that one instance.
	 */
	public MatrixProcessor (DataManager manager,   OneToManyCalculator[] oneToManyPool, ProcessingOptions options)
	{
		m_oneToMany = oneToManyPool;
		m_manager = manager;
        m_options = options;
         
        m_matrixProcessingManager = new MatrixProcessingManager(m_manager, m_oneToMany);
        
	}
	
	/**
	 * Returns a response whose cost array has one row per start and one column per end; a cell
	 * with no route on any network tried stays null. Exceptions from building updates or from the
	 * manager propagate unchanged.
	 */
	public MatrixResponseImpl process(MatrixQuery query)
	throws DataAccessException, UpdatesException, InvalidInputException
	{
		boolean useMajorRoadsOnly = query.getUseMajorRoadsOnly();
		// Built once and reused for the first pass and for every fallback retry, so all attempts
		// see the same updates; it is null when no update source applies.
		NetworkUpdates networkUpdates = buildUpdates(query);
		
		MatrixResponse matrixResponse = null;
                
        Location[] starts = query.getStartLocations();
        boolean[] failures = new boolean[starts.length];
        List ends = Arrays.asList(query.getEndLocations());
    	// A separate array, so zero-cost cells and fallback values are written here without
    	// changing the arrays held by the manager's responses.
    	PathCost[][] costs = new PathCost[starts.length][ends.size()];
    	
    	List<ErrorInfo> warnings;
        
        if (!useMajorRoadsOnly)
        {
        	matrixResponse = m_matrixProcessingManager.processMatrix(starts, ends, false, networkUpdates, query);
        	PathCost[][] pathCosts = matrixResponse.getPathCosts();
        	warnings = matrixResponse.getWarnings();
        	
            for (int i = 0; i < starts.length; i++)
            {
                for (int j = 0; j < pathCosts[i].length; j++)
                {
                	//should be zero cost to same location
                    if (Coord.sameToNetworkPrecision(starts[i], (Location)ends.get(j)))
                    {
                    	// The last argument, false, matches the flag given to processMatrix in
                    	// this branch.
                    	costs[i][j] = new PathCostImpl(new Time(0.0, TimeUnit.SECOND), new Length(0.0, LinearUnit.METER), false);
                    }
                    else
                    {
                    	costs[i][j] = pathCosts[i][j];
                    }
                    
                    // One null cell is enough to retry the whole row: with 3 ends and only cell
                    // [1][2] null, failures[1] becomes true and start 1 is sent again.
                    if (costs[i][j] == null)
                    {
                       failures[i] = true;
                    }
                }
            }
            
            if (m_options.allowFallback())
            {
            	for (int i = 0; i < starts.length; i++)
                {
                    if (failures[i])
                    {
                    	// Only the failed start is sent, so the retry computes one row against all
                    	// ends rather than the whole matrix.
                    	Location[] start = new Location[]{starts[i]};

                    	//retry the failed origin on major roads only
                    	MatrixResponse response = m_matrixProcessingManager.processMatrix(start, ends, true, networkUpdates, query);
                    	pathCosts = response.getPathCosts();
                    	// warnings is replaced on each retry, so the response carries the warnings
                    	// of the last processMatrix call made.
                    	warnings = response.getWarnings();
                    	
                        //the response holds a single row for this one origin
                        for (int j = 0; j < pathCosts[0].length; j++)
                        {
                        	// Cells already filled, including zero-cost same-location cells, keep
                        	// their full-network value; only nulls take the major-roads cost,
                        	// which may itself be null.
                        	if (costs[i][j] == null)
                        	{
                        		costs[i][j] = pathCosts[0][j];
                        	}
                        }
                    }
                }

            }
        }
        else
        {
        	// Major roads are already in use here, so there is no further retry and null cells
        	// stay null in the result.
        	matrixResponse = m_matrixProcessingManager.processMatrix(starts, ends, true, networkUpdates, query);
        	PathCost[][] pathCosts = matrixResponse.getPathCosts();
        	warnings = matrixResponse.getWarnings();
        	
            for (int i = 0; i < starts.length; i++)
            {
                for (int j = 0; j < ends.size(); j++)
                {
                	//should be zero cost to same location
                    if (Coord.sameToNetworkPrecision(starts[i], (Location)ends.get(j)))
                    {
                    	// The last argument, true, matches the flag given to processMatrix in this
                    	// branch.
                    	costs[i][j] = new PathCostImpl(new Time(0.0, TimeUnit.SECOND), new Length(0.0, LinearUnit.METER), true); 
                    }
                    else
                    {
                    	costs[i][j] = pathCosts[i][j];
                    }

                    if (costs[i][j] == null)
                    {
                       failures[i] = true;
                    }
                }
            }
        }

        MatrixResponseImpl result = new MatrixResponseImpl();
        result.setPathCosts(costs);
        result.setWarnings(warnings);
		return result;
	}

	/**
	 * Stacks update sources in a fixed order: persistent updates, then traffic updates, then the
	 * query's own updates, each wrapped in a LayeredNetworkUpdates with what came before. Sources
	 * reporting no updates are skipped, and the result is null when none remain. Example: with
	 * dynamic overrides on, no persistent updates, traffic present and two query updates, the
	 * result is Layered(traffic, query updates).
	 */
	private NetworkUpdates buildUpdates(MatrixQuery query)
	throws DataAccessException, UpdatesException,
			InvalidInputException
	{
		NetworkUpdates result = null;

        if (query.getUseDynamicOverrides())
        {
          NetworkUpdates persistent = m_manager.getPersistentUpdates();

          if (persistent.getHasUpdates())
          {
            result = persistent;
          }

          NetworkUpdates miTraffic = m_manager.getMiTrafficUpdates();

          if (miTraffic.getHasUpdates())
          {
            if (result != null)
            {
              result = new LayeredNetworkUpdates(result, miTraffic);
            }
            else
            {
              result = miTraffic;
            }
          }
        }

        Update[] queryUpdates = query.getUpdates();

        if (queryUpdates.length > 0)
        {
          NetworkUpdatesImpl updatesImpl = new NetworkUpdatesImpl();
          UpdatesProcessor updatesProcessor = new UpdatesProcessor(m_manager);
          // The layers chosen so far are passed as the base the query updates are processed
          // against, so the dynamic sources must be settled before this call.
          updatesProcessor.processUpdates(updatesImpl, queryUpdates, result, true, query.getHistoricSpeedBucket());

          if (result != null)
          {
            result = new LayeredNetworkUpdates(result, updatesImpl);
          }
          else
          {
            result = updatesImpl;
          }
        }
		return result;
	}
	
	/**
	 * Delegates to the single MatrixProcessingManager built in the constructor.
	 */
	public void shutdownExecutor()
	{
		m_matrixProcessingManager.shutdownExecutor();
	}

}
