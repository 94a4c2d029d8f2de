/*
 * Mutable Arc implementation that keeps each property in its own field, filled either by the
 * setters after the no-argument constructor or all at once by the copy constructor from any other
 * Arc. The getters return the stored references. The setters store the caller's references without
 * copying, so objects passed in stay shared with the caller. The from and to locations are not
 * stored separately; they are read from the two ends of the polyline array, so
 * setPolylineLocations also changes what getFrom and getTo return.
 */
package com.pb.routing.internal.engine.util;

import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.Velocity;
import com.pb.routing.common.Time;
import com.pb.routing.internal.common.RestrictionCollection;

import java.util.TimeZone;

public final class ArcImpl implements Arc
{
    private String[] m_streetNames;
    private String[] m_streetLanguages;
    private String m_uid;
    private byte m_type;
    /**
     * Holds 0 until set, and 0 matches none of BIDIRECTIONAL, START_END or END_START.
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
    private boolean m_isRoundabout = false;
    private boolean m_isRoundaboutExit = false;
    /**
     * Ordered polyline points. getFrom and getTo read the first and last entries, so a non-null
     * array must hold at least one location.
     */
    private Location[] m_lineLocations;
    private TimeZone m_timeZone;
    private boolean m_isTollRoad = false;
    /**
     * Both junction types start at 0, which equals JUNCTION_TYPE_UNKNOWN.
     */
    private byte m_fromJunctionType;
    private byte m_toJunctionType;
    private RestrictionCollection m_restrictions;

    /**
     * Leaves every reference field null, every flag false and every byte 0 until the setters are
     * called.
     */
    public ArcImpl()
    {
    }

    /**
     * Builds a snapshot of arc in which each array gets a new array of the same length, so later
     * element changes in the source's arrays do not reach this copy. A null value read from arc
     * stays null here. The UID string, the Location elements and the restriction collection are
     * still shared with arc.
     */
    public ArcImpl(Arc arc)
    {
        String[] streetNames = arc.getStreetNames();
        if (streetNames != null)
        {
            m_streetNames = new String[streetNames.length];
            System.arraycopy(streetNames, 0, m_streetNames, 0, streetNames.length);
        }
        
        String[] streetLanguages = arc.getStreetLanguages();
        if (streetLanguages != null)
        {
            m_streetLanguages = new String[streetLanguages.length];
            System.arraycopy(streetLanguages, 0, m_streetLanguages, 0, streetLanguages.length);
        }

        m_uid = arc.getUID();
        m_type = arc.getType();
        m_oneway = arc.getOneWay();

        Time time = arc.getTime();
        if (time != null)
        {
            // The Time, Length, Angle and Velocity values are rebuilt from value and unit instead
            // of kept by reference, so this arc does not share those objects with the source.
            m_time = new Time(time.getValue(), time.getUnit());
        }

        Length distance = arc.getDistance();
        if (distance != null)
        {
            m_distance = new Length(distance.getValue(), distance.getUnit());
        }

        Angle angle = arc.getTurnAngle();
        if (angle != null)
        {
            m_turnAngle = new Angle(angle.getValue(), angle.getUnit());
        }

        Velocity speed = arc.getSpeed();
        if (speed != null)
        {
            m_speed = new Velocity(speed.getValue(), speed.getUnit());
        }

        Velocity amPeakSpeed = arc.getAMPeakSpeed();
        if (amPeakSpeed != null)
        {
            m_amPeakSpeed = new Velocity(amPeakSpeed.getValue(), amPeakSpeed.getUnit());
        }

        Velocity pmPeakSpeed = arc.getPMPeakSpeed();
        if (pmPeakSpeed != null)
        {
            m_pmPeakSpeed = new Velocity(pmPeakSpeed.getValue(), pmPeakSpeed.getUnit());
        }

        Velocity offPeakSpeed = arc.getOffPeakSpeed();
        if (offPeakSpeed != null)
        {
            m_offPeakSpeed = new Velocity(offPeakSpeed.getValue(), offPeakSpeed.getUnit());
        }

        Velocity nightSpeed = arc.getNightSpeed();
        if (nightSpeed != null)
        {
            m_nightSpeed = new Velocity(nightSpeed.getValue(), nightSpeed.getUnit());
        }

        m_isRoundabout = arc.isRoundabout();
        m_isRoundaboutExit = arc.isRoundaboutExit();

        Location[] lineLocations = arc.getPolylineLocations();

        if (lineLocations != null)
        {
            // Only the array is new: both arcs point at the same Location objects, so this copy's
            // from and to ends are the very objects the source returns.
            m_lineLocations = new Location[lineLocations.length];
            System.arraycopy(lineLocations, 0, m_lineLocations, 0, lineLocations.length);
        }

        TimeZone timeZone = arc.getTimeZone();
        if (timeZone != null)
        {
            // TimeZone.clone gives a separate zone object. When the source zone is an ArcTimeZone,
            // its clone also copies the key and the DST start and end calendars.
            m_timeZone = (TimeZone) timeZone.clone();
        }

        m_isTollRoad = arc.isTollRoad();

        m_fromJunctionType = arc.getFromJunctionType();
        m_toJunctionType = arc.getToJunctionType();
        
        // Kept by reference, so both arcs share one RestrictionCollection object.
        m_restrictions = arc.getRestrictions();
    }

    public String[] getStreetNames()
    {
        return m_streetNames;
    }

    public String[] getStreetLanguages()
    {
        return m_streetLanguages;
    }

    /**
     * Stores the caller's array itself. Keep it index-aligned with the languages array, since each
     * language entry corresponds to the name at the same index.
     */
    public void setStreetNames(String[] streetNames)
    {
        m_streetNames = streetNames;
    }

    public void setStreetLanguages(String[] streetLanguages)
    {
        m_streetLanguages = streetLanguages;
    }

    public String getUID()
    {
        return m_uid;
    }

    public void setUID(String Uid)
    {
        this.m_uid = Uid;
    }

    public byte getType()
    {
        return m_type;
    }

    public void setType(byte type)
    {
        m_type = type;
    }

    public byte getOneWay()
    {
        return m_oneway;
    }

    public void setOneWay(byte oneway)
    {
        m_oneway = oneway;
    }

    public Time getTime()
    {
        return m_time;
    }

    public void setTime(Time time)
    {
        m_time = time;
    }

    public Length getDistance()
    {
        return m_distance;
    }

    public void setDistance(Length distance)
    {
        m_distance = distance;
    }

    public Angle getTurnAngle()
    {
        return m_turnAngle;
    }

    public void setTurnAngle(Angle turnAngle)
    {
        m_turnAngle = turnAngle;
    }

    public Velocity getSpeed()
    {
        return m_speed;
    }

    public void setSpeed(Velocity speed)
    {
        m_speed = speed;
    }

    public Velocity getAMPeakSpeed()
    {
        return m_amPeakSpeed;
    }

    public void setAMPeakSpeed(Velocity amPeakSpeed)
    {
        m_amPeakSpeed = amPeakSpeed;
    }

    public Velocity getPMPeakSpeed()
    {
        return m_pmPeakSpeed;
    }

    public void setPMPeakSpeed(Velocity pmPeakSpeed)
    {
        m_pmPeakSpeed = pmPeakSpeed;
    }

    public Velocity getOffPeakSpeed()
    {
        return m_offPeakSpeed;
    }

    public void setOffPeakSpeed(Velocity offPeakSpeed)
    {
        m_offPeakSpeed = offPeakSpeed;
    }

    public Velocity getNightSpeed()
    {
        return m_nightSpeed;
    }

    public void setNightSpeed(Velocity nightSpeed)
    {
        m_nightSpeed = nightSpeed;
    }

    public boolean isRoundabout()
    {
        return m_isRoundabout;
    }

    public boolean isRoundaboutExit()
    {
        return m_isRoundaboutExit;
    }

    public void setIsRoundabout(boolean isRoundabout)
    {
        this.m_isRoundabout = isRoundabout;
    }

    public void setIsRoundaboutExit(boolean isRoundaboutExit)
    {
        this.m_isRoundaboutExit = isRoundaboutExit;
    }

    public boolean isTollRoad()
    {
        return m_isTollRoad;
    }

    public void setIsTollRoad(boolean isTollRoad)
    {
        this.m_isTollRoad = isTollRoad;
    }

    public Location[] getPolylineLocations()
    {
        return m_lineLocations;
    }

    /**
     * Stores the caller's array without copying. getFrom and getTo read it on every call, so later
     * edits to the array change their results too.
     */
    public void setPolylineLocations(Location[] locations)
    {
        this.m_lineLocations = locations;
    }

    public Location getFrom()
    {
        // Returns null when no polyline is set, otherwise the first point. For a single-point
        // polyline, getFrom and getTo return the same Location.
        return m_lineLocations == null ? null : m_lineLocations[0];
    }

    public Location getTo()
    {
        // Last entry at index length - 1; for a three-point polyline that is index 2.
        return m_lineLocations == null
            ? null
            : m_lineLocations[m_lineLocations.length - 1];
    }

    public TimeZone getTimeZone()
    {
        return m_timeZone;
    }

    /**
     * Stores the given zone directly, unlike the copy constructor, which clones it.
     */
    public void setTimeZone(TimeZone timeZone)
    {
        this.m_timeZone = timeZone;
    }

    public byte getToJunctionType()
    {
        return m_toJunctionType;
    }

    public void setToJunctionType(byte toJunctionType)
    {
        this.m_toJunctionType = toJunctionType;
    }

    public byte getFromJunctionType()
    {
        return m_fromJunctionType;
    }

    public void setFromJunctionType(byte fromJunctionType)
    {
        this.m_fromJunctionType = fromJunctionType;
    }

    public void setRestrictions(RestrictionCollection restrictions)
    {
        m_restrictions = restrictions;
    }
    
    public RestrictionCollection getRestrictions()
    {
        return m_restrictions;
    }


}
