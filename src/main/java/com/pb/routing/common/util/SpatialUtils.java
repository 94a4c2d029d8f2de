package com.pb.routing.common.util;

import com.mapinfo.midev.coordsys.factory.CoordSysFactory;

/**
 * Spatial helpers shared by the routing library.
 */
public final class SpatialUtils {

    /** The factory that resolves coordinate system names. */
    public static final CoordSysFactory DEFAULT_COORD_SYS_FACTORY = CoordSysFactory.getDefaultCoordSysFactory();

    /**
     * No instances; the class only holds the shared factory.
     */
    private SpatialUtils() {
    }
}
