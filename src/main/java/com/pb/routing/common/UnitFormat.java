package com.pb.routing.common;

import com.mapinfo.midev.unit.Length;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats distances and times for the user: the value with at most one decimal, in the
 * number format of a locale, then the unit.
 */
public final class UnitFormat {

    private final NumberFormat m_numberFormat;

    private UnitFormat(Locale locale) {
        // getInstance returns a new format each time. NumberFormat keeps state and is not
        // synchronized.
        m_numberFormat = NumberFormat.getInstance(locale);
        // Rounds half-even by default and shows no trailing zeros: 1.25 gives 1.2, 1.26 gives 1.3
        // and 2.0 gives 2.
        m_numberFormat.setMaximumFractionDigits(1);
    }

    /**
     * @param locale the locale
     * @return a format for that locale
     */
    public static UnitFormat getInstance(Locale locale) {
        return new UnitFormat(locale);
    }

    /**
     * @param length a distance
     * @return the distance as text, such as {@code 1.2 km}
     */
    public String format(Length length) {
        return m_numberFormat.format(length.getValue()) + " " + length.getUnit();
    }

    /**
     * @param time a time
     * @return the time as text, such as {@code 3.5 min}
     */
    public String format(Time time) {
        // Formats the value in the time's own unit, with no conversion.
        return m_numberFormat.format(time.getValue()) + " " + time.getUnit();
    }
}
