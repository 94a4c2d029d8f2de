package com.pb.routing.internal.engine.network.update;

import com.mapinfo.midev.unit.Velocity;
import com.pb.routing.internal.engine.util.Location;

/**
 * Update the router network to set the given speed at the given location reference.
 */
public final class LocationSpeedUpdate extends Update {

    /**
     * the speed to set
     */
    private final Velocity m_velocity;

    private final Location m_location;

    public LocationSpeedUpdate(Location location, Velocity speed) {
        // The byte passed to super is this update's type code. The velocity replaces the speed
        // absolutely, with its own unit.
        super(Update.UPDATE_TYPE_LOCATION_SPEED);
        m_location = location;
        m_velocity = speed;
    }

    public Location getLocation() {
        return m_location;
    }

    public Velocity getVelocity() {
        return m_velocity;
    }
}
