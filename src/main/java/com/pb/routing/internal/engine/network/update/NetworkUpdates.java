package com.pb.routing.internal.engine.network.update;

/**
 * Container for updates intended to be applied uniformly across all routable arcs in the network.
 * Two types of network updates are available: speed updates, and type updates, both of which are
 * either global or arc specific.
 * Global updates specify some speed multiplication that should be applied to all arcs, or various
 * speed multiplications that are to be applied to all arcs of a particular type.
 * Arc specific updates specify that some particular arc's speed or type should be overriden.
 * Arc specific speeds and types take priority over their respective global settings.
 */
public interface NetworkUpdates {

    /**
     * This returns the resulting speed, falling back to originalSpeed when no update applies.
     */
    short applyAllUpdates(int mapKey, int arcOffset, byte arcType, short originalSpeed);

    /**
     * Short.MIN_VALUE is returned when no per-arc speed is set.
     */
    short getSpeed(int mapKey, int arcOffset);

    short applyTypeUpdates(byte arcType, short originalSpeed);

    /**
     * Byte.MIN_VALUE is returned when no per-arc type is set.
     */
    byte getType(int mapKey, int arcOffset);
    byte getType(int mapKey, int arcOffset, byte arcTypeFromData);

    boolean getExcluded(int mapKey, int arcOffset);

    boolean getHasUpdates();    
}
