package com.pb.routing.internal.direction;

import com.pb.routing.internal.preferences.DirectionsPreferences;
import com.pb.routing.internal.route.Route;

import java.util.Locale;

/**
 * A DirectionsGenerator is responsible for generating direction strings
 * for {Transition}s and general summary strings for
 * {RouteStreet}s.
 */
public interface DirectionsGenerator
{
    /**
     * Initialize this engine.
     * This method will be called before any other methods in this interface.
     * Note that getSupportedLocales is not guaranteed to be called before init.
     */
    void init(DirectionsPreferences preferences, Locale locale);

    /**
     * Get all supported Locales.
     * This array should be sorted from most preferred to least preferred.
     * The first locale will be the default if no locale is specified in VRP.
     *
     * The Locale order has no effect on the language choosen by VRP,
     * it will return an error if the desired locale isn't found.
     */
    Locale[] getSupportedLocales();

    /**
     * Generate a summary string for the given route.
     */
    String generateSummaryString(Route streets);

    /**
     * Generate a string describing the transition.
     */
    String generateDirection(Transition transition);

}
