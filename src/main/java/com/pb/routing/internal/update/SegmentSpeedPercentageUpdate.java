package com.pb.routing.internal.update;

import static com.pb.routing.internal.engine.network.update.Update.UPDATE_TYPE_SEGMENT_SPEED_PERCENTAGE;

/**
 * Changes the speed of a segment by a percentage.
 */
public class SegmentSpeedPercentageUpdate extends SegmentUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * A whole number of percent, so fractions cannot be given. For example, 10 on a 50 km/h
     * segment gives 55 km/h.
     */
    private final int m_percentage;

    /**
     * @param segmentID the segment id
     * @param percentage the whole percentage added to the speed
     */
    public SegmentSpeedPercentageUpdate(String segmentID, int percentage) {
        super(UPDATE_TYPE_SEGMENT_SPEED_PERCENTAGE, segmentID);
        m_percentage = percentage;
    }

    /** @return the whole percentage added to the speed */
    public int getPercentage() {
        return m_percentage;
    }
}
