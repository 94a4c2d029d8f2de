package com.pb.routing.internal.update;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.unit.Velocity;

import static com.pb.routing.internal.engine.network.update.Update.UPDATE_TYPE_LOCATION_SPEED;

/**
 * Sets the speed of the segments at a point.
 */
public class PointSpeedUpdate extends PointUpdate {

    private static final long serialVersionUID = 1L;

    private final Velocity m_velocity;

    /**
     * @param point the point
     * @param velocity the new speed
     */
    public PointSpeedUpdate(DirectPosition point, Velocity velocity) {
        super(UPDATE_TYPE_LOCATION_SPEED, point);
        // Stored as given. Only the type code tells it apart from the relative update, which takes
        // the same arguments.
        m_velocity = velocity;
    }

    /** @return the new speed */
    public Velocity getVelocity() {
        return m_velocity;
    }
}
