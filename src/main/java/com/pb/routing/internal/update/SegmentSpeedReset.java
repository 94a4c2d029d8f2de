package com.pb.routing.internal.update;

import static com.pb.routing.internal.engine.network.update.Update.RESET_TYPE_SEGMENT_SPEED;

/**
 * Undoes the speed updates of a segment.
 */
public class SegmentSpeedReset extends SegmentUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * @param segmentID the segment id
     */
    public SegmentSpeedReset(String segmentID) {
        // Carries only the id. The reset code undoes every speed update of the segment.
        super(RESET_TYPE_SEGMENT_SPEED, segmentID);
    }
}
