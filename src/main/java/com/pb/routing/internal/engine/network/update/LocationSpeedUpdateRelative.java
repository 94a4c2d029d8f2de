package com.pb.routing.internal.engine.network.update;

import com.mapinfo.midev.unit.Velocity;
import com.pb.routing.internal.engine.util.Location;

/**
 * Update the router network to change the speed at the given location reference by a given amount.
 * This amount can be negative meaning a decrease in the speed, or it can be positive meaning
 * an increase in the speed.
 */
public final class LocationSpeedUpdateRelative extends Update {

    /**
     * the amount of speed to change, can be negative (a decrease) or positive (an increase)
     */
    private final Velocity m_velocity;

    private final Location m_location;

    public LocationSpeedUpdateRelative(Location location, Velocity speed) {
        // The byte passed to super is this update's type code. The velocity is added to the speed,
        // and a negative value lowers it.
        super(Update.UPDATE_TYPE_LOCATION_SPEED_RELATIVE);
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
