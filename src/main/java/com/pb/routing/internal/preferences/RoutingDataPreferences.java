package com.pb.routing.internal.preferences;

/**
 * The preferences of a routing data request.
 */
public class RoutingDataPreferences extends Preferences {

    /**
     * Adds no values of its own, so only the common built-in defaults apply.
     */
    private static final long serialVersionUID = 1L;
}
