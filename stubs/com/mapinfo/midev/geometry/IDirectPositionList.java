/*
 * Stand-in for the geometry library's position list, which is not served.
 */
package com.mapinfo.midev.geometry;

/**
 * An ordered list of positions.
 */
public interface IDirectPositionList {

    /** @return the number of positions */
    int size();

    /**
     * @param position a position, added at the end
     */
    void add(DirectPosition position);

    /**
     * @param index the index of a position
     * @param dest the position to fill, or null for a new one
     * @return the position at that index
     */
    DirectPosition getDirectPosition(int index, DirectPosition dest);
}
