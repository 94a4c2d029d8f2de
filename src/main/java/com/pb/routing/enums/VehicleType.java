package com.pb.routing.enums;

/**
 * The vehicle type that a transport restriction (LRS) applies to. The data files store the
 * ordinal, so the order of the constants is part of the file format.
 */
public enum VehicleType {
    /** All vehicles. */
    ALL,
    /** Cars. */
    CAR,
    /** Trucks. */
    TRUCK,
    /** Buses. */
    BUS
}
