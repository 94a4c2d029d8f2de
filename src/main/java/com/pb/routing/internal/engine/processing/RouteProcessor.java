/*
 * Computes a route from a start location through the query's include stops, in order, to its end
 * location. Updates are first assembled from persistent, MiTraffic and query-supplied sources. A
 * single PathProcessor then computes each leg, and the legs' arcs are joined into one path. If any
 * leg fails, the whole route is null. When major roads are not required and fallback is enabled, a
 * failed first pass is retried with the per-leg flag set to true. Cumulative timings from the
 * PathProcessor are recorded when debug timing is on.
 */
package com.pb.routing.internal.engine.processing;

import com.pb.routing.common.ProcessingOptions;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.DataManager;
import com.pb.routing.internal.engine.RouteQuery;
import com.pb.routing.internal.engine.RouteResponseImpl;
import com.pb.routing.internal.engine.algorithm.OneToManyCalculator;
import com.pb.routing.internal.engine.algorithm.OneToOneCalculator;
import com.pb.routing.internal.engine.debug.DebugUtil;
import com.pb.routing.internal.engine.network.update.LayeredNetworkUpdates;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.network.update.NetworkUpdatesImpl;
import com.pb.routing.internal.engine.network.update.Update;
import com.pb.routing.internal.engine.network.update.UpdatesProcessor;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.Path;
import com.pb.routing.internal.engine.util.PathImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Processes a route query
 */
final class RouteProcessor
{
    /** the dijkstra 1-1 object */
    private final OneToOneCalculator m_oneToOne;

    /** the one to many calculator */
    private final OneToManyCalculator m_oneToMany;

    /** data manager */
    private final DataManager m_dataProviderManager;

    /** engine options */
    private final ProcessingOptions m_options;

    /**
     * Constructor
     * 
     * @param manager
     * @param oneToOne
     *            the one to one calculator
     * @param oneToMany
     *            the one to many calculator
     * @param options
     */
    public RouteProcessor(DataManager manager, OneToOneCalculator oneToOne, OneToManyCalculator oneToMany, ProcessingOptions options)
    {
        this.m_dataProviderManager = manager;
        this.m_oneToOne = oneToOne;
        this.m_oneToMany = oneToMany;
        this.m_options = options;
    }

    /**
     * Process the query
     * 
     * @param query
     *            the query to process
     * @return the response
     * @throws DataAccessException
     * @throws UpdatesException
     * @throws InvalidInputException
     */
    public RouteResponseImpl process(RouteQuery query) throws DataAccessException, UpdatesException, InvalidInputException
    {
        Location startLocation = query.getStartLocation();
        
        // The set holds every location once, even when the end location is also listed among the
        // includes. It is handed to the PathProcessor together with the other query settings.
        Set<Location> allLocations = new HashSet<Location>(Arrays.asList(query.getIncludes()));
        allLocations.add(startLocation);
        allLocations.add(query.getEndLocation());        
        
        byte optimizeBy = query.getQueryType();
        boolean useMajorRoadsOnly = query.getUseMajorRoadsOnly();

        // The result may be null when dynamic overrides are off or have no updates, and the query
        // supplies no updates of its own.
        NetworkUpdates networkUpdates = buildUpdates(query);

        PathProcessor pathProcesor = new PathProcessor(
                m_dataProviderManager, m_oneToOne, m_oneToMany,
                allLocations, optimizeBy,
                networkUpdates,
                query.getTravelPreferences(), query.getVehicleAttributes(),
                query.getHistoricSpeedBucket(), query.getLocalRoadsLoadFactor(), false, query.isAvoidTollRoads());
        Path finalPath = null;

        // The list keeps the visiting order. For start S, includes [A, B] and end E, the legs are
        // S→A, A→B and B→E, with startLocation advancing to each stop once its leg is done.
        List<Location> pathStops = new ArrayList<Location>();
        pathStops.addAll(Arrays.asList(query.getIncludes()));
        pathStops.add(query.getEndLocation());
                
        // Restrictions are requested only when the query supplies vehicle attributes.
        boolean includeRestrictions = (query.getVehicleAttributes() != null ? true : false);
        
        //	The nth get path call will be from the (n-1)th stop to the nth stop
        //  In case the routing cannot be done, allow fallback
        if (!useMajorRoadsOnly)
        {
            for (Location pathStop : pathStops)
            {
                Path path = pathProcesor.getPath(startLocation, pathStop, false, includeRestrictions);
                // A single failed leg discards the legs already joined, so the response never
                // holds a partial route.
                if (path == null)
                {
                    finalPath = null;
                    break;
                }

                finalPath = combinePath(finalPath, path, query.getHistoricSpeedBucket());
                startLocation = pathStop;
            }

            // The retry starts again from the query's start because the first pass advanced
            // startLocation. It runs only when the first pass failed and the options allow
            // fallback.
            if (finalPath == null && m_options.allowFallback())
            {
                // restart from the query's start location
                startLocation = query.getStartLocation();
                for (Location pathStop : pathStops)
                {
                    Path path = pathProcesor.getPath(startLocation, pathStop, true, includeRestrictions);
                    if (path == null)
                    {
                        finalPath = null;
                        break;
                    }

                    finalPath = combinePath(finalPath, path, query.getHistoricSpeedBucket());
                    startLocation = pathStop;
                }
            }
        }
        else
        {
            // With major roads only, every leg is computed once with the flag true, and no
            // fallback pass runs.
            for (Location pathStop : pathStops)
            {
                Path path = pathProcesor.getPath(startLocation, pathStop, true, includeRestrictions);
                
                if (path == null)
                {
                    finalPath = null;
                    break;
                }

                finalPath = combinePath(finalPath, path, query.getHistoricSpeedBucket());
                startLocation = pathStop;
            }
        }
        
        // finalPath may be null here, which is how a route with an unreachable leg is reported.
        RouteResponseImpl result = new RouteResponseImpl(finalPath);
        if (DebugUtil.getRecordDebugTimes())
        {
            DebugUtil.setLatestMaploadingTime(pathProcesor.cumulativeMapLoadingTime());
            DebugUtil.setLatestCalculationTime(pathProcesor.cumulativePathCalculationTime());
            DebugUtil.setLatestPathDescriptionTime(pathProcesor.cumulativePathDescriptionTime());
        }
        return result;
    }

    /**
     * Combine 2 paths
     * 
     * @param totalPath
     * @param partPath
     * @return the concatenated path
     */
    private Path combinePath(Path totalPath, Path partPath, HistoricSpeedBucket historicSpeedBucket)
    {
        Path result;

        // The first leg is returned as it is. Later legs are joined by copying both arc arrays
        // into a new one, so 3 arcs followed by 2 arcs give a 5-arc path. The major-road flag
        // comes from the accumulated path's cost, and the speed bucket comes from the query.
        if (totalPath != null)
        {
            Arc[] firstArcs = totalPath.getArcs();
            Arc[] secondArcs = partPath.getArcs();

            Arc[] finalArcs = new Arc[firstArcs.length + secondArcs.length];
            System.arraycopy(firstArcs, 0, finalArcs, 0, firstArcs.length);
            System.arraycopy(secondArcs, 0, finalArcs, firstArcs.length, secondArcs.length);

            result = new PathImpl(finalArcs, totalPath.getPathCost().isMajorRoadCalc(), historicSpeedBucket);
        }
        else
        {
            result = partPath;
        }
        return result;
    }

    /**
     * Build all the updates used for the route finding
     * 
     * @param query
     * @return the updates
     * @throws InvalidInputException
     * @throws UpdatesException
     * @throws DataAccessException
     */
    @SuppressWarnings("deprecation")
    private NetworkUpdates buildUpdates(RouteQuery query) throws InvalidInputException, UpdatesException, DataAccessException
    {
        // The layering is persistent updates, then MiTraffic on top, then the query's own updates
        // on top. A source is used only when it reports updates, and the first two are consulted
        // only when dynamic overrides are requested.
        NetworkUpdates result = null;

        // use persistent updates and mitraffic updates
        if (query.getUseDynamicOverrides())
        {
            // see if any persistent updates exist
            NetworkUpdates persistent = m_dataProviderManager.getPersistentUpdates();

            if (persistent.getHasUpdates())
            {
                result = persistent;
            }

            // see if any mi traffic updates exist
            NetworkUpdates miTraffic = m_dataProviderManager.getMiTrafficUpdates();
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

        // process the updates in the query
        Update[] queryUpdates = query.getUpdates();
        // Query updates are written into a new object and processed against the updates gathered
        // so far, which may be null, before being layered above them.
        if (queryUpdates.length > 0)
        {
            NetworkUpdatesImpl updatesImpl = new NetworkUpdatesImpl();

            UpdatesProcessor updatesProcessor = new UpdatesProcessor(m_dataProviderManager);

            // when updates are supplied
            // write them into a new updates object
            updatesProcessor.processUpdates(updatesImpl, queryUpdates, result, true, query.getHistoricSpeedBucket());

            // add the processed query updates on top of the already existing updates -- if any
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

}
