/*
 * Stand-in for the geometry library's array of X/Y positions, which is not served.
 */
package com.mapinfo.midev.geometry.impl;

/**
 * A list of positions of which only X and Y are used.
 */
public class XYDirectPositionArray extends DirectPositionArray {

    private static final long serialVersionUID = 1L;

    /**
     * @param capacity the number of positions expected
     */
    public XYDirectPositionArray(int capacity) {
        super(capacity);
    }
}
