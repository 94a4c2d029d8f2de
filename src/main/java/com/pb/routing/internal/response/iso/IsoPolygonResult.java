package com.pb.routing.internal.response.iso;

import com.mapinfo.midev.geometry.impl.MultiPolygon;

/**
 * The area reachable within one cost of an iso (or, banded, the part beyond the next smaller
 * cost).
 */
public class IsoPolygonResult extends IsoResult {

    private static final long serialVersionUID = 1L;

    private final MultiPolygon m_polygon;

    /**
     * @param polygon the area
     * @param tag the label of the cost
     */
    public IsoPolygonResult(MultiPolygon polygon, String tag) {
        super(tag);
        // The polygon is stored as given, not copied, so changes to it show in this result.
        m_polygon = polygon;
    }

    /** @return the area */
    public MultiPolygon getPolygon() {
        return m_polygon;
    }
}
