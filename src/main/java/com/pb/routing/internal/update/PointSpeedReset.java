package com.pb.routing.internal.update;

import com.mapinfo.midev.geometry.DirectPosition;

import static com.pb.routing.internal.engine.network.update.Update.RESET_TYPE_LOCATION_SPEED;

/**
 * Undoes the speed updates of the segments at a point.
 */
public class PointSpeedReset extends PointUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * @param point the point
     */
    public PointSpeedReset(DirectPosition point) {
        // The engine type code alone decides that this update undoes speed updates at the point.
        super(RESET_TYPE_LOCATION_SPEED, point);
    }
}
