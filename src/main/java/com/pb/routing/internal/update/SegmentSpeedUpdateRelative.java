package com.pb.routing.internal.update;

import com.mapinfo.midev.unit.Velocity;

import static com.pb.routing.internal.engine.network.update.Update.UPDATE_TYPE_SEGMENT_SPEED_RELATIVE;

/**
 * Changes the speed of a segment by a speed.
 */
public class SegmentSpeedUpdateRelative extends SegmentUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * Added to the segment's current speed. For example, 5 km/h on a 50 km/h segment gives 55
     * km/h. It is kept as passed in.
     */
    private final Velocity m_velocity;

    /**
     * @param segmentID the segment id
     * @param velocity the speed added to the segment's speed
     */
    public SegmentSpeedUpdateRelative(String segmentID, Velocity velocity) {
        super(UPDATE_TYPE_SEGMENT_SPEED_RELATIVE, segmentID);
        m_velocity = velocity;
    }

    /** @return the speed added to the segment's speed */
    public Velocity getVelocity() {
        return m_velocity;
    }
}
