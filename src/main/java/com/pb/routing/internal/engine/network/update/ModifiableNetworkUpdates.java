package com.pb.routing.internal.engine.network.update;

import com.pb.routing.engine.exceptions.DataAccessException;
import com.pb.routing.internal.engine.io.UpdatesReader;
import com.pb.routing.internal.engine.io.UpdatesWriter;

/**
 * Container for updates intended to be applied uniformly across all routable arcs in the network.
 * Two types of network updates are available: speed updates, and type updates, both of which are
 * either global or arc specific.
 * Global updates specify some speed multiplication that should be applied to all arcs, or various
 * speed multiplications that are to be applied to all arcs of a particular type.
 * Arc specific updates specify that some particular arc's speed or type should be overriden.
 * Arc specific speeds and types take priority over their respective global settings.
 *
 */
public interface ModifiableNetworkUpdates extends NetworkUpdates {
    ModifiableNetworkUpdates deepCopy();
    
    /**
     * Per-arc speeds take priority over type-wide speeds, and Short.MIN_VALUE stands for "no
     * speed".
     */
    void setSpeed(int mapKey, int arcOffset, short speed);

    void clearSpeed(int mapKey, int arcOffset);

    void setSpeed(byte arcType, short speed);

    void clearSpeed(byte arcType);

    /**
     * Set the global default speed multiplier for a given arc type. By percentage, that is if you
     * wanted the speed of all directed arcs of a certain type to be reduced by say 10% you'd pass
     * this method the value -10. Similarly for a 10% increase you'd pass the value 10. All directed
     * arcs of this arc type can be changed but only non-overriden arcs will be affected.
     *
     * @param arcType    The arc type as encoded by the database.
     * @param percentage The percentage of the arc's speed (in any unit) that should be used by
     *                   this setting. Such a setting might make arcs of a certain type faster
     *                   or slower than normal. Can be negative.
     */
    void changeSpeed(byte arcType, short percentage);


    /**
     * This overload takes a direct multiplier instead of a percentage.
     */
    void changeSpeed(byte arcType, double multiplyBy);

    void setType(int mapKey, int arcOffset, byte type);

    void clearType(int mapKey, int arcOffset);

    void setExclude(int mapKey, int arcOffset, boolean exclude);

    /**
     * The mapKeys array is supplied together with the updates read by this call.
     */
    void readUpdates(UpdatesReader updatesReader, int[] mapKeys) throws DataAccessException;

    void writeUpdates(UpdatesWriter writer) throws DataAccessException;

    /**
     * trimToSize drops stored entries that no longer hold any override.
     */
    void trimToSize();
}
