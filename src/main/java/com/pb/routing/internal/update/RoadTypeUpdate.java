package com.pb.routing.internal.update;

import com.pb.routing.common.RoadType;

/**
 * An update of all segments of a road type.
 */
public abstract class RoadTypeUpdate extends Update {

    private static final long serialVersionUID = 1L;

    /**
     * The road type that picks which segments take the update. It is shared by the set, relative
     * and reset kinds.
     */
    private final RoadType m_roadType;

    /**
     * @param type the engine's update type code
     * @param roadType the road type
     */
    protected RoadTypeUpdate(byte type, RoadType roadType) {
        super(type);
        m_roadType = roadType;
    }

    /** @return the road type */
    public RoadType getRoadType() {
        return m_roadType;
    }
}
