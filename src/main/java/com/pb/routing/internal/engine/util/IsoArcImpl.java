/*
 * Decorates an existing Arc with an integer cost. Every Arc accessor forwards unchanged to the
 * wrapped arc, except getRestrictions, which always returns RestrictionCollection.EMPTY.
 * getCostToReach returns the cost fixed at construction.
 */
package com.pb.routing.internal.engine.util;

import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.Velocity;
import com.pb.routing.common.Time;
import com.pb.routing.internal.common.RestrictionCollection;

import java.util.TimeZone;

/**
 * Wraps an existing Arc to add the cost to reach the end point of the Arc.
 *
 */
public final class IsoArcImpl implements IsoArc {

    /**
     * Not null-checked; with a null arc, every forwarding accessor throws NullPointerException.
     */
    private Arc m_arc;
    /**
     * Set only by the constructor; no method in this class changes it afterwards.
     */
    private int m_cost;

    /**
     * Constructor.
     *
     * @param arc the wrapped arc.
     * @param cost the cost to reach the arc.
     */
    public IsoArcImpl(final Arc arc, final int cost) {
        // The arc reference is stored as given, so later changes visible through the wrapped arc
        // show through this wrapper too.
        m_arc = arc;
        m_cost = cost;
    }

    @Override
    public String[] getStreetNames() {
        return m_arc.getStreetNames();
    }

    @Override
    public String[] getStreetLanguages() {
        return m_arc.getStreetLanguages();
    }

    @Override
    public String getUID() {
        return m_arc.getUID();
    }

    @Override
    public byte getType() {
        return m_arc.getType();
    }

    @Override
    public byte getOneWay() {
        return m_arc.getOneWay();
    }

    @Override
    public Time getTime() {
        return m_arc.getTime();
    }

    @Override
    public Length getDistance() {
        return m_arc.getDistance();
    }

    @Override
    public Angle getTurnAngle() {
        return m_arc.getTurnAngle();
    }

    @Override
    public Velocity getSpeed() {
        return m_arc.getSpeed();
    }

    @Override
    public Velocity getAMPeakSpeed() {
        return m_arc.getAMPeakSpeed();
    }

    @Override
    public Velocity getPMPeakSpeed() {
        return m_arc.getPMPeakSpeed();
    }

    @Override
    public Velocity getOffPeakSpeed() {
        return m_arc.getOffPeakSpeed();
    }

    @Override
    public Velocity getNightSpeed() {
        return m_arc.getNightSpeed();
    }

    @Override
    public boolean isRoundabout() {
        return m_arc.isRoundabout();
    }

    @Override
    public boolean isRoundaboutExit() {
        return m_arc.isRoundaboutExit();
    }

    @Override
    public boolean isTollRoad() {
        return m_arc.isTollRoad();
    }

    @Override
    public Location[] getPolylineLocations() {
        return m_arc.getPolylineLocations();
    }

    @Override
    public Location getFrom() {
        return m_arc.getFrom();
    }

    @Override
    public Location getTo() {
        return m_arc.getTo();
    }

    @Override
    public TimeZone getTimeZone() {
        return m_arc.getTimeZone();
    }

    @Override
    public byte getFromJunctionType() {
        return m_arc.getFromJunctionType();
    }

    @Override
    public byte getToJunctionType() {
        return m_arc.getToJunctionType();
    }

    /* (non-Javadoc)
     * @see com.pb.routing.internal.engine.util.IsoArc#getCostToReach()
     */
    @Override
    public int getCostToReach() {
        return m_cost;
    }

    /**
     * Does not forward: the wrapper reports no restrictions whatever the wrapped arc carries.
     */
    @Override
    public RestrictionCollection getRestrictions() {
        return RestrictionCollection.EMPTY;
    }
}
