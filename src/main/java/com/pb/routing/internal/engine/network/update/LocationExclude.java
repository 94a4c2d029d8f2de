package com.pb.routing.internal.engine.network.update;

import com.pb.routing.internal.engine.util.Location;

/**
 * Update the router network to exclude a given location from all routes.
 */
public final class LocationExclude extends Update {

    private final Location m_location;

    public LocationExclude(Location location) {
        // The byte passed to super is this update's type code and must not collide with another
        // subclass's code.
        super(Update.EXCLUDE_TYPE_LOCATION);
        m_location = location;
    }

    public Location getLocation() {
        return m_location;
    }

}
