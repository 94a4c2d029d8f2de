package com.pb.routing.internal.engine.network.update;

import com.pb.routing.internal.engine.util.Location;

/**
 * Update the router network to reset the speed at the given location.
 */
public final class LocationSpeedReset extends Update {

    private final Location m_location;

    public LocationSpeedReset(Location location) {
        // The byte passed to super is this update's type code, distinct from the other location
        // updates.
        super(Update.RESET_TYPE_LOCATION_SPEED);
        m_location = location;
    }

    public Location getLocation() {
        return m_location;
    }
}
