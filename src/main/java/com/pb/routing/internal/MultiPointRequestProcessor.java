/*
 * Turns a multi-point route request into a MultiPointResult. When the start, end and every
 * intermediate point coincide, it builds a one-arc path itself. Otherwise it builds a
 * MultiPointQuery, sends it to the engine and maps engine exceptions to RoutingException codes.
 * buildResult then totals distance and time over the returned paths, optionally computes overall
 * start and end times, and calls buildRouteSections. That method turns each path into a
 * RouteSection and ties each non-final section to an intermediate point. setStartAndEndTime must
 * run before buildRouteSections, because the latter reads the time zone flag and start time from
 * the result.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.pb.routing.common.RoutingLog;
import com.pb.routing.common.Time;
import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.engine.exceptions.EngineException;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.engine.exceptions.OutOfMemoryException;
import com.pb.routing.engine.exceptions.QueryException;
import com.pb.routing.engine.exceptions.TimeOutException;
import com.pb.routing.engine.exceptions.UpdatesException;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.direction.DirectionsGenerator;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.MultiPointQuery;
import com.pb.routing.internal.engine.MultiPointResponse;
import com.pb.routing.internal.engine.MultiPointResponseImpl;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.Path;
import com.pb.routing.internal.engine.util.PathImpl;
import com.pb.routing.internal.preferences.MultiPointPreferences;
import com.pb.routing.internal.preferences.Preferences;
import com.pb.routing.internal.response.MultiPointResult;
import com.pb.routing.internal.route.IntermediatePoint;
import com.pb.routing.internal.route.RouteImpl;
import com.pb.routing.internal.route.RouteSection;
import com.pb.routing.internal.route.RouteStreet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class MultiPointRequestProcessor extends BaseProcessor {
	
	public MultiPointRequestProcessor(Engine engine) {
		super(engine);
	}
	
	/**
	 * Processes a multi-point route request.
	 * @param usedPrefs actual MultiPointPreferences used to calculate the route
	 * @param userPrefsOverridden whether the user specified preferences that were overridden
	 * @param startPoint start point, snapped or unsnapped
	 * @param endPoint end point, snapped or unsnapped
	 * @param intermediatePoints intermediate points, snapped or unsnapped
	 * @param directionsGenerator directions generator initialized with the appropriate resource bundle
	 * @param vehicleAttributes vehicle attributes passed to the query
	 * @return <CODE>MultiPointResult</CODE> that contains the route
	 */
	protected MultiPointResult process(
		MultiPointPreferences usedPrefs,
		boolean userPrefsOverridden,
		DirectPosition startPoint,
		DirectPosition endPoint,
		IntermediatePoint[] intermediatePoints,
		DirectionsGenerator directionsGenerator,
		VehicleAttributes vehicleAttributes)
		throws RoutingException {
		
		// determine if startPoint, endPoint and all intermediate points are equal
		// The flag starts from the start and end points, so with no intermediate points only a
		// request whose start equals its end takes the single point branch.
		boolean allRoutePointIdentical = startPoint.equals(endPoint);
		// The test uses ||, so any point that differs from either the start or the end clears the
		// flag and stops the scan. When start and end differ, the first intermediate point always
		// breaks out.
		for (IntermediatePoint intermediatePoint : intermediatePoints) {
			if (!intermediatePoint.getRoutePoint().equals(startPoint) || !intermediatePoint.getRoutePoint().equals(endPoint)) {
				allRoutePointIdentical = false;
				break;
			}
		}
		
		MultiPointResponse response = null;
		
	    // if they are equal, return one path containing a single point identical to the startPoint
		if (allRoutePointIdentical) {
			// Records the single-point case on the processor before the synthetic path is built.
			m_singlePointRoute = true;
			// The lone arc comes from createSinglePointRouteArc, and the path still carries the
			// major-roads-only and historic speed bucket settings from the preferences.
			Path path = new PathImpl(
				new Arc[]{createSinglePointRouteArc(startPoint)},
				usedPrefs.getMajorRoadsOnly(),
				usedPrefs.getHistoricSpeedBucket());
			response = new MultiPointResponseImpl(new Path[]{path});
		}
		
		// response is still null only when the points differ, so the engine is queried only in
		// that case.
		if (response == null) {
			MultiPointQuery query = new QueryFactory(usedPrefs.getTimeout()).buildMultiPointQuery(
				startPoint, endPoint, intermediatePoints, usedPrefs, usedPrefs.getOptimizeIntermediatePoints(), vehicleAttributes);
			
			if (RoutingLog.getLog().isDebugEnabled()) {
				RoutingLog.getLog().debug(11004, new Object[]{startPoint, endPoint});
				for (int i = 0; i < intermediatePoints.length; i++) {
					RoutingLog.getLog().debug(11006, new Object[]{i, intermediatePoints[i]});
				}
			}
			// Captured just before the engine call, so the logged duration covers only calculate.
			long startTime = System.currentTimeMillis();
			
			// Each engine failure is rethrown with the engine's own code as the message argument.
			// Timeouts map to 5002, out-of-memory to 5007, and data, updates, query and engine
			// errors to 5001. Invalid input goes through convertException.
			try {
				// send engine a calculate request and receive a response
				response = getEngine().calculate(query);
			}
			catch (TimeOutException e) {
				throw new RoutingException(5002, new Object[]{String.valueOf(e.getCode())}, e);
			}
			catch (DataAccessException e) {
				throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
			}
			catch (UpdatesException e) {
				throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
			}
			catch (QueryException e) {
				throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
			}
			catch (EngineException e) {
				throw new RoutingException(5001, new Object[]{String.valueOf(e.getCode())}, e);
			}
			catch (InvalidInputException e) {
				throw convertException(e);
			}
			catch (OutOfMemoryException e) {
				throw new RoutingException(5007, new Object[]{String.valueOf(e.getCode())}, e);
			}
			if (RoutingLog.getLog().isDebugEnabled()) {
				// Elapsed milliseconds are turned into seconds, so a 1500 ms call logs 1.5.
				double engineTime = (System.currentTimeMillis() - startTime) / 1000.0;
				RoutingLog.getLog().debug(11007, new Object[]{Double.valueOf(engineTime)});
			}
		}
		
		Path[] paths = response.getPaths();
		
		// The warning fires only when there are several paths and the first path's cost is flagged
		// as a major-road calculation. A single-path response never warns here.
		if (paths.length > 1 && paths[0].getPathCost().isMajorRoadCalc()) {
			RoutingLog.getLog().warn(13001, new Object[]{startPoint, endPoint});
		}
		
		return buildResult(
			response,
			userPrefsOverridden,
			intermediatePoints,
			usedPrefs,
			directionsGenerator);
	}
	
	
	
	
	/**
	 * Builds the result: totals distance and time over all paths, sets start and end time
	 * when time preferences are given, then builds the route sections and the summary.
	 */
	private MultiPointResult buildResult(
		MultiPointResponse response,
		boolean userPrefsOverridden,
		IntermediatePoint[] intermediatePoints,
		MultiPointPreferences usedPrefs,
		DirectionsGenerator directionsGenerator)
		throws RoutingException {
		
		MultiPointResult result = new MultiPointResult(intermediatePoints.length);
        result.setPreferences(usedPrefs);
		if (userPrefsOverridden) {
			result.setUserPrefsOverridden();
		}
		
		LinearUnit linearUnit = usedPrefs.getDistanceUnitObject();
		Length distance = new Length(0, linearUnit);
		TimeUnit timeUnit = usedPrefs.getTimeUnitObject();
		Time time = new Time(0, timeUnit);
		
		Path[] paths = response.getPaths();
		// Each step reads both values in the preference units before adding, so paths are summed
		// in one unit. For example, 3 km and 4.5 km give 7.5 km.
		for (Path path : paths) {
			double newDistance = distance.getValue(linearUnit) + path.getPathCost().getDistance().getValue(linearUnit);
			distance = new Length(newDistance, linearUnit);
			double newTime = time.getValue(timeUnit) + path.getPathCost().getTime().getValue(timeUnit);
			time = new Time(newTime, timeUnit);
		}
		
		result.setRouteDistance(distance);
		result.setRouteTime(time);

		Preferences.TimePreferences timePrefs = usedPrefs.getTimePreferences();
		if (timePrefs != null) {
			// Stop durations are added on top of driving time so the end time covers them. For
			// example, 60 minutes of driving plus stops of 10 and 5 minutes gives 75.
			Time timePlusDurations = new Time(time.getValue(), timeUnit);
			for (IntermediatePoint intermediatePoint : intermediatePoints) {
				double newTimePlusDuration = timePlusDurations.getValue(timeUnit) + intermediatePoint.getDuration().getValue(timeUnit);
				timePlusDurations = new Time(newTimePlusDuration, timeUnit);
			}
			
			// Must precede buildRouteSections, which takes its time zone flag and first section
			// start from the result set here.
			setStartAndEndTime(
				paths,
				timePlusDurations,
				timePrefs,
				result,
                usedPrefs.getUserLocale());
		}
		
		// Sections are built before the summary string is generated, because the summary is
		// produced from the filled result.
		buildRouteSections(paths, result, usedPrefs, intermediatePoints, directionsGenerator);
		result.setDirectionsSummaryString(directionsGenerator.generateSummaryString(result));
		
		// The fallback flag is taken from the first path only.
		result.setFellBackToMajorRoads(response.getPaths()[0].getPathCost().isMajorRoadCalc()); 
		
		return result;
	}
	
	
	
	
	/**
	 * Builds one RouteSection per path, in path order. It adds each section to the result, sums
	 * its street times and distances, and steps a running start time through sections and stops.
	 * When that happens, it also adds each stop's duration to the result's route time.
	 */
	private void buildRouteSections(
		Path[] paths,
		MultiPointResult result,
		MultiPointPreferences usedPrefs,
		IntermediatePoint[] intermediatePoints,
		DirectionsGenerator directionsGenerator)
		throws RoutingException {
		
		LinearUnit linearUnit = usedPrefs.getDistanceUnitObject();
		TimeUnit timeUnit = usedPrefs.getTimeUnitObject();
		Calendar sectionStartTime = null;
		// When no time zone is available, sectionStartTime stays null and all time stepping below
		// is skipped.
		boolean timeZoneAvailable = result.isTimeZoneAvailable(); 
		if (timeZoneAvailable) {
		    sectionStartTime = result.getStartTime();
		}
		
		// A mutable copy lets each matched point be removed, so two sections ending at the same
		// coordinates claim different intermediate points.
		List<IntermediatePoint> tempIntermediatePts = new ArrayList<>(intermediatePoints.length);
		for (IntermediatePoint intermediatePoint : intermediatePoints) {
			tempIntermediatePts.add(intermediatePoint);
		}
		
		for (int i = 0; i < paths.length; i++) {
			Path path = paths[i];
			RouteImpl routeImpl = new RouteImpl((byte) 2);
			if (timeZoneAvailable) {
				routeImpl.setStartTime(sectionStartTime);
			}
		    else {
		        routeImpl.setStartTime(null);
		        routeImpl.setEndTime(null);
                routeImpl.setTimeZoneAvailable(false);
		    }
			// Streets are built into routeImpl before it is wrapped, because the section reads its
			// streets from it.
			buildRouteStreets(path, routeImpl, usedPrefs, directionsGenerator);
				
			// build the RouteSection object from RouteImpl
			RouteSection routeSection = new RouteSection(routeImpl);
			routeSection.setFellBackToMajorRoads(path.getPathCost().isMajorRoadCalc());
			
			// must set the RouteSection into the MultiPointResult before adding intermediate point later
			result.addRouteSection(routeSection);
					
			// must happen after the RouteSection is added to MultiPointResult
			routeSection.setPreferences(result.getPreferences());
				
			// Section totals are recomputed from the streets rather than taken from the path cost.
			Time sectionTime = new Time(0, timeUnit);
			Length sectionDistance = new Length(0, linearUnit);
			RouteStreet[] routeStreets = routeSection.getRouteStreets();
			for (RouteStreet routeStreet : routeStreets) {
				double newSectionTime = sectionTime.getValue(timeUnit) + routeStreet.getStreetTime().getValue(timeUnit);
				sectionTime = new Time(newSectionTime, timeUnit); 
				double newSectionDistance = sectionDistance.getValue(linearUnit) + routeStreet.getStreetDistance().getValue(linearUnit);
				sectionDistance = new Length(newSectionDistance, linearUnit);
			}
			routeSection.setRouteTime(sectionTime);
			routeSection.setRouteDistance(sectionDistance);
			if (sectionStartTime != null) {
				// The end of this section becomes the start of the next. For example, a 09:00
				// start plus 30 minutes ends at 09:30.
				Calendar sectionEndTime = addTime(sectionStartTime, sectionTime, 1);
				routeSection.setStartAndEndTime(sectionStartTime, sectionEndTime);
				sectionStartTime = sectionEndTime;
			}
			
			IntermediatePoint intermediatePoint = null;
			// every section but the last ends at an intermediate point; find it and add its duration
			if (i != paths.length - 1) {
				// Points are matched by the section's end coordinates, not by array index. Every
				// non-final section's end point is expected to equal one of the remaining
				// intermediate points.
				for (int j = 0; j < tempIntermediatePts.size() && intermediatePoint==null; j++) {
					IntermediatePoint pt = tempIntermediatePts.get(j);
					if (pt.getRoutePoint().equals(routeSection.getEndPoint())) {
						intermediatePoint = pt;
						tempIntermediatePts.remove(j);
					}
				}
				
				result.addIntermediatePoint(intermediatePoint);
				Time duration = intermediatePoint.getDuration();
				// The result's route time grows by each matched stop's duration. The final value
				// is therefore the path totals plus all matched stop durations.
				Double routeTimeVal = result.getTime().getValue(timeUnit) +  duration.getValue(timeUnit);
				Time routeTime = new Time(routeTimeVal, timeUnit);
				result.setRouteTime(routeTime);
				if (sectionStartTime != null) {
					// The next section starts after the stop. A 09:30 arrival with a 10-minute
					// stop starts the next section at 09:40.
					sectionStartTime = addTime(sectionStartTime, duration, 1);
				}
			}
		
			// Generated last, once the section's times, distance and following intermediate point
			// are set.
			routeSection.setDirectionsSummaryString(
				directionsGenerator.generateSummaryString(routeSection));

		}
	}
	
	
	
	
	/**
	 * Uses the time zone at the first path's start and at the last path's end. A null or empty
	 * paths array leaves the result untouched.
	 */
	private void setStartAndEndTime(
		Path[] paths,
		Time time,
		Preferences.TimePreferences timePrefs,
		MultiPointResult result,
        Locale userLocale) {
		
		if (paths != null && paths.length != 0) {
	
			// A scratch RouteImpl receives the computed times from the base class.
			RouteImpl routeImpl = new RouteImpl((byte) 1);
			super.setStartAndEndTime(
                    getStartTimeZone(paths[0], userLocale),
                    getEndTimeZone(paths[paths.length - 1], userLocale),
				time,
				timePrefs,
				routeImpl);
			// The start and end times are copied into the result only when a time zone was found,
			// so they are not set otherwise.
			result.setTimeZoneAvailable(routeImpl.isTimeZoneAvailable());
			if (result.isTimeZoneAvailable()) {
				result.setStartTime(routeImpl.getStartTime());
				result.setEndTime(routeImpl.getEndTime());
			}
		}
	}
}
