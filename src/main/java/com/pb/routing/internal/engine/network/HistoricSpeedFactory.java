/*
 * Maps each HistoricSpeedBucket to a new SpeedReader on every call, NONE to the default reader and
 * the other four to their own period's reader. A bucket without a case throws
 * IllegalArgumentException, and a null bucket fails at the switch with NullPointerException.
 */
package com.pb.routing.internal.engine.network;

import com.pb.routing.enums.HistoricSpeedBucket;

public final class HistoricSpeedFactory {

    public SpeedReader getSpeedReader(HistoricSpeedBucket historicSpeedBucket) {
        SpeedReader speed;

        switch (historicSpeedBucket) {
            case NONE:
                speed = new DefaultSpeedReader();
                break;
            case AM_PEAK:
                speed = new AMPeakSpeedReader();
                break;
            case PM_PEAK:
                speed = new PMPeakSpeedReader();
                break;
            case OFF_PEAK:
                speed = new OffPeakSpeedReader();
                break;
            case NIGHT_SPEED:
                speed = new NightSpeedReader();
                break;
            default:
                throw new IllegalArgumentException();
        }

        return speed;
    }
}
