package com.pb.routing.enums;

/**
 * The turn restriction (LTR) setting of an arc. The data files store the ordinal, so the order
 * of the constants is part of the file format.
 */
public enum LTRRestriction {
    /** No restriction. */
    NONE,
    /** The arc is closed by a barrier. */
    BARRIER,
    /** A slight increase of the cost, first level. */
    SLIGHT_INCREASE_1,
    /** A slight increase of the cost, second level. */
    SLIGHT_INCREASE_2,
    /** A slight reduction of the cost, first level. */
    SLIGHT_REDUCTION_1,
    /** A slight reduction of the cost, second level. */
    SLIGHT_REDUCTION_2,
    /** A slight reduction of the cost, third level. */
    SLIGHT_REDUCTION_3,
    /** A slight reduction of the cost, fourth level. */
    SLIGHT_REDUCTION_4
}
