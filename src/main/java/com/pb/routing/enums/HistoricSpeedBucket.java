package com.pb.routing.enums;

/**
 * The historic speed bucket a route is costed with: the arc's default speed, or the speed that
 * the data set holds for one time of day.
 */
public enum HistoricSpeedBucket {
    /** The default speed. */
    NONE,
    /** The morning peak speed. */
    AM_PEAK,
    /** The evening peak speed. */
    PM_PEAK,
    /** The off-peak speed. */
    OFF_PEAK,
    /** The night speed. */
    NIGHT_SPEED
}
