package com.pb.routing.internal.update;

import com.mapinfo.midev.unit.Velocity;

import static com.pb.routing.internal.engine.network.update.Update.UPDATE_TYPE_SEGMENT_SPEED;

/**
 * Sets the speed of a segment.
 */
public class SegmentSpeedUpdate extends SegmentUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * The absolute speed set on the segment. The relative and percentage kinds change the speed
     * instead of setting it.
     */
    private final Velocity m_velocity;

    /**
     * @param segmentID the segment id
     * @param velocity the new speed
     */
    public SegmentSpeedUpdate(String segmentID, Velocity velocity) {
        super(UPDATE_TYPE_SEGMENT_SPEED, segmentID);
        m_velocity = velocity;
    }

    /** @return the new speed */
    public Velocity getVelocity() {
        return m_velocity;
    }
}
