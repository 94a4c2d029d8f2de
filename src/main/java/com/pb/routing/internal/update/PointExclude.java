package com.pb.routing.internal.update;

import com.mapinfo.midev.geometry.DirectPosition;

import static com.pb.routing.internal.engine.network.update.Update.EXCLUDE_TYPE_LOCATION;

/**
 * Excludes the segments at a point from routes.
 */
public class PointExclude extends PointUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * @param point the point
     */
    public PointExclude(DirectPosition point) {
        // The engine type code alone decides that this update excludes the segments at the point.
        super(EXCLUDE_TYPE_LOCATION, point);
    }
}
