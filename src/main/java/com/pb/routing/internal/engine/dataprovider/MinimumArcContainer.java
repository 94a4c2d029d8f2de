package com.pb.routing.internal.engine.dataprovider;

import com.pb.routing.internal.common.RestrictionCollection;

/**
 * Arc container for storing basic arc information required during the network expansion.
 */
public interface MinimumArcContainer {

    /**
     * Adds arc to the container, the container decides should it be really added to the container or not.
     *
     * @param mapKey        user map key
     * @param arcOffset     arc offset along the tile
     * @param begLon        beginning arc longitude
     * @param begLat        beginning arc latitude
     * @param begLev        beginning arc level
     * @param endLon        ending arc longitude
     * @param endLat        ending arc latitude
     * @param endLev        ending arc level
     * @param type          arc type
     * @param travelDir     possible travel direction
     * @param length        arc length
     * @param speed         speed limit
     * @param amPeakSpeed   speed limit during AM Peak period
     * @param pmPeakSpeed   speed limit during PM Peak period
     * @param offPeakSpeed  speed limit during offpeak period
     * @param nightSpeed    speed limit during night period
     * @param restrictions  turn restriction based on the data from NWT and LRS
     * @param ltrOffset     arc offset within the NWT tile for turn restriction info
     * @param lrsOffset     arc offset within the LRS tile for transport restriction info
     * @param isRoundabout  true if arc is a part of any roundabout
     */
    boolean addArc(int mapKey, int arcOffset, int begLon, int begLat, short begLev, int endLon, int endLat,
                   short endLev, byte type, byte travelDir, int length, short speed, short amPeakSpeed,
                   short pmPeakSpeed, short offPeakSpeed, short nightSpeed, RestrictionCollection restrictions,
                   int ltrOffset, int lrsOffset, boolean isRoundabout);
}
