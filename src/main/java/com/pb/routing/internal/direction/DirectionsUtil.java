package com.pb.routing.internal.direction;

import com.pb.routing.common.RoadType;
import com.pb.routing.exceptions.DataNotAvailableException;
import com.pb.routing.internal.common.RouteSegment;
import com.pb.routing.internal.route.RouteStreet;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Ramp and exit checks compare against fixed RoadType lists; a new ramp or highway type must be
 * added here or it is treated as a plain road.
 */
class DirectionsUtil
{
    /**
     * Returns the compass direction of the first non-ramp portion of the
     * given street.
     */
    public static final int getCompassDirection(RouteStreet street)
    {
        return getFirstNonRampSegment(street).getCompassDirection();
    }

    /**
     * Returns the first segment of the given street which is not a ramp.
     * If no non-ramp segments are found the first segment is returned.
     */
    private static final RouteSegment getFirstNonRampSegment(RouteStreet street)
    {
        // Starting at zero makes an all-ramp street fall back to its first segment; a street with
        // no segments throws ArrayIndexOutOfBoundsException.
        int result = 0;
        RouteSegment[] segments = street.getRouteSegments();
        for (int n = 0; n < segments.length; ++n)
        {
            if (!isRoadTypeRamp(segments[n].getRoadType()))
            {
                result = n;
                break;
            }
        }
        return segments[result];
    }

    /**
     * Return true if the given road type is a ramp type.
     */
    public static boolean isRoadTypeRamp(RoadType roadType)
    {
        // A null road type throws NullPointerException because equals is called on it.
        return (
            roadType.equals(RoadType.RAMP_DENSE_URBAN) ||
            roadType.equals(RoadType.RAMP_URBAN) ||
            roadType.equals(RoadType.RAMP_SUBURBAN) ||
            roadType.equals(RoadType.RAMP_RURAL) ||
            roadType.equals(RoadType.RAMP_LIMITED_ACCESS) ||
            roadType.equals(RoadType.RAMP_PRIMARY_HIGHWAY) ||
            roadType.equals(RoadType.RAMP_SECONDARY_HIGHWAY) ||
            roadType.equals(RoadType.RAMP_MAJOR_ROAD));
    }

    /**
     * Return true if the given road type is a type which contains
     * exit names, otherwise false.
     */
     public static boolean isRoadTypeWithExits(RoadType roadType)
    {
        return (
            roadType.equals(RoadType.LIMITED_ACCESS_DENSE_URBAN) ||
            roadType.equals(RoadType.LIMITED_ACCESS_URBAN) ||
            roadType.equals(RoadType.LIMITED_ACCESS_SUBURBAN) ||
            roadType.equals(RoadType.LIMITED_ACCESS_RURAL) || 
            roadType.equals(RoadType.PRIMARY_HIGHWAY_DENSE_URBAN) ||
            roadType.equals(RoadType.PRIMARY_HIGHWAY_URBAN) ||
            roadType.equals(RoadType.PRIMARY_HIGHWAY_SUBURBAN) ||
            roadType.equals(RoadType.PRIMARY_HIGHWAY_RURAL)
           );
    }

    /**
     * Determine whether all strings (primary and alternates) contained in a
     * RouteStreet array match the specified preferred locale.
     * Returns <code>true</code> if all match, <code>false</code> if one or
     * more do not match.
     * @param streets the RouteStreet array that we want to check the strings
     * of.
     * @param preferredLocale the preferred Locale/language that we hope
     * the strings are in.
     */
    public static boolean analyzeStreetsForLanguage(RouteStreet streets[],
                                                    Locale preferredLocale)
    {
        String language = preferredLocale.getLanguage();

        // The set is reused for every segment and cleared each time, so each segment is judged
        // only on its own name languages.
        Set languages = new HashSet();

        for (int n = 0; n < streets.length; n++)
        {
            RouteSegment[] segments = streets[n].getRouteSegments();
            for (int m = 0; m < segments.length; m++)
            {
                // Check primary name
                languages.clear();
                languages.add(segments[m].getPrimaryNameLanguage());
                // Check alternate names (might be multiple in different
                // languages)
                languages.addAll(Arrays.asList(segments[m].getAltNameLanguages()));

                // If this name isn't in the expected language or "unknown",
                // return false to indicate we need special handling
                if (!languages.contains(language) && !languages.contains(null))
                    return false;
            }
        }

        return true;
    }

    /**
     * Get the primary street name plus (optionally) the alternate names for the
     * primary street name of the first routeSegment that isn't a ramp.
     */
    public static String getStreetNamePlusAlts(RouteStreet street) throws DataNotAvailableException
    {
        RouteSegment firstSegment = getFirstNonRampSegment(street);

        // Alternates come from the first non-ramp segment, while the primary name comes from the
        // street itself. Example: "Main St" with alternates "Route 9" gives "Main St/Route 9".
        String altNames = firstSegment.getAltNameString();
        // Append any alternates
        if (altNames.length() > 0)
            return street.getStreetName() + '/' + altNames;

        return street.getStreetName();
    }
}
