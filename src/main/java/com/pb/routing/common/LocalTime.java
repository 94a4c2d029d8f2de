package com.pb.routing.common;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A date and time of day as read on a clock in a time zone not yet known: the start or end time
 * of a route local to the time zone of its start or end point.
 */
public class LocalTime implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int m_year;
    private final int m_month;
    private final int m_dayOfMonth;
    private final int m_hourOfDay;
    private final int m_minute;

    /**
     * @param year the year
     * @param month the month, 1 to 12
     * @param dayOfMonth the day of the month
     * @param hourOfDay the hour, 0 to 23
     * @param minute the minute
     */
    public LocalTime(int year, int month, int dayOfMonth, int hourOfDay, int minute) {
        m_year = year;
        m_month = month;
        m_dayOfMonth = dayOfMonth;
        m_hourOfDay = hourOfDay;
        m_minute = minute;
    }

    /**
     * @param timeZone the time zone of the clock; null for GMT
     * @return this date and time in that time zone
     */
    public Calendar getCalendar(TimeZone timeZone) {
        Calendar result = Calendar.getInstance(timeZone != null ? timeZone : TimeZone.getTimeZone("GMT"));
        // Clears every field, seconds and milliseconds included, so the result holds only the
        // given date and time and nothing of the current time.
        result.clear();
        // Calendar months count from 0, so month 1 becomes 0. A lenient calendar rolls
        // out-of-range fields over, such as minute 60 into the next hour.
        result.set(m_year, m_month - 1, m_dayOfMonth, m_hourOfDay, m_minute, 0);
        return result;
    }
}
