package com.pb.routing.internal.engine.io;

import com.pb.routing.internal.engine.util.ArcTimeZone;
import com.pb.routing.internal.engine.util.IntObjMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * This class imports timezone data from a comma separated text resource. If the
 * resource file is not found (e.g. in <code>getResourceAsStream()</code>), this
 * class will silently fail, and won't throw an exception.
 * @see TimeZone
 * @see SimpleTimeZone
 */
public final class TimeZoneReader {
    /**
     * Where the timezone data comes from.
     */
    public static final String TIMEZONE_FILE_NAME = "com/mapinfo/routing/rjs.tz";
    private static final String TIMEZONE_BUNDLE_BASE = "com.pb.routing.TimeZoneNames";
    private static final int TOKEN_COUNT = 7;
    private static final String DELIMITER = ",";
    private static final String DATE_FORMAT = "yyyyMMdd HHmm";
    private InputStream m_is;

    /**
     * Creates a new TimeZoneReader
     */
    public TimeZoneReader() {
        this(TIMEZONE_FILE_NAME);
    }

    /**
     * Creates a new TimeZoneReader
     *
     * @param fileName name of the file to read from
     */
    public TimeZoneReader(String fileName) {
        // getResourceAsStream returns null when the resource is missing; read() then returns an
        // empty map instead of failing.
        m_is = getClass().getResourceAsStream('/' + fileName);
    }

    /**
     * Reads the data from the timezone file. Note that value in the first line
     * of the file is ignored.
     *
     * @return the map of timezones: Key: the index number of the
     *         timezone, Value: TimeZone, the timezone for the key
     * @see ArcTimeZone
     * @exception IOException if the timezone file has an invalid format
     * @exception ParseException if parsing the date / time failed
     */
    public IntObjMap read() throws IOException, ParseException {
        IntObjMap timeZones = new IntObjMap();
        // A missing resource gives an empty map, as described in the class comment.
        if (m_is == null) return timeZones;

        BufferedReader input = new BufferedReader(new InputStreamReader(m_is));
        String[] tokens;
        try {
            String line = input.readLine(); // skip 1st line
            line = input.readLine();
            while (line != null) {
                // Each line is read as exactly seven fields: index, GMT offset, DST offset, DST
                // start date, start time, end date, end time. Missing trailing fields come back as
                // empty strings from the tokenizer.
                tokens = new String[TOKEN_COUNT];
                TimeZoneStringTokenizer st = new TimeZoneStringTokenizer(line,
                        DELIMITER);
                for (int n = 0; n < TOKEN_COUNT; n++) {
                    tokens[n] = st.nextToken();
                }

                addTimeZone(timeZones, tokens);
                line = input.readLine();
            }
        } finally {
            input.close();
        }
        return timeZones;
    }

    /**
     * Adds a TimeZone to the timezone map.
     */
    private void addTimeZone(IntObjMap timeZones, String[] tokens)
      throws IOException, ParseException {
        try {
            int index = Integer.parseInt(tokens[0]);
            float gmtOffset = Float.parseFloat(tokens[1]);
            // The file stores the absolute offset during DST, and this turns it into the shift
            // relative to standard time. For example, 2 minus 1 gives 1.0.
            float dstOffset = Float.parseFloat(tokens[2]) - gmtOffset;
            String date = tokens[3];
            TimeZone timeZone;
            // no DST start date or no DST offset: timezone without daylight saving
            if (date.equals("") || dstOffset == 0.0f)
                timeZone = ArcTimeZone.getTimeZone(gmtOffset, index);
            else {
                String time = findTime(tokens[4]);
                Calendar startDst = parseDate(date + " " + time);
                date = tokens[5];
                time = findTime(tokens[6]);
                Calendar endDst = parseDate(date + " " + time);
                timeZone = ArcTimeZone.getTimeZone(gmtOffset, startDst, endDst, dstOffset, index);
            }
            // A duplicate index replaces the earlier entry, so the last line in the file wins.
            timeZones.put(index, timeZone);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException();
        }
    }

    /**
     * Converts a time i.e. 322 to a format 0322 so it can be parsed properly.
     */
    private String findTime(String token) {
        String result;
        // Pads HHmm times written without leading zeros, e.g. "5" becomes "0005" and "30" becomes
        // "0030".
        if (token.length() == 3) {
            result = "0" + token;
        } else if (token.length() == 2) {
            result = "00" + token;
        } else if (token.length() == 1) {
            result = "000" + token;
        } else {
            result = token;
        }
        return result;
    }


    /**
     * Given a <code>String</code> representing a date formatted as
     * "yyyyMMdd HHmm", this method will translate it in to a
     * <code>Calendar</code> Object.
     *
     * @param dateTime a <code>String</code> value
     * @return a <code>Calendar</code> value
     * @exception ParseException if an error occurs
     */
    private Calendar parseDate(String dateTime) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        // Dates are interpreted in UTC so that the host's default zone does not shift the DST
        // boundaries.
        TimeZone utc = new SimpleTimeZone(0, "GMT:00");
        df.setTimeZone(utc);
        calendar.setTimeZone(utc);
        Date date = df.parse(dateTime.trim());
        calendar.setTime(date);
        return calendar;
    }

    /**
     * TimeZoneStringTokenizer - a simple tokenizer that returns empty strings for
     * consecutive delimiters.
     */
    class TimeZoneStringTokenizer {
        private String m_line, m_delimiter;

        protected TimeZoneStringTokenizer(String line, String delimiter) {
            m_line = line;
            m_delimiter = delimiter;
        }

        protected boolean hasMoreTokens() {
            return m_line.length() > 0;
        }

        /**
         * Unlike java.util.StringTokenizer, empty fields are kept. For example, "a,,b" yields "a",
         * "", "b". After the line is exhausted, every further call returns "".
         */
        protected String nextToken() {
            int index = m_line.indexOf(m_delimiter);
            if (index == -1) {
                String token = m_line.substring(0, m_line.length());
                m_line = "";
                return token;
            }
            else if (index == 0) {
                m_line = m_line.substring(1);
                return "";
            }
            else {
                String token = m_line.substring(0, index);
                m_line = m_line.substring(index + 1);
                return token;
            }
        }
    }


    public static String getDisplayName(String key, Locale locale) {
        ResourceBundle nameBundle = ResourceBundle.getBundle(
                TIMEZONE_BUNDLE_BASE, locale);
        return nameBundle.getString(key);
    }
}
