/*
 * Stand-in for the geometry library's coordinate system factory, which is not served: it knows
 * a few longitude/latitude EPSG codes by name and refuses any other, projected ones included,
 * since nothing here projects coordinates.
 */
package com.mapinfo.midev.coordsys.factory;

import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.coordsys.CoordSysConstants;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Resolves coordinate system names.
 */
public final class CoordSysFactory {

    private static final CoordSysFactory DEFAULT = new CoordSysFactory();

    /** EPSG codes known here, all longitude/latitude: WGS 84, NAD 83 and ETRS 89. */
    private static final List<String> KNOWN = Arrays.asList("EPSG:4326", "EPSG:4269", "EPSG:4258");

    private CoordSysFactory() {
    }

    /** @return the default factory */
    public static CoordSysFactory getDefaultCoordSysFactory() {
        return DEFAULT;
    }

    /**
     * @param name a name such as {@code EPSG:4326}, case ignored
     * @return the coordinate system
     * @throws IllegalArgumentException if the name is not known
     */
    public CoordSys getCoordSys(String name) {
        String key = name == null ? "" : name.trim().toUpperCase(Locale.ROOT);
        if (!KNOWN.contains(key)) {
            throw new IllegalArgumentException("Unknown coordinate system: " + name);
        }
        return key.equals("EPSG:4326") ? CoordSysConstants.longLatWGS84 : new CoordSys(key);
    }
}
