/*
 * Holds an iso query's settings as plain fields behind the IsoQuery getters. The start location
 * and one cost are fixed at construction, and the routing flags are changed afterwards through
 * setters that store whatever they are given.
 */
package com.pb.routing.internal.engine;

import com.mapinfo.midev.unit.Length;
import com.pb.routing.common.Time;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.engine.util.Location;

public final class IsoQueryImpl extends QueryImpl implements IsoQuery {

    private final Location m_start;

    /**
     * Defaults to true, so dynamic overrides apply unless a caller turns them off.
     */
    private boolean m_useDynamicOverrides = true;

    /**
     * By default we don't limit to Major Roads.
     */
    private boolean m_majorRoadsOnly = false;

    /**
     * The historic speed bucket.
     */
    private HistoricSpeedBucket m_historicSpeedBucket;

    /**
     * Each constructor sets only one of these two costs and leaves the other null, so a reader
     * tells a time budget from a distance budget by which getter returns non-null.
     */
    private Time m_timeCost = null;
    private Length m_distanceCost = null;
    /**
     * Defaults to false, so toll roads stay allowed unless setAvoidTollRoads(true) is called.
     */
    private boolean m_avoidTollRoads;

    public IsoQueryImpl(Location start, Time cost) {
        m_start = start;
        m_timeCost = cost;
    }

    public IsoQueryImpl(Location start, Length cost) {
        m_start = start;
        m_distanceCost = cost;
    }

    public Location getStartLocation() {
        return m_start;
    }

    public Time getTimeCost() {
        return m_timeCost;
    }

    public Length getDistanceCost() {
        return m_distanceCost;
    }

    public void setUseDynamicOverrides(boolean useDynamicOverrides) {
        m_useDynamicOverrides = useDynamicOverrides;
    }

    public boolean getUseDynamicOverrides() {
        return m_useDynamicOverrides;
    }

    public void setUseMajorRoadsOnly(boolean majorRoadsOnly) {
        m_majorRoadsOnly = majorRoadsOnly;
    }

    public boolean getUseMajorRoadsOnly() {
        return m_majorRoadsOnly;
    }

    /**
     * Returns null until setHistoricSpeedBucket is called.
     */
    public HistoricSpeedBucket getHistoricSpeedBucket() {
        return m_historicSpeedBucket;
    }

    public void setHistoricSpeedBucket(HistoricSpeedBucket historicSpeedBucket) {
        m_historicSpeedBucket = historicSpeedBucket;
    }

    public boolean isAvoidTollRoads() {
        return m_avoidTollRoads;
    }

    public void setAvoidTollRoads(boolean avoidTollRoads) {
        m_avoidTollRoads = avoidTollRoads;
    }
}
