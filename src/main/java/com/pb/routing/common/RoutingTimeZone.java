package com.pb.routing.common;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The time zone of a point of a route, with its name for the user and the key of the data set's
 * time zone it stands for.
 */
public final class RoutingTimeZone extends SimpleTimeZone {

    private static final long serialVersionUID = 1L;

    private String m_displayName;
    private String m_key;

    private RoutingTimeZone(int rawOffset, String id) {
        super(rawOffset, id);
    }

    /**
     * Only the month, day of month and time of day of the start and end dates are used. Their year
     * is ignored, so the same dates apply every year.
     */
    private RoutingTimeZone(int rawOffset, String id, Calendar startDst, Calendar endDst, int dstSavings) {
        // A day-of-week of 0 makes each rule an exact day of the month. The time is in
        // milliseconds, and seconds are dropped: 2:30 gives 2 * 3600000 + 30 * 60000 = 9000000.
        super(rawOffset, id, startDst.get(Calendar.MONTH), startDst.get(Calendar.DAY_OF_MONTH), 0,
                startDst.get(Calendar.HOUR_OF_DAY) * 3600000 + startDst.get(Calendar.MINUTE) * 60000,
                endDst.get(Calendar.MONTH), endDst.get(Calendar.DAY_OF_MONTH), 0,
                endDst.get(Calendar.HOUR_OF_DAY) * 3600000 + endDst.get(Calendar.MINUTE) * 60000, dstSavings);
    }

    /**
     * A time zone with daylight saving time from the day and time of {@code startDst} to those of
     * {@code endDst}.
     *
     * @param rawOffset the offset from GMT in milliseconds
     * @param id the id
     * @param startDst the start of daylight saving time
     * @param endDst the end of daylight saving time
     * @param dstSavings the daylight saving in milliseconds
     * @param displayName the name for the user
     * @param key the key of the data set's time zone
     * @return the time zone
     */
    public static TimeZone getTimeZone(int rawOffset, String id, Calendar startDst, Calendar endDst, int dstSavings,
            String displayName, String key) {
        RoutingTimeZone result = new RoutingTimeZone(rawOffset, id, startDst, endDst, dstSavings);
        // The name and key are set after construction because neither superclass constructor takes
        // them.
        result.m_displayName = displayName;
        result.m_key = key;
        return result;
    }

    /**
     * A time zone without daylight saving time.
     *
     * @param rawOffset the offset from GMT in milliseconds
     * @param id the id
     * @param displayName the name for the user
     * @param key the key of the data set's time zone
     * @return the time zone
     */
    public static TimeZone getTimeZone(int rawOffset, String id, String displayName, String key) {
        RoutingTimeZone result = new RoutingTimeZone(rawOffset, id);
        result.m_displayName = displayName;
        result.m_key = key;
        return result;
    }

    /** @return the key of the data set's time zone */
    public String getKey() {
        return m_key;
    }

    /**
     * Returns the given name for every style, locale and daylight flag. It returns null if the
     * name given was null.
     */
    @Override
    public String getDisplayName(boolean daylight, int style, Locale locale) {
        return m_displayName;
    }
}
