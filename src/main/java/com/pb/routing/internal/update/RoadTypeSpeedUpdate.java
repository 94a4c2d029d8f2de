package com.pb.routing.internal.update;

import com.mapinfo.midev.unit.Velocity;
import com.pb.routing.common.RoadType;

import static com.pb.routing.internal.engine.network.update.Update.UPDATE_TYPE_ROADTYPE_SPEED;

/**
 * Sets the speed of all segments of a road type.
 */
public class RoadTypeSpeedUpdate extends RoadTypeUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * The absolute speed every segment of the road type takes. It is kept as passed in, and the
     * constructor accepts any value, null included.
     */
    private final Velocity m_velocity;

    /**
     * @param roadType the roadType
     * @param velocity the new speed
     */
    public RoadTypeSpeedUpdate(RoadType roadType, Velocity velocity) {
        // The type code is fixed here, so the class chosen decides how the engine reads the
        // update.
        super(UPDATE_TYPE_ROADTYPE_SPEED, roadType);
        m_velocity = velocity;
    }

    /** @return the new speed */
    public Velocity getVelocity() {
        return m_velocity;
    }
}
