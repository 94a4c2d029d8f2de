/*
 * Turns a routing engine Path into a filled-in RouteImpl. Total distance and time are converted
 * into the user's units. Start and end times come from the time preferences and from the time
 * zones of the first and last arcs. When directions or segment data are requested, the path's arcs
 * become RouteSegments, RouteStreetBuilder groups them into streets, and each street gets driving
 * directions and chained entry times. PathToRoute must set the route's start time before calling
 * buildRouteStreets, because the per-street times are counted forward from it. The class also maps
 * engine input errors to routing error codes and builds the zero-length arc used for single-point
 * routes.
 */
package com.pb.routing.internal;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.AngularUnit;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.mapinfo.midev.unit.Velocity;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.LocalTime;
import com.pb.routing.common.RoadType;
import com.pb.routing.common.RoutingTimeZone;
import com.pb.routing.common.Time;
import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.common.RouteSegment;
import com.pb.routing.internal.direction.DirectionsGenerator;
import com.pb.routing.internal.direction.Transition;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.EngineErrorCodes;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.ArcImpl;
import com.pb.routing.internal.engine.util.ArcTimeZone;
import com.pb.routing.internal.engine.util.Location;
import com.pb.routing.internal.engine.util.LocationImpl;
import com.pb.routing.internal.engine.util.Path;
import com.pb.routing.internal.preferences.DirectionsPreferences;
import com.pb.routing.internal.preferences.Preferences;
import com.pb.routing.internal.preferences.Preferences.SegmentDataPreferences;
import com.pb.routing.internal.preferences.Preferences.TimePreferences;
import com.pb.routing.internal.preferences.Preferences.UnitPreferences;
import com.pb.routing.internal.route.RouteImpl;
import com.pb.routing.internal.route.RouteStreet;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the engine and the single-point flag that changes how buildRouteStreets and ArcToSegment
 * treat the path.
 */
abstract class BaseProcessor {

    /**
     * Assigned only in the constructor and exposed through getEngine.
     */
    private Engine m_engine = null;
    /**
     * When true, buildRouteStreets builds exactly two segments from arcs[0], and no directions or
     * compass directions are produced.
     */
    protected boolean m_singlePointRoute;

    BaseProcessor(Engine metricEngine) {
        m_engine = metricEngine;
    }

    protected Engine getEngine() {
        return m_engine;
    }

    /**
     * Turns a Path into a Route object, setting total distance, total time,
     * start and end time and, if requested, the route streets.
     * 
     * @param path
     *            generated path to convert
     * @param input
     *            route object to fill in
     * @return the filled in route object
     * @throws RoutingException
     *             if an error occured while building the route
     */
    protected RouteImpl PathToRoute(Path path,
            RouteImpl input, Preferences preferences, DirectionsGenerator directionsGenerator)
            throws RoutingException {

        // Build array of RouteStreets, set length and time preference on route
        DirectionsPreferences directionsPreferences = preferences
                .getDirectionsPreferences();
        UnitPreferences unitPreferences = preferences.getUnitPreferences();
        SegmentDataPreferences segmentDataPreferences = preferences
                .getSegmentDataPreferences();

        // Direction, unit and segment-data preferences are all required, and the check runs before
        // input is modified. Time preferences are optional and are checked separately below.
        if (directionsPreferences == null || unitPreferences == null
                || segmentDataPreferences == null) {
            throw new IllegalArgumentException();
        }

        // Set total route distance
        final Length distance = path.getPathCost().getDistance();

        // The path cost is re-expressed in the preferred unit, so a 1500 m path with a kilometre
        // preference becomes Length(1.5, km).
        final LinearUnit distanceUnitObject = unitPreferences.getDistanceUnitObject();
        input.setDistance(new Length(
                distance.getValue(distanceUnitObject),
                distanceUnitObject));

        // Set total route time
        final Time time = path.getPathCost().getTime();

        // Same conversion for time: a 90 s path with a minute preference becomes Time(1.5, min).
        final TimeUnit timeUnitObject = unitPreferences.getTimeUnitObject();
        input.setTime(new Time(
                time.getValue(timeUnitObject),
                timeUnitObject));

        // Setup the route start time and end time
        TimePreferences timePreferences = preferences.getTimePreferences();

        // Without time preferences, start and end times are left as they are on input.
        if (timePreferences != null) {
            // The start zone comes from the first arc and the end zone from the last arc. This
            // uses the full path time, before buildRouteStreets may replace the route time with a
            // focus time.
            setStartAndEndTime(getStartTimeZone(path, preferences
                    .getUserLocale()), getEndTimeZone(path, preferences
                    .getUserLocale()), time, timePreferences, input);
        }

        // add route streets to route if necessary
        if (directionsPreferences.getReturnDirections()
                || segmentDataPreferences.getReturnSegmentData()
                || segmentDataPreferences.getReturnSegmentGeometry() != 0) {
            // Streets are built only if directions, segment data or any non-zero geometry level is
            // requested. Otherwise the route carries only totals and times.
            buildRouteStreets(path, input, preferences, directionsGenerator);
            // The major-road fallback flag is copied only in this branch, so routes without
            // streets never set it.
            input.setFellBackToMajorRoads(path.getPathCost()
                    .isMajorRoadCalc());
        }

        return input;
    }

    protected void buildRouteStreets(Path path,
            RouteImpl input, Preferences preferences, DirectionsGenerator directionsGenerator)
            throws RoutingException {

        // At least one arc is assumed, because arcs[0] is read without a length check.
        Arc[] arcs = path.getArcs();
        RouteSegment[] segments;

        // single point route: both segments are built from the same arc
        if (m_singlePointRoute) {
            segments = new RouteSegment[] {
                    ArcToSegment(arcs[0], preferences, m_singlePointRoute),
                    ArcToSegment(arcs[0], preferences, m_singlePointRoute)
            };
        } else {

        	// A quasi arc has zero length and the same from and to location. Such first or last
        	// arcs are dropped, and any real first or last arc is marked as an access way instead.
        	boolean isFirstArcOnStreet =						// -- if a quasi arc.
                arcs[0].getDistance().getValue(LinearUnit.METER) == 0 &&
                arcs[0].getFrom().equals(arcs[0].getTo());

        	boolean isLastArcOnStreet =						// -- if a quasi arc.
                arcs[arcs.length - 1].getDistance().getValue(LinearUnit.METER) == 0 &&
                arcs[arcs.length - 1].getFrom().equals(arcs[arcs.length - 1].getTo());
        
        	// Example: with 5 arcs, a quasi first arc and a real last arc, the next branch builds
        	// 4 segments from arcs 1 to 4 and marks only the last one ACCESS_WAY.
        	if (!isFirstArcOnStreet && !isLastArcOnStreet) {
        		// first and last segments are access ways
                segments = new RouteSegment[arcs.length];
        	
                for (int n = 0; n < arcs.length; n++) {
                    segments[n] = ArcToSegment(arcs[n], preferences, m_singlePointRoute);
                }
                segments[0].setType(RoadType.ACCESS_WAY);
                segments[segments.length-1].setType(RoadType.ACCESS_WAY);
        	} else if (isFirstArcOnStreet && !isLastArcOnStreet) {
        		segments = new RouteSegment[arcs.length - 1];
                for (int n = 1; n < arcs.length; n++) {
                    segments[n-1] = ArcToSegment(arcs[n], preferences, m_singlePointRoute);
                }
                
                segments[segments.length-1].setType(RoadType.ACCESS_WAY);
                
        	} else if (!isFirstArcOnStreet && isLastArcOnStreet) {
                 segments = new RouteSegment[arcs.length - 1];
                 
                 for (int n = 0; n < arcs.length-1; n++) {
                     segments[n] = ArcToSegment(arcs[n], preferences, m_singlePointRoute);
                 }
                 
                 segments[0].setType(RoadType.ACCESS_WAY);
        	} else {
                 // When both ends are quasi arcs, both are dropped, so a two-arc path yields an
                 // empty segment array.
                 segments = new RouteSegment[arcs.length - 2];
                 for (int n = 1; n < arcs.length-1; n++) {
                     segments[n-1] = ArcToSegment(arcs[n], preferences, m_singlePointRoute);
                 }
        	}

        }
        DirectionsPreferences directionsPreferences = preferences.getDirectionsPreferences();
        // The builder groups segments into streets and transitions, and may find a focus portion
        // of the route.
        RouteStreetBuilder streetBuilder = new RouteStreetBuilder(segments, directionsPreferences);

        // set focus time and distance.
        if (streetBuilder.getFoundFocus()) {
            // The focus values overwrite the totals that PathToRoute set from the path cost.
            input.setTime(streetBuilder.getFocusRouteTime());
            input.setDistance(streetBuilder.getFocusRouteDistance());
        }

        RouteStreet[] streets;
        // Directions are generated only for multi-point routes. Each transition produces the text
        // for the street at the same index.
        if (directionsPreferences.getReturnDirections() && !m_singlePointRoute) {

            streets = streetBuilder.getRouteStreets();
            Transition[] transitions = streetBuilder.getTransitions();

            // One transition per street is required. A mismatch raises code 5010, with the
            // transition count first and the street count second.
            if (streets.length != transitions.length) {
                throw new RoutingException(5010, new Object[]{String.valueOf(transitions.length), String.valueOf(streets.length)});
            }

            for (int n=0; n<transitions.length; n++) {
                streets[n].setDrivingDirections(directionsGenerator.generateDirection(transitions[n]));
            }
        } else {
            streets = streetBuilder.getRouteStreets();
        }

        input.setStreets(streets);

        // This flag is false when setStartAndEndTime lacked a start or end zone.
        if (input.isTimeZoneAvailable()) {
            // Set entry times on RouteStreets
            Calendar streetStartTime = input.getStartTime();
            if (streetStartTime != null) {
                for (RouteStreet street : streets) {
                    Time streetTime = street.getStreetTime();
                    // Each street starts where the previous one ended. For example, from 08:00,
                    // streets of 90 s and 30 s get 08:00–08:01:30 and 08:01:30–08:02:00. addTime
                    // returns a clone, so no two streets share a Calendar object.
                    Calendar streetEndTime = addTime(streetStartTime, streetTime,
                                                     1);
                    street.setStartAndEndTime(streetStartTime, streetEndTime);
                    streetStartTime = streetEndTime;
                }
            }
        } else {
            // Without zones, every street is marked as lacking time-zone data and gets no times.
            for (RouteStreet street : streets) {
                street.setTimeZoneAvailable(false);
            }
        }
    }

    /**
     * Copies one arc into a RouteSegment, converting time, distance, angle and all five speeds
     * into the preferred units. It throws IllegalArgumentException if unit or segment-data
     * preferences are missing.
     */
    protected static RouteSegment ArcToSegment(Arc arc,
            Preferences preferences, boolean singlePointRoute) throws RoutingException {

        UnitPreferences unitPreferences = preferences.getUnitPreferences();
        if (unitPreferences == null) {
            throw new IllegalArgumentException();
        }
        SegmentDataPreferences segmentDataPreferences = preferences.getSegmentDataPreferences();
        if (segmentDataPreferences == null) {
            throw new IllegalArgumentException();
        }


        RouteSegment segment = new RouteSegment(0);

        String[] streetNames = arc.getStreetNames();
        String[] streetLanguages = arc.getStreetLanguages();

        // The first street name becomes the primary name and the rest become alternates. The
        // languages array is read at the same indices, so it is assumed to be parallel to the
        // names.
        if (streetNames.length != 0) {
            segment.setPrimaryName(streetNames[0]);
            segment.setPrimaryNameLanguage(streetLanguages[0]);
        }
        if (streetNames.length > 1) {
            String[] altNames = new String[streetNames.length - 1];
            String[] altNameLanguages = new String[streetLanguages.length - 1];

            System.arraycopy(streetNames, 1, altNames, 0, altNames.length);
            System.arraycopy(streetLanguages, 1, altNameLanguages, 0, altNameLanguages.length);
            segment.setAltNames(altNames);
            segment.setAltNameLanguages(altNameLanguages);
        }

        segment.setId(arc.getUID());

        byte roadType = arc.getType();
        // A road-type byte that RoadType rejects becomes RoutingException 6005, carrying that
        // byte.
        try {
            segment.setType(RoadType.getRoadType(roadType));
        } catch (IllegalArgumentException e) {
            throw new RoutingException(6005,
                    new Object[]{Byte.valueOf(roadType)});
        }

        segment.setOneway(arc.getOneWay());

        segment.setTime(new Time(arc.getTime().getValue(unitPreferences.getTimeUnitObject()),
                                 unitPreferences.getTimeUnitObject()));
        segment.setDistance(new Length(arc.getDistance().getValue(unitPreferences.getDistanceUnitObject()),
                                       unitPreferences.getDistanceUnitObject()));
        segment.setTurnAngle(new Angle(arc.getTurnAngle().getValue(unitPreferences.getAngularUnitObject()),
                                       unitPreferences.getAngularUnitObject()));

        segment.setSpeed(new Velocity(arc.getSpeed().getValue(unitPreferences.getSpeedUnitObject()),
                                      unitPreferences.getSpeedUnitObject()));

        segment.setAMPeakSpeed(new Velocity(arc.getAMPeakSpeed().getValue(unitPreferences.getSpeedUnitObject()),
                                            unitPreferences.getSpeedUnitObject()));

        segment.setPMPeakSpeed(new Velocity(arc.getPMPeakSpeed().getValue(unitPreferences.getSpeedUnitObject()),
                                            unitPreferences.getSpeedUnitObject()));

        segment.setOffPeakSpeed(new Velocity(arc.getOffPeakSpeed().getValue(unitPreferences.getSpeedUnitObject()),
                                             unitPreferences.getSpeedUnitObject()));

        segment.setNightSpeed(new Velocity(arc.getNightSpeed().getValue(unitPreferences.getSpeedUnitObject()),
                                           unitPreferences.getSpeedUnitObject()));

        segment.setIsRoundabout(arc.isRoundabout());
        segment.setIsRoundaboutExit(arc.isRoundaboutExit());

        // The arc's zone may be null, and then the segment's zone is null too.
        ArcTimeZone arcTimeZone = (ArcTimeZone) arc.getTimeZone();
        TimeZone tz = buildRoutingTimeZone(arcTimeZone, preferences.getUserLocale());
        segment.setTimeZone(tz);
        segment.setIsTollRoad(arc.isTollRoad());

        // 2: return the full arc geometry, otherwise only the end points
        if (segmentDataPreferences.getReturnSegmentGeometry() == 2) {
            Location[] polylines = arc.getPolylineLocations();

            segment.initPointSize(polylines.length);
            for (Location polyline : polylines) {
                segment.addPoint(new DirectPosition(polyline.getLongitude(),
                                                   polyline.getLatitude(),
                                                   polyline.getLevel(),
                                                   polyline.getMValue()));
            }

        } else {
            segment.initPointSize(2);

            Location point = arc.getFrom();
            segment.addPoint(new DirectPosition(point.getLongitude(),
                                                point.getLatitude(),
                                                point.getLevel()));

            point = arc.getTo();
            segment.addPoint(new DirectPosition(point.getLongitude(),
                                                point.getLatitude(),
                                                point.getLevel()));
        }
        if (!singlePointRoute) {
            // The direction is taken between the first two stored points. With full geometry that
            // is the first polyline leg, not the whole arc.
            segment.setCompassDirection(calculateCompassDirection(segment.getRoutePoints().getDirectPosition(0, new DirectPosition()),
                                                                  segment.getRoutePoints().getDirectPosition(1, new DirectPosition())));
        }

        segment.setStartJunctionType(arc.getFromJunctionType());
        segment.setEndJunctionType(arc.getToJunctionType());
        segment.setRestrictions(arc.getRestrictions());

        return segment;
    }

    /**
     * Precedence: absolute start, then absolute end, then local start, then local end. The first
     * one present fixes one end, and the other end is derived by adding or subtracting route_time.
     */
    protected void setStartAndEndTime(TimeZone start_tz, TimeZone end_tz,
            Time route_time, TimePreferences timePreferences, RouteImpl input) {

        if (timePreferences == null)
            return;

        Calendar start_time = timePreferences.getStartTime();
        Calendar end_time = timePreferences.getEndTime();
        LocalTime startLocalTime = timePreferences.getLocalStartTime();
        LocalTime endLocalTime = timePreferences.getLocalEndTime();

        if (start_time != null) {
            // Cloned so that setting time zones below does not change the caller's preference
            // objects.
            start_time = (Calendar) start_time.clone();
            end_time = addTime(start_time, route_time, 1);
        } else if (end_time != null) {
            end_time = (Calendar) end_time.clone();
            start_time = addTime(end_time, route_time, -1);
        } else if (startLocalTime != null) {
            // A local wall-clock time is read in the zone of the first arc. A local end time is
            // read in the zone of the last arc.
            start_time = startLocalTime.getCalendar(start_tz);
            end_time = addTime(start_time, route_time, 1);
        } else if (endLocalTime != null) {
            end_time = endLocalTime.getCalendar(end_tz);
            start_time = addTime(end_time, route_time, -1);
        } else {
            // If no time preference is set, both times are cleared, but the time-zone flag is left
            // unchanged.
            input.setStartTime(null);
            input.setEndTime(null);
            return;
        }

        // Both zones are needed. If either is missing, the times are cleared and the route is
        // marked as lacking zones, which buildRouteStreets then applies to every street.
        if (start_tz != null && end_tz != null) {

            // Changing a Calendar's zone keeps the instant and changes only the zone its fields
            // are shown in. So start and end can be shown in different zones.
            start_time.setTimeZone(start_tz);
            end_time.setTimeZone(end_tz);

            input.setStartTime(start_time);
            input.setEndTime(end_time);
        } else {
            input.setStartTime(null);
            input.setEndTime(null);
            input.setTimeZoneAvailable(false);
        }
    }

    /**
     * Returns a shifted copy and never changes the argument. Seconds are rounded to whole
     * milliseconds, so 90.0004 s becomes 90000 ms. Direction 1 moves forward and -1 moves back.
     * The int cast caps the shift at Integer.MAX_VALUE milliseconds, about 24.8 days.
     */
    protected Calendar addTime(Calendar time, Time added, int direction) {
        if (time == null) {
            return null;
        } else {
            Calendar addedTime = (Calendar) time.clone();
            double total = added.getValue(TimeUnit.SECOND);
            int totalInt = (int) Math.round(total * 1000);

            addedTime.add(Calendar.MILLISECOND, totalInt * direction);
            return addedTime;
        }
    }

    // Gets the time zone info needed to generate start time for a RouteResult
    protected TimeZone getStartTimeZone(Path path, Locale userLocale) {
        Arc[] arcs = path.getArcs();
        // Returning null here makes setStartAndEndTime clear the route times.
        if ((arcs == null) || (arcs.length == 0)) {
            return null;
        }

        ArcTimeZone tzOut = (ArcTimeZone) arcs[0].getTimeZone();
        return buildRoutingTimeZone(tzOut, userLocale);
    }

    // Gets the time zone info needed to generate end time for a RouteResult
    protected TimeZone getEndTimeZone(Path path, Locale userLocale) {
        Arc[] arcs = path.getArcs();
        if ((arcs == null) || (arcs.length == 0)) {
            return null;
        }

        // The end zone is the zone of the last arc, which may differ from the first arc's zone on
        // a route that crosses zones.
        ArcTimeZone tzIn = (ArcTimeZone) arcs[arcs.length-1].getTimeZone();
        return buildRoutingTimeZone(tzIn, userLocale);
    }

    /**
     * Copies the arc's zone into a RoutingTimeZone. When daylight time is used, the DST start
     * rule, end rule and savings are passed as well. Otherwise only the offset, ID, localized
     * display name and key are passed.
     */
    private static TimeZone buildRoutingTimeZone(ArcTimeZone arcTimeZone,
            Locale locale) {
        if (arcTimeZone == null) {
            return null;
        }
        if (arcTimeZone.useDaylightTime()) {
            return RoutingTimeZone.getTimeZone(arcTimeZone
                    .getRawOffset(), arcTimeZone
                    .getID(), arcTimeZone.getStartDst(),
                                               arcTimeZone.getEndDst(),
                                               arcTimeZone
                    .getDSTSavings(), arcTimeZone.getDisplayName(locale),
                                               arcTimeZone.getKey());
        } else {
            return RoutingTimeZone.getTimeZone(arcTimeZone
                    .getRawOffset(), arcTimeZone
                    .getID(), arcTimeZone.getDisplayName(locale),
                                               arcTimeZone.getKey());
        }
    }

    // Returns 1 (N) to 8 (NW) clockwise, 0 if undefined
    private static int calculateCompassDirection(DirectPosition pos1, DirectPosition pos2) {
        // X and Y are longitude and latitude, so a positive ydiff points north.
        double xdiff = pos2.getX() - pos1.getX();
        double ydiff = pos2.getY() - pos1.getY();
        double slope;
        double ADJUSTMENT = 1000;

        if (xdiff == 0)
            xdiff = xdiff / ADJUSTMENT;

        // A slope of 0.5 or less counts as east or west, 2 or more as north or south, and anything
        // between as diagonal. For example, dx=1 and dy=3 gives slope 3, so the result is 1 (N).
        // dx=-1 and dy=-1 gives slope 1, so the result is 6 (SW). A zero xdiff with a non-zero
        // ydiff gives an infinite slope, so N or S.
        slope = Math.abs(ydiff) / Math.abs(xdiff);

        int retValue;
        // Identical points give a slope of NaN, which fails both slope tests in this first branch,
        // so they return 6. The final 0 is reached only when a difference is NaN.
        if (xdiff <= 0 && ydiff <= 0) {
            if (slope <= .5)
                retValue = 7;
            else if (slope >= 2)
                retValue = 5;
            else
                retValue = 6;
        } else if (xdiff <= 0 && ydiff >= 0) {
            if (slope <= .5)
                retValue = 7;
            else if (slope >= 2)
                retValue = 1;
            else
                retValue = 8;
        } else if (xdiff >= 0 && ydiff >= 0) {
            if (slope <= .5)
                retValue = 3;
            else if (slope >= 2)
                retValue = 1;
            else
                retValue = 2;
        } else if (xdiff >= 0 && ydiff <= 0) {
            if (slope <= .5)
                retValue = 3;
            else if (slope >= 2)
                retValue = 5;
            else
                retValue = 4;
        } else
            retValue = 0;

        return retValue;
    }

    /**
     * Maps engine codes to routing codes while keeping the engine's arguments and the original
     * exception as the cause. Unknown codes become 5001, whose only argument is the original code
     * as a string.
     */
    protected RoutingException convertException(InvalidInputException exception) {
        int code;
        Object[] args = exception.getArgs();

        switch (exception.getCode()) {
            case 7000:
                code = 7000;
                break;
            case EngineErrorCodes.ERROR_POINT_OUT_OF_BOUNDS:
                code = 5008;
                break;
            case EngineErrorCodes.ERROR_INVALID_SEGMENT_ID:
                code = 5006;
                break;
            case EngineErrorCodes.ERROR_SEGMENT_NOT_FOUND:
                code = 8000;
                break;
            default:
                code = 5001;
                args = new Object[]{Integer.toString(exception.getCode())};
        }

        return new RoutingException(code, args, exception);
    }
    
    
    /**
     * Builds a stand-alone arc for a route whose start and end are the same point. It has zero
     * distance and time, and one polyline location at routePoint with level 0.
     */
    protected Arc createSinglePointRouteArc(final DirectPosition routePoint) {
        ArcImpl singlePointArc = new ArcImpl();

        singlePointArc.setDistance(new Length(0, LinearUnit.METER));
        singlePointArc.setTime(new Time(0, TimeUnit.SECOND));

        singlePointArc.setPolylineLocations(new Location[]{
                new LocationImpl(
                        routePoint.getX(),
                        routePoint.getY(),
                        (short) 0)});
        
        // Speeds are set to 1 mph rather than left unset, because ArcToSegment converts every
        // speed field.
        singlePointArc.setSpeed(new Velocity(1.0, VelocityUnit.MPH));
        singlePointArc.setAMPeakSpeed(new Velocity(1.0, VelocityUnit.MPH));
        singlePointArc.setPMPeakSpeed(new Velocity(1.0, VelocityUnit.MPH));
        singlePointArc.setOffPeakSpeed(new Velocity(1.0, VelocityUnit.MPH));
        singlePointArc.setNightSpeed(new Velocity(1.0, VelocityUnit.MPH));
        
        // One empty name and one empty language keep index 0 valid in ArcToSegment, which makes
        // the primary name empty.
        singlePointArc.setStreetNames(new String[]{""});
        singlePointArc.setStreetLanguages(new String[]{""});
        // The byte must be accepted by RoadType.getRoadType, or ArcToSegment throws 6005.
        singlePointArc.setType((byte)1);    // --  placeholder road type
        singlePointArc.setOneWay((byte)1);
        singlePointArc.setTurnAngle(new Angle(0, AngularUnit.DEGREE));

        // dummy arc uid
        final String dummyArcUID = Integer.toHexString(0) + ":" + Integer.toHexString(0);
        // Integer.toHexString(0) is "0", so the UID is always "0:0".
        singlePointArc.setUID(dummyArcUID);
        
        return singlePointArc;
    }

}
