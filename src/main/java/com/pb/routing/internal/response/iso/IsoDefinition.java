package com.pb.routing.internal.response.iso;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One iso of a request: a point, the kind of cost (time, type 0, or distance, type 1) and the
 * costs an area or node set is asked for.
 */
public class IsoDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double m_longitude;
    private final double m_latitude;
    private final int m_isoType;
    private final int[] m_costs;
    private final TimeUnit m_timeUnit;
    private final LinearUnit m_linearUnit;
    /**
     * Keyed by cost, so a cost listed twice shares one tag, and setting a tag again replaces the
     * earlier one.
     */
    private final Map<Integer, String> m_tags = new HashMap<>();

    /**
     * A drive-time iso.
     *
     * @param point the point
     * @param costs the times
     * @param unit the unit of the times
     */
    public IsoDefinition(DirectPosition point, int[] costs, TimeUnit unit) {
        // Type 0 with a time unit and no linear unit. Exactly one of the two units is non-null.
        this(point, 0, costs, unit, null);
    }

    /**
     * A drive-distance iso.
     *
     * @param point the point
     * @param costs the distances
     * @param unit the unit of the distances
     */
    public IsoDefinition(DirectPosition point, int[] costs, LinearUnit unit) {
        // Type 1 with a linear unit and no time unit.
        this(point, 1, costs, null, unit);
    }

    private IsoDefinition(DirectPosition point, int isoType, int[] costs, TimeUnit timeUnit, LinearUnit linearUnit) {
        // Only the coordinates are kept, so later changes to the point do not reach this
        // definition.
        m_longitude = point.getX();
        m_latitude = point.getY();
        m_isoType = isoType;
        // Copied here and again in getCosts, so neither the caller's array nor a returned array
        // can change the stored costs.
        m_costs = costs.clone();
        m_timeUnit = timeUnit;
        m_linearUnit = linearUnit;
    }

    /** @return the longitude of the point */
    public double getLongitude() {
        return m_longitude;
    }

    /** @return the latitude of the point */
    public double getLatitude() {
        return m_latitude;
    }

    /** @return 0 for a drive-time iso, 1 for a drive-distance iso */
    public int getIsoType() {
        return m_isoType;
    }

    /** @return a copy of the costs, in the order requested */
    public int[] getCosts() {
        return m_costs.clone();
    }

    /** @return the unit of the times, or null for a distance iso */
    public TimeUnit getTimeUnit() {
        return m_timeUnit;
    }

    /** @return the unit of the distances, or null for a time iso */
    public LinearUnit getLinearUnit() {
        return m_linearUnit;
    }

    /**
     * @param cost one of the costs
     * @param tag the label of its result
     */
    public void setTag(int cost, String tag) {
        m_tags.put(cost, tag);
    }

    /**
     * @param cost one of the costs
     * @return the label of its result: the one set, or the cost as text
     */
    public String getTag(int cost) {
        String tag = m_tags.get(cost);
        // Falls back to the cost as text. For example, cost 15 with no tag set gives "15".
        return tag != null ? tag : String.valueOf(cost);
    }
}
