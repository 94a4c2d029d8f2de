/*
 * Produces a RouteResult for one start and end position. Equal positions short-circuit into a
 * one-arc path built locally and set the inherited single-point flag. Otherwise a QueryFactory,
 * using the preferences' timeout, builds a route query that runs on the inherited engine, and each
 * engine exception becomes a RoutingException. Either way the path goes through PathToRoute, then
 * gets a directions summary, the preferences used and, when asked, the overridden flag.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.geometry.DirectPosition;
import com.pb.routing.common.RoutingLog;
import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.EngineException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.OutOfMemoryException;
import com.pb.routing.engine.exceptions.QueryException;
import com.pb.routing.engine.exceptions.TimeOutException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.exceptions.RouteCalculationException;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.direction.DirectionsGenerator;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.RouteQuery;
import com.pb.routing.internal.engine.RouteResponse;
import com.pb.routing.internal.engine.RouteResponseImpl;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.Path;
import com.pb.routing.internal.engine.util.PathImpl;
import com.pb.routing.internal.preferences.RoutingPreferences;
import com.pb.routing.internal.response.RouteResult;
import com.pb.routing.internal.route.RouteImpl;

final class RouteRequestProcessor
        extends BaseProcessor
{
    public RouteRequestProcessor(Engine e)
    {
        super(e);
    }

    protected RouteResult process(RoutingPreferences routeUsedPrefs,
                                  boolean userPrefsOverridden,
                                  DirectPosition startPoint,
                                  DirectPosition endPoint,
                                  DirectionsGenerator generator,
                                  VehicleAttributes vehicleAttributes) throws RoutingException
    {
        RouteResponse response = null;
        // Equal start and end positions need no engine search: the single arc built from the start
        // point stands in for the whole route, and the non-null response skips the engine block
        // below.
        if (startPoint.equals(endPoint))
        {
            m_singlePointRoute = true;
            // The path still carries the major-roads-only and historic speed bucket settings from
            // the preferences, even though no query runs.
            Path path = new PathImpl(new Arc[] { createSinglePointRouteArc(startPoint)},
                                  routeUsedPrefs.getMajorRoadsOnly(),
                                  routeUsedPrefs.getHistoricSpeedBucket());
            response = new RouteResponseImpl(path);
        }

        if (RoutingLog.getLog().isDebugEnabled())
            RoutingLog.getLog().debug(11004, new Object[] {startPoint, endPoint});
        if (response == null)
        {
            // A new factory is made per call, so the timeout comes from these preferences.
            RouteQuery query = new QueryFactory(routeUsedPrefs.getTimeout()).buildRouteQuery(startPoint,
                                                                                       endPoint,
                                                                                       routeUsedPrefs,
                                                                                       vehicleAttributes);
            long startTime = System.currentTimeMillis();
            try
            {
                response = getEngine().calculate(query);
            }
            catch (TimeOutException timeOut)
            {
                // Timeouts map to code 5002 and keep the engine's own message arguments. The other
                // engine failures below keep only their numeric code as a string argument, under
                // 5001 or, for memory exhaustion, 5007.
                throw new com.pb.routing.exceptions.RoutingException(5002, timeOut.getArgs(), timeOut);
            }
            catch (DataAccessException | UpdatesException | QueryException | EngineException ee)
            {
                throw new com.pb.routing.exceptions.RoutingException(5001,
                                                                     new Object[] {String.valueOf(ee.getCode())},
                                                                     ee);
            }
            catch (InvalidInputException iie)
            {
                // Invalid input is translated by the inherited convertException rather than given
                // a fixed code.
                throw convertException(iie);
            }
            catch (OutOfMemoryException me)
            {
                throw new com.pb.routing.exceptions.RoutingException(5007,
                                                                     new Object[]{String.valueOf(me.getCode())},
                                                                     me);
            }

            // Check for debug logging only to save string concatenations.
            if (RoutingLog.getLog().isDebugEnabled())
            {
                // Elapsed milliseconds become seconds, so 1250 ms logs as 1.25.
                double engineTime = (System.currentTimeMillis() - startTime) / 1000.0;
                RoutingLog.getLog().debug(11007, new Object[] {engineTime});
            }
        }

        Path path = response.getPath();
        // A null path means no route was found. The error names both ends as "(x,y)", so x 1.5 and
        // y 2.0 give "(1.5,2.0)".
        if (path == null)
            throw new RouteCalculationException(6002,
                                                new Object[] {"(" + startPoint.getX() + "," + startPoint.getY() + ")",
                                                              "(" + endPoint.getX() + "," + endPoint.getY() + ")"});
        // A path cost flagged as a major-road calculation is still returned, only with a warning.
        if (path.getPathCost().isMajorRoadCalc())
            RoutingLog.getLog().warn(13000, new Object[] {startPoint, endPoint});
        RouteResult result = new RouteResult(PathToRoute(path, new RouteImpl((byte)0), routeUsedPrefs, generator));
        // The summary is generated from the built result, so it must come after the RouteResult
        // exists.
        result.setDirectionsSummaryString(generator.generateSummaryString(result));
        result.setPreferences(routeUsedPrefs);
        // Set only when the caller overrode the user's preferences; otherwise it is left unset.
        if (userPrefsOverridden)
            result.setUserPrefsOverridden();
        return result;
    }
}
