/*
 * Stand-in for the map library's font symbol style, which is not served: the character, size,
 * style flags and colours that the MIF writers print.
 */
package com.mapinfo.midev.dp.tab.map.styles;

import java.awt.Color;

/**
 * A symbol drawn with a font character.
 */
public class FontPen {

    /** Style flag: bold. */
    public static final int BOLD = 1;
    /** Style flag: drop shadow. */
    public static final int DROP_SHADOW = 32;

    private final char m_char;
    private final int m_pointSize;
    private final int m_style;
    private final Color m_foregroundColor;

    /**
     * @param c the symbol character
     * @param pointSize its size in points
     * @param style the style flags, {@link #BOLD} and {@link #DROP_SHADOW}
     * @param rotation the rotation in degrees (not drawn)
     * @param foregroundColor the symbol colour
     * @param backgroundColor the background colour (not drawn)
     */
    public FontPen(char c, int pointSize, int style, int rotation, Color foregroundColor, Color backgroundColor) {
        m_char = c;
        m_pointSize = pointSize;
        m_style = style;
        m_foregroundColor = foregroundColor;
    }

    /** @return the symbol character */
    public char getChar() {
        return m_char;
    }

    /** @return the size in points */
    public int getPointSize() {
        return m_pointSize;
    }

    /** @return whether the symbol is bold */
    public boolean isBold() {
        return (m_style & BOLD) != 0;
    }

    /** @return whether the symbol has a drop shadow */
    public boolean hasDropShadow() {
        return (m_style & DROP_SHADOW) != 0;
    }

    /** @return the symbol colour */
    public Color getForegroundColor() {
        return m_foregroundColor;
    }
}
