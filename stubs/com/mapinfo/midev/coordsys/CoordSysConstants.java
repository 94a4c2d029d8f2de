/*
 * Stand-in for the geometry library's well-known coordinate systems, which are not served.
 */
package com.mapinfo.midev.coordsys;

/**
 * Well-known coordinate systems.
 */
public final class CoordSysConstants {

    /** Longitude and latitude on WGS 84. */
    public static final CoordSys longLatWGS84 = new CoordSys("EPSG:4326");

    private CoordSysConstants() {
    }
}
