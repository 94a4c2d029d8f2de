package com.pb.routing.internal.engine.dataprovider;

import com.pb.routing.enums.LTRRestriction;
import com.pb.routing.enums.VehicleType;
import com.pb.routing.internal.common.LRSAttributes;

import java.util.Map;

/**
 * Abstraction of the container used for storing the arc information for given map key.
 */
public interface FullArcContainer {

    /**
     * Adds arc to the container.
     *
     * @param mapKey             map key
     * @param arcOffset          definition arc offset within the tile
     * @param begLon             longitude of the beginning junction
     * @param begLat             latitude of the beginning junction
     * @param begLev             level of the beginning junction
     * @param endLon             longitude of the end junction
     * @param endLat             latitude of the end junction
     * @param endLev             level of the end junction
     * @param type               arc type
     * @param travelDir          possible travel direction
     * @param length             arc length
     * @param speed              speed limit
     * @param amPeakSpeed        speed limit during AM Peak period
     * @param pmPeakSpeed        speed limit during PM Peak period
     * @param offPeakSpeed       speed limit during offpeak period
     * @param nightSpeed         speed limit during night period
     * @param intermediatePoints array containing the intermediate points as pairs of longitude latitude
     * @param streetNames        array containing all street names
     * @param streetLanguages    array containing street name languages
     * @param oneWay             type of the oneway
     * @param isRoundabout       true if arc is a part of any roundabout
     * @param isRoundaboutExit   true if arc is an exit from a roundabout
     * @param isTollRoad         true if it's a toll road
     * @param timeZoneIndex      index of the time zone
     * @param begJunctionType    junction type at the beginning of the arc
     * @param endJunctionType    junction type at the end of the arc
     * @param ltrRestriction     turn restriction based on the data from NWT
     * @param lrsAttributes      transport restriction based on the data from LRS
     * @param ltrOffset          arc offset within the NWT tile for turn restriction info
     * @param lrsOffset          arc offset within the LRS tile for transport restriction info
     * @return always true
     */
    boolean addArc(int mapKey,
                   int arcOffset,
                   int begLon,
                   int begLat,
                   short begLev,
                   int endLon,
                   int endLat,
                   short endLev,
                   byte type,
                   byte travelDir,
                   int length,
                   short speed,
                   short amPeakSpeed,
                   short pmPeakSpeed,
                   short offPeakSpeed,
                   short nightSpeed,
                   int[] intermediatePoints,
                   String[] streetNames,
                   String[] streetLanguages,
                   byte oneWay,
                   boolean isRoundabout,
                   boolean isRoundaboutExit,
                   boolean isTollRoad,
                   short timeZoneIndex,
                   byte begJunctionType,
                   byte endJunctionType,
                   LTRRestriction ltrRestriction,
                   Map<VehicleType, LRSAttributes> lrsAttributes,
                   int ltrOffset,
                   int lrsOffset);
}
