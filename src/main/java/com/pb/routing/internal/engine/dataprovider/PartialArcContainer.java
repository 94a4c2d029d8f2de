package com.pb.routing.internal.engine.dataprovider;

import com.pb.routing.internal.common.RestrictionCollection;

/**
 * Abstraction of the container used for storing the part of arcs information for given map key.
 */
public interface PartialArcContainer {

    /**
     * Adds arc to the container, the container decides should it be really added to the container or not.
     *
     * @param mapKey             user map key
     * @param arcOffset          arc offset along the tile
     * @param begLon             beginning arc longitude
     * @param begLat             beginning arc latitude
     * @param begLev             beginning arc level
     * @param endLon             ending arc longitude
     * @param endLat             ending arc latitude
     * @param endLev             ending arc level
     * @param type               arc type
     * @param travelDir          possible travel direction
     * @param length             arc length
     * @param speed              speed limit
     * @param amPeakSpeed        speed limit during AM Peak period
     * @param pmPeakSpeed        speed limit during PM Peak period
     * @param offPeakSpeed       speed limit during offpeak period
     * @param nightSpeed         speed limit during night period
     * @param intermediatePoints array containing the intermediate points as pairs of longitude latitude
     * @param restrictions       turn restriction based on the data from NWT and LRS
     * @param ltrOffset          arc offset within the NWT tile for turn restriction info
     * @param lrsOffset          arc offset within the LRS tile for transport restriction info
     * @param isTollRoad         true if it's a toll road
     */
    boolean addArc(int mapKey, int arcOffset, int begLon, int begLat, short begLev, int endLon, int endLat,
                   short endLev, byte type, byte travelDir, int length, short speed, short amPeakSpeed,
                   short pmPeakSpeed, short offPeakSpeed, short nightSpeed, int[] intermediatePoints,
                   RestrictionCollection restrictions, int ltrOffset, int lrsOffset, boolean isTollRoad);
}
