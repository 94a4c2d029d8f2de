package com.pb.routing.internal.update;

import static com.pb.routing.internal.engine.network.update.Update.EXCLUDE_TYPE_SEGMENT;

/**
 * Excludes a segment from routes.
 */
public class SegmentExclude extends SegmentUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * @param segmentID the segment id
     */
    public SegmentExclude(String segmentID) {
        // Needs only the segment id. A SegmentExcludeReset with the same id undoes it.
        super(EXCLUDE_TYPE_SEGMENT, segmentID);
    }
}
