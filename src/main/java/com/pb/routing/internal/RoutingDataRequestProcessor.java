/*
 * Runs one routing-data request through the engine and returns the route as segments. It builds a
 * data query from the request using the request's timeout preference, calls the engine, and
 * converts each engine exception into a RoutingException. When debug logging is on, it logs how
 * long the engine call took. Each returned arc becomes one RouteSegment, in the same order, and
 * the segments are stored with the request preferences in the result.
 */
package com.pb.routing.internal;

import com.pb.routing.common.RoutingLog;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.EngineException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.OutOfMemoryException;
import com.pb.routing.engine.exceptions.QueryException;
import com.pb.routing.engine.exceptions.TimeOutException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.common.RouteSegment;
import com.pb.routing.internal.engine.DataQuery;
import com.pb.routing.internal.engine.DataResponse;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.request.RoutingDataRequest;
import com.pb.routing.internal.response.RoutingDataResult;

final class  RoutingDataRequestProcessor extends BaseProcessor
{
   protected	RoutingDataRequestProcessor(Engine engine)
   {
      super(engine);
   }


   /**
    * Timeouts map to code 5002 and out-of-memory to 5007. Data access, updates, query and any
    * other engine error map to 5001. Each carries the engine's code as a string argument, and
    * invalid input is passed to convertException. If an exception is thrown, no debug timing is
    * logged and no result is built.
    */
   protected RoutingDataResult process(RoutingDataRequest request,
                                       boolean prefsOverriden)
      throws RoutingException
   {
      RoutingDataResult result = new RoutingDataResult();

      DataQuery query =
         new QueryFactory(request.getPreferences().getTimeout())
               .buildDataQuery(request);

      // Taken just before the engine call, so the logged time covers only the engine calculation.
      long startTime = System.currentTimeMillis();
      DataResponse response;

      try
      {
         response = getEngine().calculate(query);
      }

      catch (TimeOutException e)
      {
         throw new RoutingException(5002,
            new Object[]{String.valueOf(e.getCode())},  e);
      }

      catch (DataAccessException e)
      {
         throw new RoutingException(5001,
            new Object[]{String.valueOf(e.getCode())},  e);
      }

      catch (UpdatesException e)
      {
         throw new RoutingException(5001,
            new Object[]{String.valueOf(e.getCode())},  e);
      }

      catch (QueryException e)
      {
         throw new RoutingException(5001,
            new Object[]{String.valueOf(e.getCode())},  e);
      }

      catch (InvalidInputException e)
      {
         throw convertException(e);
      }

      catch (OutOfMemoryException e)
      {
         throw new RoutingException(5007,
            new Object[]{String.valueOf(e.getCode())}, e);
      }

      catch (EngineException e)
      {
         throw new RoutingException(5001,
            new Object[]{String.valueOf(e.getCode())}, e);
      }

      if (RoutingLog.getLog().isDebugEnabled())
      {
         // engine calculation time in seconds
         double engineTime = (System.currentTimeMillis() - startTime) / 1000.0;
         RoutingLog.getLog().debug(11007,
                                   new Object[]{Double.valueOf(engineTime)});
      }

      Arc[]          arcs     = response.getArcs();
      RouteSegment[] segments = new RouteSegment[arcs.length];

      // Conversion depends on the request preferences and on m_singlePointRoute.
      for (int i = 0; i < arcs.length; i++)
         segments[i] = ArcToSegment(arcs[i], request.getPreferences(), m_singlePointRoute);

      result.setSegments(segments);
      result.setPreferences(request.getPreferences());

      // Only marks the result. The preferences stored above are the request's own.
      if (prefsOverriden)
         result.setUserPrefsOverridden();

      return result;
   }
}
