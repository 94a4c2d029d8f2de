package com.pb.routing.internal.update;

import java.io.Serializable;

/**
 * A change to the network that a request applies: a new speed, a speed change, an exclusion, a
 * road type or a reset, for a segment, a point or a road type. Its type is one of the engine's
 * update type codes ({@link com.pb.routing.internal.engine.network.update.Update}).
 */
public abstract class Update implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One byte code from the engine's Update constants. Each subclass shown passes a fixed one, so
     * the code matches the class.
     */
    private final byte m_type;

    /**
     * @param type the engine's update type code
     */
    protected Update(byte type) {
        m_type = type;
    }

    /** @return the engine's update type code */
    public byte getType() {
        return m_type;
    }
}
