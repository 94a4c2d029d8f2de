package com.pb.routing.internal.update;

import static com.pb.routing.internal.engine.network.update.Update.RESET_TYPE_SEGMENT_ROADTYPE;

/**
 * Undoes the road type update of a segment.
 */
public class SegmentRoadTypeReset extends SegmentUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * @param segmentID the segment id
     */
    public SegmentRoadTypeReset(String segmentID) {
        // Carries only the id. The reset code makes the segment drop its road type update.
        super(RESET_TYPE_SEGMENT_ROADTYPE, segmentID);
    }
}
