package com.pb.routing.internal.update;

import static com.pb.routing.internal.engine.network.update.Update.RESET_TYPE_SEGMENT_EXCLUDE;

/**
 * Undoes the exclusion of a segment.
 */
public class SegmentExcludeReset extends SegmentUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * @param segmentID the segment id
     */
    public SegmentExcludeReset(String segmentID) {
        // Takes the id of the segment whose exclusion is undone, and carries no other data.
        super(RESET_TYPE_SEGMENT_EXCLUDE, segmentID);
    }
}
