package com.pb.routing.common.util;

import com.mapinfo.midev.unit.VelocityUnit;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helpers shared by the routing library.
 */
public final class RoutingUtils {

    /** Base name of the bundle of numbered routing messages. */
    public static final String ROUTING_MESSAGES_BUNDLE = "com.pb.routing.RoutingMessages";

    private RoutingUtils() {
    }

    /**
     * Looks up a numbered message of the routing bundle and fills in its arguments.
     *
     * @param code the message number
     * @param args the arguments, or null
     * @return the message; for a number the bundle does not hold, the number and arguments
     */
    public static String getRoutingBundleMessage(int code, Object[] args) {
        String text;
        try {
            // getBundle uses the default locale and caches the bundle. The key is the code as
            // decimal text, such as "42".
            text = ResourceBundle.getBundle(ROUTING_MESSAGES_BUNDLE).getString(String.valueOf(code));
        } catch (MissingResourceException e) {
            // A missing bundle or key gives "42 [a, b]" for code 42 with arguments a and b, or
            // just "42" when there are no arguments.
            return args == null ? String.valueOf(code) : code + " " + java.util.Arrays.toString(args);
        }
        // MessageFormat treats single quotes as escapes, so a literal apostrophe in the bundle
        // text must be doubled.
        return MessageFormat.format(text, args);
    }

    /**
     * Converts a speed for an updates file, rounded to two decimals.
     *
     * @param speed the speed in {@code from}
     * @param from the unit of the speed
     * @param to the unit of the file
     * @return the speed in {@code to}
     */
    public static float formatVelocityForUpdate(short speed, VelocityUnit from, VelocityUnit to) {
        // Math.round rounds half up to two decimals, so a converted 31.0686 becomes 31.07 before
        // the cast to float.
        return (float) (Math.round(VelocityUnit.convert(speed, from, to) * 100.0) / 100.0);
    }
}
