package com.pb.routing.internal.route;

import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.Length;
import com.pb.routing.common.Time;
import com.pb.routing.internal.common.RouteSegment;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A street of a route: consecutive segments that the directions treat as one, with the turn onto
 * it and its driving direction.
 */
public class RouteStreet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty. The first-segment and last-segment getters and both sum methods throw
     * ArrayIndexOutOfBoundsException until segments are set.
     */
    private RouteSegment[] m_segments = new RouteSegment[0];
    private String m_streetName;
    private Angle m_turnAngle;
    private String m_drivingDirections;
    private Calendar m_startTime;
    private Calendar m_endTime;
    private boolean m_timeZoneAvailable = true;

    /** @return the segments, in travel order */
    public RouteSegment[] getRouteSegments() {
        return m_segments;
    }

    /** @param segments the segments, in travel order */
    public void setSegments(RouteSegment[] segments) {
        m_segments = segments;
    }

    /** @return the first segment */
    public RouteSegment getFirstSegment() {
        // Throws ArrayIndexOutOfBoundsException when the street has no segments.
        return m_segments[0];
    }

    /** @return the last segment */
    public RouteSegment getLastSegment() {
        // Throws ArrayIndexOutOfBoundsException when the street has no segments.
        return m_segments[m_segments.length - 1];
    }

    /** @return the street name */
    public String getStreetName() {
        return m_streetName;
    }

    /** @param name the street name */
    public void setStreetName(String name) {
        m_streetName = name;
    }

    /** @return the turn onto the street; positive is left */
    public Angle getTurnAngle() {
        return m_turnAngle;
    }

    /** @param angle the turn onto the street */
    public void setTurnAngle(Angle angle) {
        m_turnAngle = angle;
    }

    /** @return the length of the street: the sum of its segments, in their unit */
    public Length getStreetDistance() {
        double total = 0;
        for (RouteSegment s : m_segments) {
            // Each segment is converted to the first segment's unit before adding. For example, 1
            // km then 500 m gives 1 + 0.5 = 1.5 km.
            total += s.getSegmentDistance().getValue(getFirstSegment().getSegmentDistance().getUnit());
        }
        return new Length(total, getFirstSegment().getSegmentDistance().getUnit());
    }

    /** @return the time of the street: the sum of its segments, in their unit */
    public Time getStreetTime() {
        double total = 0;
        for (RouteSegment s : m_segments) {
            // Each segment is converted to the first segment's time unit. For example, 2 min then
            // 30 s gives 2 + 0.5 = 2.5 min.
            total += s.getSegmentTime().getValue(getFirstSegment().getSegmentTime().getUnit());
        }
        return new Time(total, getFirstSegment().getSegmentTime().getUnit());
    }

    /** @return whether a segment of the street is a toll road */
    public boolean isTollRoad() {
        // False for a street with no segments.
        for (RouteSegment s : m_segments) {
            if (s.getIsTollRoad()) {
                return true;
            }
        }
        return false;
    }

    /** @return the number of roundabout exits the street passes */
    public int getRoundaboutExitCount() {
        // 0 for a street with no segments.
        int result = 0;
        for (RouteSegment s : m_segments) {
            if (s.getIsRoundaboutExit()) {
                result++;
            }
        }
        return result;
    }

    /** @return the driving direction onto this street, or null if none was asked for */
    public String getDrivingDirections() {
        return m_drivingDirections;
    }

    /** @param directions the driving direction onto this street */
    public void setDrivingDirections(String directions) {
        m_drivingDirections = directions;
    }

    /** @return the time the street is entered, or null */
    public Calendar getStartTime() {
        return m_startTime;
    }

    /** @return the time the street is left, or null */
    public Calendar getEndTime() {
        return m_endTime;
    }

    /**
     * @param start the time the street is entered
     * @param end the time the street is left
     */
    public void setStartAndEndTime(Calendar start, Calendar end) {
        // Set together with no check that the start comes before the end. Either value may be
        // null.
        m_startTime = start;
        m_endTime = end;
    }

    /** @return whether the time zone of the street is known */
    public boolean isTimeZoneAvailable() {
        return m_timeZoneAvailable;
    }

    /** @param value whether the time zone of the street is known */
    public void setTimeZoneAvailable(boolean value) {
        m_timeZoneAvailable = value;
    }
}
