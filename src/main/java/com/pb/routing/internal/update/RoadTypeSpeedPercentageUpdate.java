package com.pb.routing.internal.update;

import com.pb.routing.common.RoadType;

import static com.pb.routing.internal.engine.network.update.Update.UPDATE_TYPE_ROADTYPE_SPEED_PERCENTAGE;

/**
 * Changes the speed of all segments of a road type by a percentage.
 */
public class RoadTypeSpeedPercentageUpdate extends RoadTypeUpdate {

    private static final long serialVersionUID = 1L;

    private final int m_percentage;

    /**
     * @param roadType the roadType
     * @param percentage the whole percentage added to the speed
     */
    public RoadTypeSpeedPercentageUpdate(RoadType roadType, int percentage) {
        super(UPDATE_TYPE_ROADTYPE_SPEED_PERCENTAGE, roadType);
        // Stored without a range check. Zero and negative percentages are passed on unchanged, for
        // all segments of the road type.
        m_percentage = percentage;
    }

    /** @return the whole percentage added to the speed */
    public int getPercentage() {
        return m_percentage;
    }
}
