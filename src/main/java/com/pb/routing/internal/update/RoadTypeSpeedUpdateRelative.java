package com.pb.routing.internal.update;

import com.mapinfo.midev.unit.Velocity;
import com.pb.routing.common.RoadType;

import static com.pb.routing.internal.engine.network.update.Update.UPDATE_TYPE_ROADTYPE_SPEED_RELATIVE;

/**
 * Changes the speed of all segments of a road type by a speed.
 */
public class RoadTypeSpeedUpdateRelative extends RoadTypeUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * Added to each segment's current speed instead of replacing it, unlike RoadTypeSpeedUpdate.
     * It is kept exactly as passed in, with no range check.
     */
    private final Velocity m_velocity;

    /**
     * @param roadType the roadType
     * @param velocity the speed added to the segments' speed
     */
    public RoadTypeSpeedUpdateRelative(RoadType roadType, Velocity velocity) {
        super(UPDATE_TYPE_ROADTYPE_SPEED_RELATIVE, roadType);
        m_velocity = velocity;
    }

    /** @return the speed added to the segments' speed */
    public Velocity getVelocity() {
        return m_velocity;
    }
}
