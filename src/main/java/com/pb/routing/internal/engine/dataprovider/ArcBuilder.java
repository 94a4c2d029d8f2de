/*
 * Collects fully detailed arcs handed in one at a time through addArc, turning each set of raw
 * tile fields into an ArcImpl stored under an ArcKey built from the map key and the three offsets.
 * Each call builds the polyline in travel order, converts the five speeds to meters per second and
 * derives travel time from length and base speed. When a NetworkUpdates object was supplied, it
 * then overrides the type and speeds with its results. The time zone comes from the shared
 * IntObjMap by index, and callers read the accumulated arcs through getArcs.
 */
package com.pb.routing.internal.engine.dataprovider;

import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.AngularUnit;
import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.mapinfo.midev.unit.Velocity;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.Time;
import com.pb.routing.enums.LTRRestriction;
import com.pb.routing.enums.VehicleType;
import com.pb.routing.internal.common.LRSAttributes;
import com.pb.routing.internal.common.RestrictionCollection;
import com.pb.routing.internal.engine.Engine;
import com.pb.routing.internal.engine.network.ArcKey;
import com.pb.routing.internal.engine.network.update.NetworkUpdates;
import com.pb.routing.internal.engine.util.Arc;
import com.pb.routing.internal.engine.util.ArcImpl;
import com.pb.routing.internal.engine.util.Coord;
import com.pb.routing.internal.engine.util.IntObjMap;
import com.pb.routing.internal.engine.util.Location;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.collections.CollectionUtils;

/**
 * Arc builder.
 */
public final class ArcBuilder implements FullArcContainer {

    /**
     * Arcs keyed by ArcKey; a later addArc with an equal key replaces the earlier arc.
     */
    private Map<ArcKey, Arc> m_arcs = new HashMap<ArcKey, Arc>();
    /**
     * Optional source of type and speed overrides; when null, arcs keep the values read from the
     * data.
     */
    private NetworkUpdates m_updates;
    /**
     * Time zones looked up by each arc's timeZoneIndex; entries are cast to java.util.TimeZone, so
     * any other value stored here fails with ClassCastException.
     */
    private IntObjMap m_timeZones;

    /**
     * Both arguments are kept by reference; updates may be null to skip override processing
     * entirely.
     */
    public ArcBuilder(NetworkUpdates updates, IntObjMap timeZones) {
        m_updates = updates;
        m_timeZones = timeZones;
    }

    /**
     * Builds one arc and stores it, always returning true. The order is geometry, then base
     * values, then updates, because the update calls read arc.getType() after a possible type
     * override.
     */
    @Override
    public boolean addArc(int mapKey,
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
            int lrsOffset) {

        // Built first so its UID can be stamped on the arc below.
        ArcKey key = new ArcKey(
                mapKey,
                arcOffset,
                ltrOffset,
                lrsOffset);

        ArcImpl arc = new ArcImpl();
        arc.setDistance(new Length(length, LinearUnit.METER));
        // Intermediate points arrive as flat longitude, latitude pairs, and integer division drops
        // a trailing odd value. For example, 6 ints give 3 points and a 5-slot array, with the
        // begin point at index 0 and the end point at index 4.
        int numberOfPoints = intermediatePoints.length / 2;
        Location[] lineLocs = new Location[numberOfPoints + 2];
        lineLocs[0] = Coord.buildLocation(begLon, begLat, begLev);
        for (int i = 0; i < numberOfPoints; i++) {
            // The input carries no level for intermediate points, so they get level 0; only the
            // two end points keep begLev and endLev.
            lineLocs[i + 1] = Coord.buildLocation(
                    intermediatePoints[i * 2],
                    intermediatePoints[i * 2 + 1],
                    (short) 0);
        }
        lineLocs[lineLocs.length - 1] = Coord.buildLocation(endLon, endLat, endLev);

        // For arcs stored end to start, the polyline is reversed and the junction types are
        // swapped, so index 0 and the from-junction describe where travel starts.
        if (travelDir == Arc.END_START) {
            // reverse arc travel direction
            CollectionUtils.reverseArray(lineLocs);
            arc.setFromJunctionType(endJunctionType);
            arc.setToJunctionType(begJunctionType);
        } else {
            arc.setFromJunctionType(begJunctionType);
            arc.setToJunctionType(endJunctionType);
        }
        arc.setPolylineLocations(lineLocs);
        arc.setStreetNames(streetNames);
        arc.setStreetLanguages(streetLanguages);

        // Input speeds are in Engine.ENGINE_SPEED_UNIT, while every speed set on the arc is in
        // meters per second; the four period speeds below follow the same pattern.
        double speedMPS = VelocityUnit.convert(
                speed,
                Engine.ENGINE_SPEED_UNIT,
                VelocityUnit.MTPS);

        arc.setSpeed(new Velocity(speedMPS, VelocityUnit.MTPS));

        double amPeakSpeedMPS = VelocityUnit.convert(
                amPeakSpeed,
                Engine.ENGINE_SPEED_UNIT,
                VelocityUnit.MTPS);
        arc.setAMPeakSpeed(new Velocity(amPeakSpeedMPS, VelocityUnit.MTPS));

        double pmPeakSpeedMPS = VelocityUnit.convert(
                pmPeakSpeed,
                Engine.ENGINE_SPEED_UNIT,
                VelocityUnit.MTPS);
        arc.setPMPeakSpeed(new Velocity(pmPeakSpeedMPS, VelocityUnit.MTPS));

        double offPeakSpeedMPS = VelocityUnit.convert(
                offPeakSpeed,
                Engine.ENGINE_SPEED_UNIT,
                VelocityUnit.MTPS);
        arc.setOffPeakSpeed(new Velocity(offPeakSpeedMPS, VelocityUnit.MTPS));

        double nightSpeedMPS = VelocityUnit.convert(
                nightSpeed,
                Engine.ENGINE_SPEED_UNIT,
                VelocityUnit.MTPS);
        arc.setNightSpeed(new Velocity(nightSpeedMPS, VelocityUnit.MTPS));


        // Travel time uses only the base speed and truncates toward zero: a 150 m arc at 20 m/s
        // gives 7.5, stored as 7 seconds. A converted speed of 0 makes the division infinite, and
        // the int cast then yields Integer.MAX_VALUE.
        int timeSec = (int) (arc.getDistance().getValue(LinearUnit.METER) / speedMPS);

        arc.setTime(new Time(timeSec, TimeUnit.SECOND));

        // The turn angle is not derived here; it starts at zero.
        arc.setTurnAngle(new Angle(0, AngularUnit.DEGREE));

        arc.setUID(key.getUID());
        arc.setOneWay(oneWay);
        arc.setIsRoundabout(isRoundabout);
        arc.setIsRoundaboutExit(isRoundaboutExit);
        arc.setIsTollRoad(isTollRoad);
        // The short index widens to int for the lookup, and the cast result is stored as is, so a
        // null lookup leaves the arc without a time zone.
        arc.setTimeZone((TimeZone) m_timeZones.get(timeZoneIndex));

        arc.setType(type);
        arc.setRestrictions(new RestrictionCollection(ltrRestriction, lrsAttributes));

        if (m_updates != null) {
            // The type lookup gets the original type from the data, while the speed updates below
            // get arc.getType(), which already reflects this override.
            byte updType = m_updates.getType(mapKey, arcOffset, type);
            // Any result other than Byte.MIN_VALUE replaces the arc type.
            if (updType != Byte.MIN_VALUE) {
                arc.setType(updType);
            }

            // Each speed update receives the raw input value in engine units, not the converted
            // one, so every replacement must be converted again before it is set.
            short updSpeed = m_updates.applyAllUpdates(mapKey, arcOffset, arc.getType(), speed);
            short updAMPeakSpeed = m_updates.applyAllUpdates(mapKey, arcOffset, arc.getType(), amPeakSpeed);
            short updPMPeakSpeed = m_updates.applyAllUpdates(mapKey, arcOffset, arc.getType(), pmPeakSpeed);
            short updOffPeakSpeed = m_updates.applyAllUpdates(mapKey, arcOffset, arc.getType(), offPeakSpeed);
            short updNightSpeed = m_updates.applyAllUpdates(mapKey, arcOffset, arc.getType(), nightSpeed);


            // Any result other than Short.MIN_VALUE replaces the speed. Only the base speed
            // recomputes travel time; the period speeds below leave it as set above.
            if (updSpeed != Short.MIN_VALUE) {
                double convertedSpeed = VelocityUnit.convert(
                        updSpeed,
                        Engine.ENGINE_SPEED_UNIT,
                        VelocityUnit.MTPS);
                arc.setSpeed(new Velocity(convertedSpeed, VelocityUnit.MTPS));
                // Recomputed from the new base speed with the same truncation as above, replacing
                // the earlier time.
                timeSec = (int) (arc.getDistance().getValue(LinearUnit.METER) / convertedSpeed);
                arc.setTime(new Time(timeSec, TimeUnit.SECOND));
            }

            if (updAMPeakSpeed != Short.MIN_VALUE) {
                double convertedAMPeakSpeed = VelocityUnit.convert(
                        updAMPeakSpeed,
                        Engine.ENGINE_SPEED_UNIT,
                        VelocityUnit.MTPS);
                arc.setAMPeakSpeed(new Velocity(convertedAMPeakSpeed, VelocityUnit.MTPS));
            }
            if (updPMPeakSpeed != Short.MIN_VALUE) {
                double convertedPMPeakSpeed = VelocityUnit.convert(
                        updPMPeakSpeed,
                        Engine.ENGINE_SPEED_UNIT,
                        VelocityUnit.MTPS);
                arc.setPMPeakSpeed(new Velocity(convertedPMPeakSpeed, VelocityUnit.MTPS));
            }
            if (updOffPeakSpeed != Short.MIN_VALUE) {
                double convertedOffPeakSpeed = VelocityUnit.convert(
                        updOffPeakSpeed,
                        Engine.ENGINE_SPEED_UNIT,
                        VelocityUnit.MTPS);
                arc.setOffPeakSpeed(new Velocity(convertedOffPeakSpeed, VelocityUnit.MTPS));
            }
            if (updNightSpeed != Short.MIN_VALUE) {
                double convertedNightSpeed = VelocityUnit.convert(
                        updNightSpeed,
                        Engine.ENGINE_SPEED_UNIT,
                        VelocityUnit.MTPS);
                arc.setNightSpeed(new Velocity(convertedNightSpeed, VelocityUnit.MTPS));
            }


        }


        // Stored only after all overrides have been applied.
        m_arcs.put(key, arc);

        return true;
    }


    /**
     * Returns the live map rather than a copy, so later addArc calls show up through the same
     * reference.
     */
    public Map<ArcKey, Arc> getArcs() {
        return m_arcs;
    }
}
