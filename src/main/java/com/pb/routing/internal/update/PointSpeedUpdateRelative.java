package com.pb.routing.internal.update;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.Velocity;

import static com.pb.routing.internal.engine.network.update.Update.UPDATE_TYPE_LOCATION_SPEED_RELATIVE;

/**
 * Changes the speed of the segments at a point by a speed.
 */
public class PointSpeedUpdateRelative extends PointUpdate {

    private static final long serialVersionUID = 1L;

    private final Velocity m_velocity;

    /**
     * @param point the point
     * @param velocity the speed added to the segments' speed
     */
    public PointSpeedUpdateRelative(DirectPosition point, Velocity velocity) {
        super(UPDATE_TYPE_LOCATION_SPEED_RELATIVE, point);
        // Same arguments as PointSpeedUpdate. Only the type code makes this velocity be added to
        // the segments' speed rather than replace it.
        m_velocity = velocity;
    }

    /** @return the speed added to the segments' speed */
    public Velocity getVelocity() {
        return m_velocity;
    }
}
