package com.pb.routing.common;

import com.mapinfo.midev.unit.Length;
import com.pb.routing.enums.VehicleType;

import java.io.Serializable;

/**
 * The vehicle a route is for: its type, its size and weight, which transport restrictions (LRS)
 * are checked against, and whether barriers may be passed at a higher cost.
 */
public class VehicleAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to ALL. Height, length, width and weight stay null, meaning not given, until set.
     */
    private VehicleType m_vehicleType = VehicleType.ALL;
    private Length m_height;
    private Length m_length;
    private Length m_width;
    private Weight m_weight;
    /**
     * False by default, so barriers are not passed at a higher cost unless this is set.
     */
    private boolean m_looseningBarrierRestrictions;

    /** @return the vehicle type; {@link VehicleType#ALL} by default */
    public VehicleType getVehicleType() {
        return m_vehicleType;
    }

    /** @param vehicleType the vehicle type */
    public void setVehicleType(VehicleType vehicleType) {
        // A null type is stored as given, and ALL is not restored.
        m_vehicleType = vehicleType;
    }

    /** @return the vehicle height, or null if not given */
    public Length getHeight() {
        return m_height;
    }

    /** @param height the vehicle height */
    public void setHeight(Length height) {
        m_height = height;
    }

    /** @return the vehicle length, or null if not given */
    public Length getLength() {
        return m_length;
    }

    /** @param length the vehicle length */
    public void setLength(Length length) {
        m_length = length;
    }

    /** @return the vehicle width, or null if not given */
    public Length getWidth() {
        return m_width;
    }

    /** @param width the vehicle width */
    public void setWidth(Length width) {
        m_width = width;
    }

    /** @return the vehicle weight, or null if not given */
    public Weight getWeight() {
        return m_weight;
    }

    /** @param weight the vehicle weight */
    public void setWeight(Weight weight) {
        m_weight = weight;
    }

    /** @return whether barriers may be passed, at a higher cost */
    public boolean isLooseningBarrierRestrictions() {
        return m_looseningBarrierRestrictions;
    }

    /** @param loosening whether barriers may be passed, at a higher cost */
    public void setLooseningBarrierRestrictions(boolean loosening) {
        m_looseningBarrierRestrictions = loosening;
    }
}
