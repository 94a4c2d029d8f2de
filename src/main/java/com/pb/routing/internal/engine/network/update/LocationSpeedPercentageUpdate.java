package com.pb.routing.internal.engine.network.update;

import com.pb.routing.internal.engine.util.Location;

/**
 * Update the router network to change the speed at the given routing location by a given percentage.
 * This percentage can be negative meaning a decrease in the speed of a percentage of the original
 * speed, or it can be positive meaning an increase in the speed of a percentage of the original
 * speed.
 */
public final class LocationSpeedPercentageUpdate extends Update {

    /**
     * the percentage to change the speed by, can be negative (a decrease) or positive (increase)
     */
    private final int m_percentage;

    private final Location m_location;

    public LocationSpeedPercentageUpdate(Location location, int percentage) {

        // The byte passed to super is this update's type code. The percentage is relative to the
        // original speed, so -10 means 90 percent of it.
        super(Update.UPDATE_TYPE_LOCATION_SPEED_PERCENTAGE);
        m_location = location;
        m_percentage = percentage;
    }

    public Location getLocation() {
        return m_location;
    }

    public int getPercentage() {
        return m_percentage;
    }
}
