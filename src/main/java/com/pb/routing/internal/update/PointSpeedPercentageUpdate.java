package com.pb.routing.internal.update;

import com.mapinfo.midev.geometry.DirectPosition;

import static com.pb.routing.internal.engine.network.update.Update.UPDATE_TYPE_LOCATION_SPEED_PERCENTAGE;

/**
 * Changes the speed of the segments at a point by a percentage.
 */
public class PointSpeedPercentageUpdate extends PointUpdate {

    private static final long serialVersionUID = 1L;

    private final int m_percentage;

    /**
     * @param point the point
     * @param percentage the whole percentage added to the speed
     */
    public PointSpeedPercentageUpdate(DirectPosition point, int percentage) {
        super(UPDATE_TYPE_LOCATION_SPEED_PERCENTAGE, point);
        // Stored without a range check. Zero and negative percentages are passed on as given.
        m_percentage = percentage;
    }

    /** @return the whole percentage added to the speed */
    public int getPercentage() {
        return m_percentage;
    }
}
