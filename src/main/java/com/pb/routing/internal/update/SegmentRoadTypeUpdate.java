package com.pb.routing.internal.update;

import com.pb.routing.common.RoadType;

import static com.pb.routing.internal.engine.network.update.Update.UPDATE_TYPE_SEGMENT_ROADTYPE;

/**
 * Sets the road type of a segment.
 */
public class SegmentRoadTypeUpdate extends SegmentUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * The road type this one segment takes. In RoadTypeUpdate, by contrast, a road type selects
     * the segments.
     */
    private final RoadType m_roadType;

    /**
     * @param segmentID the segment id
     * @param roadType the new road type
     */
    public SegmentRoadTypeUpdate(String segmentID, RoadType roadType) {
        super(UPDATE_TYPE_SEGMENT_ROADTYPE, segmentID);
        m_roadType = roadType;
    }

    /** @return the new road type */
    public RoadType getRoadType() {
        return m_roadType;
    }
}
