package com.pb.routing.internal.common;

import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.common.Weight;
import com.pb.routing.enums.VehicleType;
import com.pb.routing.unit.WeightUnit;

import java.io.Serializable;

/**
 * A transport restriction (LRS) of an arc for one vehicle type: the size and weight limits and
 * how the restriction applies.
 */
public class LRSAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * How a transport restriction applies. The data files store the ordinal, so the order of the
     * constants is part of the file format.
     */
    public enum RestrictionSetting {
        /** No restriction. */
        NONE,
        /** Closed to vehicles that exceed a limit, or to all when no limit is given. */
        PROHIBITED,
        /** Open for immediate access only, closed to vehicles that exceed a limit. */
        IMMEDIATE_ACCESS,
        /** Costed higher, closed to vehicles that exceed a limit. */
        SOFT,
        /** Costed lower. */
        PREFERRED
    }

    private final VehicleType m_vehicleType;
    private Length m_height;
    private Length m_length;
    private Length m_width;
    private Weight m_weight;
    /**
     * Starts as NONE, so the first non-NONE setting merged in is the one that sticks.
     */
    private RestrictionSetting m_restrictionSetting = RestrictionSetting.NONE;

    /**
     * @param vehicleType the vehicle type the restriction applies to
     */
    public LRSAttributes(VehicleType vehicleType) {
        m_vehicleType = vehicleType;
    }

    /** @return a copy of these attributes */
    public LRSAttributes getClone() {
        // This is a shallow copy. The limit objects are shared, but setters and merges only
        // replace references, so setting a limit on one instance never changes the other.
        LRSAttributes result = new LRSAttributes(m_vehicleType);
        result.m_height = m_height;
        result.m_length = m_length;
        result.m_width = m_width;
        result.m_weight = m_weight;
        result.m_restrictionSetting = m_restrictionSetting;
        return result;
    }

    /** @return the vehicle type the restriction applies to */
    public VehicleType getVehicleType() {
        return m_vehicleType;
    }

    /** @return the height limit, or null */
    public Length getHeight() {
        return m_height;
    }

    /** @param height the height limit */
    public void setHeight(Length height) {
        m_height = height;
    }

    /** @return the length limit, or null */
    public Length getLength() {
        return m_length;
    }

    /** @param length the length limit */
    public void setLength(Length length) {
        m_length = length;
    }

    /** @return the width limit, or null */
    public Length getWidth() {
        return m_width;
    }

    /** @param width the width limit */
    public void setWidth(Length width) {
        m_width = width;
    }

    /** @return the weight limit, or null */
    public Weight getWeight() {
        return m_weight;
    }

    /** @param weight the weight limit */
    public void setWeight(Weight weight) {
        m_weight = weight;
    }

    /** @return how the restriction applies */
    public RestrictionSetting getRestrictionSetting() {
        return m_restrictionSetting;
    }

    /** @param setting how the restriction applies */
    public void setRestrictionSetting(RestrictionSetting setting) {
        m_restrictionSetting = setting;
    }

    /** @param height another height limit; the lower of the two is kept */
    public void mergeHeight(Length height) {
        m_height = lower(m_height, height);
    }

    /** @param length another length limit; the lower of the two is kept */
    public void mergeLength(Length length) {
        m_length = lower(m_length, length);
    }

    /** @param width another width limit; the lower of the two is kept */
    public void mergeWidth(Length width) {
        m_width = lower(m_width, width);
    }

    /** @param weight another weight limit; the lower of the two is kept */
    public void mergeWeight(Weight weight) {
        // A null current limit takes the other value, even when that is null too. Both limits are
        // compared in kilograms, so limits given in different units compare correctly. For
        // example, 4000 kg merged with 3500 kg keeps 3500 kg.
        if (m_weight == null || (weight != null
                && weight.getValue(WeightUnit.KILOGRAM) < m_weight.getValue(WeightUnit.KILOGRAM))) {
            m_weight = weight;
        }
    }

    /** @param setting another setting; it is taken only where this one is NONE */
    public void mergeRestrictionSetting(RestrictionSetting setting) {
        // The first non-NONE setting wins, and later ones are ignored, even PROHIBITED. Merging
        // NONE into NONE keeps NONE.
        if (m_restrictionSetting == RestrictionSetting.NONE) {
            m_restrictionSetting = setting;
        }
    }

    /** @return whether no size or weight limit is given */
    public boolean allAttributesNull() {
        return m_height == null && m_length == null && m_width == null && m_weight == null;
    }

    /**
     * @param vehicle a vehicle
     * @return whether the vehicle exceeds one of the limits; a size the vehicle does not give is
     *         not checked
     */
    public boolean isRestrictedByAttributes(VehicleAttributes vehicle) {
        // A missing limit or a missing vehicle value never restricts. The comparison is strict, so
        // a vehicle exactly at a limit passes. Sizes are compared in meters and weight in
        // kilograms.
        return exceeds(vehicle.getHeight(), m_height) || exceeds(vehicle.getLength(), m_length)
                || exceeds(vehicle.getWidth(), m_width)
                || (vehicle.getWeight() != null && m_weight != null
                        && vehicle.getWeight().getValue(WeightUnit.KILOGRAM) > m_weight.getValue(WeightUnit.KILOGRAM));
    }

    private static boolean exceeds(Length value, Length limit) {
        return value != null && limit != null
                && value.getValue(LinearUnit.METER) > limit.getValue(LinearUnit.METER);
    }

    /**
     * Null means no limit, so the other value is taken. When both are given, the smaller in meters
     * is kept, and a tie keeps a. For example, 4.0 m and 3.8 m keep 3.8 m.
     */
    private static Length lower(Length a, Length b) {
        if (a == null) {
            return b;
        }
        return b != null && b.getValue(LinearUnit.METER) < a.getValue(LinearUnit.METER) ? b : a;
    }
}
