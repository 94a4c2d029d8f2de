/*
 * Stand-in for the geometry library's invalid geometry error, which is not served.
 */
package com.mapinfo.midev.geometry;

/**
 * A geometry is not valid, such as a polygon whose rings cross.
 */
public class InvalidGeometryException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what is not valid
     */
    public InvalidGeometryException(String message) {
        super(message);
    }
}
