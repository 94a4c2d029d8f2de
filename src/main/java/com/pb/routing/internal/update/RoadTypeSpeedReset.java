package com.pb.routing.internal.update;

import com.pb.routing.common.RoadType;

import static com.pb.routing.internal.engine.network.update.Update.RESET_TYPE_ROADTYPE_SPEED;

/**
 * Undoes the speed updates of a road type.
 */
public class RoadTypeSpeedReset extends RoadTypeUpdate {

    private static final long serialVersionUID = 1L;

    /**
     * @param roadType the roadType
     */
    public RoadTypeSpeedReset(RoadType roadType) {
        // Carries no speed: the reset type code alone tells the engine to undo this road type's
        // speed updates.
        super(RESET_TYPE_ROADTYPE_SPEED, roadType);
    }
}
