package com.pb.routing.internal.preferences;

/**
 * The preferences of a matrix route request.
 */
public class MatrixRoutePreferences extends Preferences {

    /**
     * Adds no values of its own, so only the common built-in defaults apply.
     */
    private static final long serialVersionUID = 1L;
}
