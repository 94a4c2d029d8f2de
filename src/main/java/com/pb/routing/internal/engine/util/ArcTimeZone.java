package com.pb.routing.internal.engine.util;

import com.pb.routing.internal.engine.io.TimeZoneReader;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * SimpleTimeZone built from a fractional GMT offset plus a lookup key. The key, not the ID, drives
 * the display name, and the DST calendars are kept so callers can read back the exact rule dates.
 */
public final class ArcTimeZone extends SimpleTimeZone 
{
    private static final int ONE_MINUTE = 60000;
    private static final int ONE_HOUR = 3600000;
    private String m_key = null;
    private Calendar m_startDst = null;
    private Calendar m_endDst = null;

    private ArcTimeZone(int rawOffset, String ID)
    {
        super(rawOffset, ID);
    }

    private ArcTimeZone(int rawOffset, String ID, int startMonth, int startDay,
            int startDayOfWeek, int startTime, int endMonth, int endDay,
            int endDayOfWeek, int endTime, int dstSavings)
    {
        super(rawOffset, ID, startMonth, startDay, startDayOfWeek, startTime, endMonth, endDay,endDayOfWeek, endTime, dstSavings);
    }

    /**
     * Returns a TimeZone based on the offset from GMT.
     * 
     * @param gmtOffset 
     *              Rules for the time zone: offset from GMT as a float, for example, -8.0 for Pacific Time (PST).
     * @param key 
     *              Value used to "lookup" this time zone.
     * @return A TimeZone based on the offset from GMT.     
     */
    public static TimeZone getTimeZone(float gmtOffset,  int key)
    {
        // Fractional hours become milliseconds and the cast truncates toward zero. For example,
        // 5.5 gives 19800000 ms and -8.0 gives -28800000 ms.
        int rawOffset = (int) (gmtOffset * ONE_HOUR);

        int hour = rawOffset / ONE_HOUR;
        // The minute part keeps the offset's sign and is not zero-padded. For example, 5.5 gives
        // the ID "GMT5:30", -3.5 gives "GMT-3:-30" and -8.0 gives "GMT-8:0".
        int minute = (rawOffset - (hour * ONE_HOUR)) / ONE_MINUTE;
        String id = "GMT" + hour + ":" + minute;
        ArcTimeZone timeZone = new ArcTimeZone(rawOffset, id);
        timeZone.setKey(key);
        return timeZone;
    }

    /**
     * Returns a TimeZone based on the offset from GMT and DST. The DST rules start and end
     * on the exact month, day of month and time of day of the given calendars.
     * 
     * @param gmtOffset
     *              Rules for the time zone: offset from GMT as a float, for example, -8.0 for Pacific Time (PST).
     * @param startDst  
     *              Start of daylight savings time
     * @param endDst  
     *              End of daylight savings time
     * @param dstOffset
     *              The amount of daylight savings offset from standard time 
     *              (e.g. 1.0f for one hour)
     * @param key 
     *              Value used to "lookup" this time zone
     * @return      A TimeZone based on the offset from GMT and DST.
     */
    public static TimeZone getTimeZone(float gmtOffset, Calendar startDst, Calendar endDst, float dstOffset, 
            int key)
    {
        int rawOffset = (int) (gmtOffset * ONE_HOUR);
        int dstSavings = (int) (dstOffset * ONE_HOUR);

        int hour = rawOffset / ONE_HOUR;
        int minute = (rawOffset - (hour * ONE_HOUR)) / ONE_MINUTE;
        String id = "GMT" + hour + ":" + minute;
        // Time of day within the start date in milliseconds; seconds are ignored. For example,
        // 02:30 gives 9000000.
        int startTime = (startDst.get(Calendar.HOUR_OF_DAY) * ONE_HOUR) + (startDst.get(Calendar.MINUTE) * ONE_MINUTE);
        int endTime = (endDst.get(Calendar.HOUR_OF_DAY) * ONE_HOUR) + (endDst.get(Calendar.MINUTE) * ONE_MINUTE);
        // A day-of-week of 0 makes SimpleTimeZone treat the day as an exact day of month.
        // Calendar.MONTH is already zero-based, as SimpleTimeZone expects.
        ArcTimeZone timeZone = new ArcTimeZone(rawOffset, id, startDst.get(Calendar.MONTH), startDst.get(Calendar.DAY_OF_MONTH),
                                                0, startTime,
                                                endDst.get(Calendar.MONTH), endDst.get(Calendar.DAY_OF_MONTH),
                                                0, endTime,
                                                dstSavings);

        // The same Calendar instances are kept, not copies, so later changes by the caller show
        // through getStartDst and getEndDst.
        timeZone.setStartDst(startDst);
        timeZone.setEndDst(endDst);
        timeZone.setKey(key);
        return timeZone;
    }

    private void setStartDst(Calendar startDst)
    {
        this.m_startDst = startDst;
    }

    private void setEndDst(Calendar endDst)
    {
        this.m_endDst = endDst;
    }   

    /**
     * Returns when daylight saving time starts for this time zone.
     * 
     * @return When daylight saving time starts for this time zone 
     */  
    public Calendar getStartDst()
    {
        return this.m_startDst;
    }

    /**
     * Returns when daylight saving time ends for this time zone.
     *   
     * @return When daylight saving time ends for this time zone
     */  
    public Calendar getEndDst() 
    {
        return this.m_endDst;
    }

    private void setKey(int key)
    {
        // The int key is stored as text because getDisplayName passes it as a String.
        this.m_key = String.valueOf(key);
    }

    /**
     * Returns value used to "lookup" this time zone.
     * 
     * @return Value used to "lookup" this time zone.
     */
    public String getKey()
    {
        return this.m_key;
    }

    /**
     * Creates a copy of this ArcTimeZone. 
     */
    public Object clone()
    {
        // super.clone copies the key reference, but the DST calendars are mutable and are cloned
        // so the copy does not share them with this zone.
        ArcTimeZone other = (ArcTimeZone) super.clone();
        other.m_key = this.m_key;

        if (this.m_startDst != null)
        {
            other.m_startDst = (Calendar) this.m_startDst.clone();
        }

        if (this.m_endDst != null)
        {
            other.m_endDst = (Calendar) this.m_endDst.clone();
        }

        return other;
    }

    /**
     * Gets the name of this time zone suitable for presentation to the user in the specified locale.
     * 
     * @param daylight  If true, return the daylight-savings name.
     * @param style  Either SHORT or LONG.
     * @param locale  The locale in which to supply the display name.
     * @return  The name of this time zone in the given locale's representation.
     * @throws IllegalArgumentException  If the style is invalid.
     */
    public String getDisplayName(boolean daylight, int style, Locale locale)
    {
        // If the style is neither SHORT nor LONG, throw IllegalArgumentException
        if (style != TimeZone.SHORT && style != TimeZone.LONG)
        {
            throw new IllegalArgumentException();
        }

        // The name comes from TimeZoneReader by key. The daylight flag and the exact style are
        // ignored once the style passes the check, so SHORT and LONG give the same result.
        return TimeZoneReader.getDisplayName(this.m_key, locale);
    }
}
