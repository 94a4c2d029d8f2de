/*
 * Stand-in for the map library's line style, which is not served: the width, pattern and colour
 * that the MIF writers print.
 */
package com.mapinfo.midev.dp.tab.map.styles;

import java.awt.Color;

/**
 * A line style.
 */
public class Pen {

    private final int m_width;
    private final int m_pattern;
    private final Color m_color;

    /**
     * @param width the line width
     * @param pattern the line pattern number
     * @param color the line colour
     */
    public Pen(int width, int pattern, Color color) {
        m_width = width;
        m_pattern = pattern;
        m_color = color;
    }

    /** @return the line width */
    public int getWidth() {
        return m_width;
    }

    /** @return the line pattern number */
    public int getPattern() {
        return m_pattern;
    }

    /** @return the line colour */
    public Color getColor() {
        return m_color;
    }
}
