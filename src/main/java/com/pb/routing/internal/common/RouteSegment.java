package com.pb.routing.internal.common;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.impl.DirectPositionArray;
import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.Velocity;
import com.pb.routing.common.RoadType;
import com.pb.routing.common.Time;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * One segment of a route or of the routing data at a point: a stretch of one street with its
 * names, type, length, time, speeds and points.
 */
public class RouteSegment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String m_id;
    /**
     * Names start empty rather than null, so a segment without alternates joins to "" in
     * getAltNameString.
     */
    private String m_primaryName = "";
    private String m_primaryNameLanguage;
    private String[] m_altNames = new String[0];
    /**
     * Each array is stored as given by its setter. Nothing here compares the lengths of the names
     * and their languages.
     */
    private String[] m_altNameLanguages = new String[0];
    private RoadType m_type;
    /**
     * Starts at 0, which is none of the documented one-way codes, until setOneway is called.
     */
    private byte m_oneway;
    private Time m_time;
    private Length m_distance;
    private Angle m_turnAngle;
    private Velocity m_speed;
    private Velocity m_amPeakSpeed;
    private Velocity m_pmPeakSpeed;
    private Velocity m_offPeakSpeed;
    private Velocity m_nightSpeed;
    /**
     * The flags start false and the speeds, time zone and restrictions start null until set.
     */
    private boolean m_isRoundabout;
    private boolean m_isRoundaboutExit;
    private boolean m_isTollRoad;
    private TimeZone m_timeZone;
    private DirectPositionArray m_routePoints;
    /**
     * Starts at 0, the value documented as undefined.
     */
    private int m_compassDirection;
    private byte m_startJunctionType;
    private byte m_endJunctionType;
    /**
     * Null until setRestrictions is called. It is not RestrictionCollection.EMPTY.
     */
    private RestrictionCollection m_restrictions;

    /**
     * @param pointCount the number of points the segment is expected to hold
     */
    public RouteSegment(int pointCount) {
        // The point array is created here, so addPoint works without a call to initPointSize
        // first.
        m_routePoints = new DirectPositionArray(pointCount);
    }

    /** @return the segment id, {@code mapKey:offset} in hexadecimal, or null for an access way */
    public String getSegmentId() {
        return m_id;
    }

    /** @param id the segment id */
    public void setId(String id) {
        m_id = id;
    }

    /** @return the primary street name */
    public String getPrimaryName() {
        return m_primaryName;
    }

    /** @param name the primary street name */
    public void setPrimaryName(String name) {
        m_primaryName = name;
    }

    /** @return the language of the primary name, or null if unknown */
    public String getPrimaryNameLanguage() {
        return m_primaryNameLanguage;
    }

    /** @param language the language of the primary name */
    public void setPrimaryNameLanguage(String language) {
        m_primaryNameLanguage = language;
    }

    /** @return the alternate street names */
    public String[] getAltNames() {
        // This is the stored array itself, not a copy, so writes to it change the segment.
        return m_altNames;
    }

    /** @param names the alternate street names */
    public void setAltNames(String[] names) {
        m_altNames = names;
    }

    /** @return the languages of the alternate names */
    public String[] getAltNameLanguages() {
        return m_altNameLanguages;
    }

    /** @param languages the languages of the alternate names */
    public void setAltNameLanguages(String[] languages) {
        m_altNameLanguages = languages;
    }

    /** @return the alternate names joined by '/', or an empty string */
    public String getAltNameString() {
        // Zero names give "". For example, {"A1", "Main St"} gives "A1/Main St". A null array set
        // through setAltNames makes this throw NullPointerException.
        return String.join("/", m_altNames);
    }

    /** @return the road type */
    public RoadType getRoadType() {
        return m_type;
    }

    /** @param type the road type */
    public void setType(RoadType type) {
        m_type = type;
    }

    /** @return the one-way code: 1 both ways, 2 start to end, 3 end to start */
    public byte getOneway() {
        return m_oneway;
    }

    /** @param oneway the one-way code */
    public void setOneway(byte oneway) {
        m_oneway = oneway;
    }

    /** @return the time to travel the segment */
    public Time getSegmentTime() {
        return m_time;
    }

    /** @param time the time to travel the segment */
    public void setTime(Time time) {
        m_time = time;
    }

    /** @return the length of the segment */
    public Length getSegmentDistance() {
        return m_distance;
    }

    /** @param distance the length of the segment */
    public void setDistance(Length distance) {
        m_distance = distance;
    }

    /** @return the turn from the previous segment onto this one; positive is left */
    public Angle getSegmentTurnAngle() {
        return m_turnAngle;
    }

    /** @param angle the turn from the previous segment onto this one */
    public void setTurnAngle(Angle angle) {
        m_turnAngle = angle;
    }

    /** @return the default speed */
    public Velocity getSpeed() {
        return m_speed;
    }

    /** @param speed the default speed */
    public void setSpeed(Velocity speed) {
        m_speed = speed;
    }

    /** @return the morning peak speed */
    public Velocity getAMPeakSpeed() {
        return m_amPeakSpeed;
    }

    /** @param speed the morning peak speed */
    public void setAMPeakSpeed(Velocity speed) {
        m_amPeakSpeed = speed;
    }

    /** @return the evening peak speed */
    public Velocity getPMPeakSpeed() {
        return m_pmPeakSpeed;
    }

    /** @param speed the evening peak speed */
    public void setPMPeakSpeed(Velocity speed) {
        m_pmPeakSpeed = speed;
    }

    /** @return the off-peak speed */
    public Velocity getOffPeakSpeed() {
        return m_offPeakSpeed;
    }

    /** @param speed the off-peak speed */
    public void setOffPeakSpeed(Velocity speed) {
        m_offPeakSpeed = speed;
    }

    /** @return the night speed */
    public Velocity getNightSpeed() {
        return m_nightSpeed;
    }

    /** @param speed the night speed */
    public void setNightSpeed(Velocity speed) {
        m_nightSpeed = speed;
    }

    /** @return whether the segment is part of a roundabout */
    public boolean getIsRoundabout() {
        return m_isRoundabout;
    }

    /** @param value whether the segment is part of a roundabout */
    public void setIsRoundabout(boolean value) {
        m_isRoundabout = value;
    }

    /** @return whether the segment is an exit of a roundabout */
    public boolean getIsRoundaboutExit() {
        return m_isRoundaboutExit;
    }

    /** @param value whether the segment is an exit of a roundabout */
    public void setIsRoundaboutExit(boolean value) {
        m_isRoundaboutExit = value;
    }

    /** @return whether the segment is a toll road */
    public boolean getIsTollRoad() {
        return m_isTollRoad;
    }

    /** @param value whether the segment is a toll road */
    public void setIsTollRoad(boolean value) {
        m_isTollRoad = value;
    }

    /** @return the time zone of the segment, or null if unknown */
    public TimeZone getTimeZone() {
        return m_timeZone;
    }

    /** @param timeZone the time zone of the segment */
    public void setTimeZone(TimeZone timeZone) {
        m_timeZone = timeZone;
    }

    /** @param count the number of points the segment will hold; the points so far are dropped */
    public void initPointSize(int count) {
        // The array is replaced, so every point added so far is lost. Call this before the first
        // addPoint, not between points.
        m_routePoints = new DirectPositionArray(count);
    }

    /** @param point the next point of the segment */
    public void addPoint(DirectPosition point) {
        m_routePoints.add(point);
    }

    /** @return the points of the segment, in travel order */
    public DirectPositionArray getRoutePoints() {
        // This is the live array, so points added later show up in it.
        return m_routePoints;
    }

    /** @return the compass direction: 1 (north) to 8 (north-west) clockwise, 0 if undefined */
    public int getCompassDirection() {
        return m_compassDirection;
    }

    /** @param direction the compass direction */
    public void setCompassDirection(int direction) {
        m_compassDirection = direction;
    }

    /** @return the junction type at the start */
    public byte getStartJunctionType() {
        return m_startJunctionType;
    }

    /** @param type the junction type at the start */
    public void setStartJunctionType(byte type) {
        m_startJunctionType = type;
    }

    /** @return the junction type at the end */
    public byte getEndJunctionType() {
        return m_endJunctionType;
    }

    /** @param type the junction type at the end */
    public void setEndJunctionType(byte type) {
        m_endJunctionType = type;
    }

    /** @return the restrictions of the segment */
    public RestrictionCollection getRestrictions() {
        return m_restrictions;
    }

    /** @param restrictions the restrictions of the segment */
    public void setRestrictions(RestrictionCollection restrictions) {
        m_restrictions = restrictions;
    }
}
