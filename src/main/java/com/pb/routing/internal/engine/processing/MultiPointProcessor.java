/*
 * Answers a route query from a start through intermediate stops to an end, returning one path per
 * leg. When optimization is requested with at least two intermediates, it costs the start and
 * every intermediate against all stops, lets a simulated annealing search choose the order of the
 * intermediates, then routes the legs in that order; otherwise it routes the legs in the order
 * given. Both strategies use a PathProcessor built per query from the stops, the layered network
 * updates and the query's travel settings. With fallback allowed, a failed leg in ordered routing
 * or a missing cost in optimization makes that whole stage run again on major roads only;
 * otherwise, or when that also fails, error 6002 is thrown with the two coordinates involved.
 */
package com.pb.routing.internal.engine.processing;

import com.pb.routing.common.ProcessingOptions;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.exceptions.RouteCalculationException;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.MultiPointQuery;
import com.pb.routing.internal.engine.MultiPointResponseImpl;
import com.pb.routing.internal.engine.algorithm.OneToManyCalculator;
import com.pb.routing.internal.engine.algorithm.OneToOneCalculator;
import com.pb.routing.internal.engine.debug.DebugUtil;
import com.pb.routing.internal.engine.network.update.LayeredNetworkUpdates;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.network.update.NetworkUpdatesImpl;
import com.pb.routing.internal.engine.network.update.Update;
import com.pb.routing.internal.engine.network.update.UpdatesProcessor;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class MultiPointProcessor
{
	DataManager m_manager;
	
	/**
	 * Both calculators are passed unchanged to each PathProcessor this class builds.
	 */
	OneToManyCalculator m_oneToMany;
	OneToOneCalculator m_oneToOne;
	
	/**
	 * Only allowFallback is read, to decide whether a failure is retried on major roads.
	 */
	private final ProcessingOptions m_options;
	
	
	public MultiPointProcessor(DataManager manager, OneToOneCalculator oneToOne, 
				   OneToManyCalculator oneToMany, ProcessingOptions options)
	{
		m_oneToOne = oneToOne;
		m_oneToMany = oneToMany;
		
		m_manager = manager;
        m_options = options;
	}
	
	/**
	 * Returns the chosen strategy's response as it is; with a single intermediate, a requested
	 * optimization still goes to ordered, as only one visiting order exists.
	 */
	public MultiPointResponseImpl process(MultiPointQuery query)
	throws DataAccessException, UpdatesException, InvalidInputException, RouteCalculationException
	{
		MultiPointResponseImpl result;

		//only worthwhile to optimize if at least 2 intermediate stops
		if (query.getOptimizePoints() && query.getIntermediateLocations().length > 1)
		{
			result = optimize(query);
		}
		else
		{
			result = ordered(query);
		}

		return result;
	}

	/**
	 * Routes each leg in order from the start through the intermediates to the end. With fallback
	 * allowed, a leg with no path sends every leg to the major roads. A leg with no path there, or
	 * without fallback, throws error 6002 naming that leg's two coordinates.
	 */
	public MultiPointResponseImpl ordered(MultiPointQuery query)
	throws DataAccessException, UpdatesException, InvalidInputException, RouteCalculationException
	{
		Location startLocation = query.getStartLocation();
		
		// Built once, before any leg, and reused by the fallback pass, so both passes share its
		// locations and updates.
		PathProcessor pathProcessor = buildPathProcessor(query);

		List paths = new ArrayList();
		List pathStops = new ArrayList();
		// Legs run from the current start to each entry in turn: with intermediates A and B and
		// end E, the legs are start to A, A to B, B to E. The list always holds the end, so there
		// is at least one leg.
		pathStops.addAll(Arrays.asList(query.getIntermediateLocations()));
		pathStops.add(query.getEndLocation());

		Iterator pathStopsItr = pathStops.iterator();    	
		// Vehicle restrictions apply only when the query carries vehicle attributes.
		boolean includeRestrictions = query.getVehicleAttributes() != null;

		if (!query.getUseMajorRoadsOnly())
		{
			while(pathStopsItr.hasNext())
			{
				Location endLocation = (Location)pathStopsItr.next();
				Path path = pathProcessor.getPath(startLocation, endLocation, false, includeRestrictions);
				if (path == null && m_options.allowFallback())
				{
					// The legs found so far are dropped, and every leg is tried again below.
					paths.clear();
					break;
				}
				if (path == null)
				{
                    throw new RouteCalculationException(6002,
									    new Object[]{"(" + startLocation.getLongitude() + "," + startLocation.getLatitude() + ")", "(" + endLocation.getLongitude() + "," + endLocation.getLatitude() + ")"});
                   
				}

				paths.add(path);
				// Each leg starts where the previous one ended.
				startLocation = endLocation;
			}
			
			// Without fallback every failing leg throws before this point; with it, a failing leg
			// leaves paths empty.
			if (paths.size() == 0 && m_options.allowFallback())
	        {
				pathStopsItr = pathStops.iterator();  
				// Reset, because startLocation moved forward during the failed pass.
				startLocation = query.getStartLocation();
				
				while(pathStopsItr.hasNext())
				{
					Location endLocation = (Location)pathStopsItr.next();
					Path path = pathProcessor.getPath(startLocation, endLocation, true, includeRestrictions);
					if (path == null)
					{
	                    throw new RouteCalculationException(6002,
										    new Object[]{"(" + startLocation.getLongitude() + "," + startLocation.getLatitude() + ")", "(" + endLocation.getLongitude() + "," + endLocation.getLatitude() + ")"});
	                   
					}

					paths.add(path);
					startLocation = endLocation;
				}
	        }
		}
		else
		{
			// Major roads only were requested, so there is no retry and the first missing leg
			// throws.
			while(pathStopsItr.hasNext())
			{
				
				Location endLocation = (Location)pathStopsItr.next();
				Path path = pathProcessor.getPath(startLocation, endLocation, true, includeRestrictions);
				if (path == null)
				{
                    throw new RouteCalculationException(6002,
									    new Object[]{"(" + startLocation.getLongitude() + "," + startLocation.getLatitude() + ")", "(" + endLocation.getLongitude() + "," + endLocation.getLatitude() + ")"});
                   
				}

				paths.add(path);
				startLocation = endLocation;
			}
		}

		MultiPointResponseImpl result = new MultiPointResponseImpl(paths);
		
        // The timings are read from the processor after all passes on it have run.
        if (DebugUtil.getRecordDebugTimes())
        {
           DebugUtil.setLatestMaploadingTime(pathProcessor.cumulativeMapLoadingTime());
           DebugUtil.setLatestCalculationTime(pathProcessor.cumulativePathCalculationTime());
           DebugUtil.setLatestPathDescriptionTime(pathProcessor.cumulativePathDescriptionTime());
        }
		return result;
	}

	/**
	 * Costing always begins on the full network. Unlike ordered, a leg that has no path along the
	 * annealed order throws nothing here: the response is built with null paths.
	 */
	public MultiPointResponseImpl optimize(MultiPointQuery query)
	throws DataAccessException, UpdatesException, InvalidInputException, RouteCalculationException
	{
		long annealingTime = 0;
		PathProcessor pathProcessor = buildPathProcessor(query);

		// Rows come from the start and each intermediate, and columns from the start, each
		// intermediate and the end. With 3 intermediates, for example, 4 rows are each costed
		// against 5 destinations. The end is never a row, as no leg leaves it.
		List starts = new ArrayList();
		starts.add(query.getStartLocation());
		starts.addAll(Arrays.asList(query.getIntermediateLocations()));

		List destinations = new ArrayList();
		destinations.add(query.getStartLocation());
		destinations.addAll(Arrays.asList(query.getIntermediateLocations()));
		destinations.add(query.getEndLocation());

		boolean usingMajorRoads = false;
		List costs = new ArrayList();
		Iterator startsItr = starts.iterator();
		while (startsItr.hasNext())
		{
			Location start = (Location)startsItr.next();
			AlgorithmCost[] cost = pathProcessor.getAlgorithmCosts(start, destinations, usingMajorRoads);

			if (hasNull(cost) && m_options.allowFallback())
			{
				// The rows found so far are dropped, and every row is costed again below.
				costs.clear();
				break;
			}
			if (hasNull(cost))
			{
				// The index of the first null picks the destination named in the error, next to
				// this row's start.
				int i = Arrays.asList(cost).indexOf(null);
				Location ep = (Location)destinations.get(i);
                throw new RouteCalculationException(6002,
								    new Object[]{"(" + start.getLongitude() + "," + start.getLatitude() + ")", "(" + ep.getLongitude() + "," + ep.getLatitude() + ")"});
				
			}

			costs.add(cost);
		}
		
		// Without fallback any null row cost throws above; with it, a null row cost leaves costs
		// empty.
		if (costs.size() == 0 && m_options.allowFallback())
        {
			// Left true so the later leg routing uses the same network that produced the costs.
			usingMajorRoads = true;
			
			startsItr = starts.iterator();
			while (startsItr.hasNext())
			{
				Location start = (Location)startsItr.next();
				AlgorithmCost[] cost = pathProcessor.getAlgorithmCosts(start, destinations, usingMajorRoads);

				if (hasNull(cost))
				{
					int i = Arrays.asList(cost).indexOf(null);                  
					Location sp = (Location)destinations.get(i - 1);
					Location ep = (Location)destinations.get(i);
	                throw new RouteCalculationException(6002,
									    new Object[]{"(" + sp.getLongitude() + "," + sp.getLatitude() + ")", "(" + ep.getLongitude() + "," + ep.getLatitude() + ")"});
	                
				}

				costs.add(cost);
			}
        }

		List paths = null;
		if(costs.size() != 0)
		{
			paths = new ArrayList();
			long startTime = System.currentTimeMillis();
			// The annealer gets the list of cost rows, and the returned order is read below as
			// indexes into the intermediate locations.
			SimulatedAnnealing annealing = new SimulatedAnnealing(costs);
			int[] order = annealing.Anneal(query.getSolutionStability());
			// Covers only the Anneal call, in wall-clock milliseconds; it stays 0 when annealing
			// is not reached.
			annealingTime = System.currentTimeMillis() - startTime;
			boolean includeRestrictions = query.getVehicleAttributes() != null;
			Location start = query.getStartLocation();

			// Routes start, then the intermediates in annealed order, then the end; the first
			// missing leg sets paths to null and skips the rest, including the final leg.
			for (int i = 0; i < order.length; i++)
			{
				Location end = query.getIntermediateLocations()[order[i]];
				Path path = pathProcessor.getPath(start, end, usingMajorRoads, includeRestrictions);
				if (path == null)
				{
					paths = null;
					break;
				}
				paths.add(path);
				start = end;
			}

			if (paths != null)
			{
				// The final leg to the end is routed only when every intermediate leg succeeded.
				Path path = pathProcessor.getPath(start, query.getEndLocation(), usingMajorRoads, includeRestrictions);
				if (path == null)
				{
					paths = null;                        
				}
				else
				{
					paths.add(path);
				}
			}
		}

		MultiPointResponseImpl result = new MultiPointResponseImpl(paths);
		
        if (DebugUtil.getRecordDebugTimes())
        {
           DebugUtil.setLatestMaploadingTime(pathProcessor.cumulativeMapLoadingTime());
           DebugUtil.setLatestCalculationTime(pathProcessor.cumulativePathCalculationTime());
           DebugUtil.setLatestPathDescriptionTime(pathProcessor.cumulativePathDescriptionTime());
           DebugUtil.setLatestAnnealingTime(annealingTime);
        }
		return result;
	}

	/**
	 * Stops at the first null found; an empty array gives false.
	 */
	private boolean hasNull(AlgorithmCost[] costs)
	{
		boolean result = false;

		for (int i = 0; i < costs.length; i++)
		{
			AlgorithmCost cost = costs[i];
			if (cost == null)
			{
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Layers persistent updates, then traffic updates, then the query's updates, skipping sources
	 * with no updates; the result is null when none apply. It runs once per PathProcessor, so once
	 * per call to process.
	 */
	private NetworkUpdates buildUpdates(MultiPointQuery query)
	throws DataAccessException, UpdatesException, InvalidInputException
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
			// The layers chosen so far serve as the base the query updates are processed against.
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

	private PathProcessor buildPathProcessor(MultiPointQuery query)
	throws DataAccessException, UpdatesException,
		InvalidInputException
	{
		// Stops are gathered in a set, so a location listed twice is passed once whenever
		// Location's equality treats the two as equal.
		Set allLocations = new HashSet(Arrays.asList(query.getIntermediateLocations()));
		allLocations.add(query.getStartLocation());
		allLocations.add(query.getEndLocation());
		
		NetworkUpdates networkUpdates = buildUpdates(query);

		// The updates and query settings fixed here hold for every path and cost this processor
		// returns during the query.
		PathProcessor pathProcessor = new PathProcessor(m_manager, m_oneToOne, m_oneToMany, allLocations, query.getQueryType(),
				                      networkUpdates, query.getTravelPreferences(),
				                      query.getVehicleAttributes(), query.getHistoricSpeedBucket(),
				                      query.getLocalRoadsLoadFactor(), false, query.isAvoidTollRoads());
		return pathProcessor;
	}	
}
