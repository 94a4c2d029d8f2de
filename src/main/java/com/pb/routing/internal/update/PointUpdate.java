package com.pb.routing.internal.update;

import com.mapinfo.midev.geometry.DirectPosition;

/**
 * An update of the segments at a point.
 */
public abstract class PointUpdate extends Update {

    private static final long serialVersionUID = 1L;

    private final DirectPosition m_point;

    /**
     * @param type the engine's update type code
     * @param point the point
     */
    protected PointUpdate(byte type, DirectPosition point) {
        // The type is passed up unchanged. Each subclass fixes its own engine code, which sets
        // what the update does.
        super(type);
        m_point = point;
    }

    /** @return the point */
    public DirectPosition getPoint() {
        return m_point;
    }
}
