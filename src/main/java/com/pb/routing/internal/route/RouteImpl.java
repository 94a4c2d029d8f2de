package com.pb.routing.internal.route;

import com.mapinfo.midev.unit.Length;
import com.pb.routing.common.Time;
import com.pb.routing.internal.preferences.Preferences;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A route as the processors fill it in.
 */
public class RouteImpl implements Route, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final: only a constructor sets the type, so a copy with another type needs the copying
     * constructor.
     */
    private final byte m_type;
    private Length m_distance;
    private Time m_time;
    /**
     * Starts empty, so getRouteStreets returns no streets rather than null until streets are set.
     */
    private RouteStreet[] m_streets = new RouteStreet[0];
    private Calendar m_startTime;
    private Calendar m_endTime;
    /**
     * Time zones count as known until a processor clears this flag.
     */
    private boolean m_timeZoneAvailable = true;
    private boolean m_fellBackToMajorRoads;
    private String m_directionsSummaryString;
    private Preferences m_preferences;
    private boolean m_userPrefsOverridden;

    /**
     * @param type the type: 0 route, 1 multi-point route, 2 route section
     */
    public RouteImpl(byte type) {
        // The type is not checked against 0, 1 or 2.
        m_type = type;
    }

    /**
     * A route of another type with the values of another route.
     *
     * @param type the type
     * @param route the route whose values are taken
     */
    protected RouteImpl(byte type, RouteImpl route) {
        // This is a shallow copy. The street array, the calendars and the preferences are shared
        // with the source route, so changing a shared Calendar changes both routes. The one-way
        // overridden flag is carried over.
        this(type);
        m_distance = route.m_distance;
        m_time = route.m_time;
        m_streets = route.m_streets;
        m_startTime = route.m_startTime;
        m_endTime = route.m_endTime;
        m_timeZoneAvailable = route.m_timeZoneAvailable;
        m_fellBackToMajorRoads = route.m_fellBackToMajorRoads;
        m_directionsSummaryString = route.m_directionsSummaryString;
        m_preferences = route.m_preferences;
        m_userPrefsOverridden = route.m_userPrefsOverridden;
    }

    @Override
    public byte getType() {
        return m_type;
    }

    @Override
    public Length getDistance() {
        return m_distance;
    }

    /** @param distance the length of the route */
    public void setDistance(Length distance) {
        m_distance = distance;
    }

    @Override
    public Time getTime() {
        return m_time;
    }

    /** @param time the time of the route */
    public void setTime(Time time) {
        m_time = time;
    }

    @Override
    public RouteStreet[] getRouteStreets() {
        // The array itself is returned, not a copy.
        return m_streets;
    }

    /** @param streets the streets of the route */
    public void setStreets(RouteStreet[] streets) {
        m_streets = streets;
    }

    @Override
    public Calendar getStartTime() {
        return m_startTime;
    }

    /** @param time the start time */
    public void setStartTime(Calendar time) {
        m_startTime = time;
    }

    @Override
    public Calendar getEndTime() {
        return m_endTime;
    }

    /** @param time the end time */
    public void setEndTime(Calendar time) {
        m_endTime = time;
    }

    /** @return whether the time zones of the route's ends are known; true until cleared */
    public boolean isTimeZoneAvailable() {
        return m_timeZoneAvailable;
    }

    /** @param value whether the time zones of the route's ends are known */
    public void setTimeZoneAvailable(boolean value) {
        m_timeZoneAvailable = value;
    }

    /** @return whether the route was found on the major roads only */
    public boolean getFellBackToMajorRoads() {
        return m_fellBackToMajorRoads;
    }

    /** @param value whether the route was found on the major roads only */
    public void setFellBackToMajorRoads(boolean value) {
        m_fellBackToMajorRoads = value;
    }

    @Override
    public String getDirectionsSummaryString() {
        return m_directionsSummaryString;
    }

    /** @param summary the summary of the directions */
    public void setDirectionsSummaryString(String summary) {
        m_directionsSummaryString = summary;
    }

    /** @return the preferences the route was calculated with */
    public Preferences getPreferences() {
        return m_preferences;
    }

    /** @param preferences the preferences the route was calculated with */
    public void setPreferences(Preferences preferences) {
        m_preferences = preferences;
    }

    /** @return whether the caller's preferences differed from the instance's defaults */
    public boolean isUserPrefsOverridden() {
        return m_userPrefsOverridden;
    }

    /** Records that the caller's preferences differed from the instance's defaults. */
    public void setUserPrefsOverridden() {
        // One-way flag: it can be set but never cleared.
        m_userPrefsOverridden = true;
    }
}
