/*
 * Stand-in for the geometry library's array of positions, which is not served.
 */
package com.mapinfo.midev.geometry.impl;

import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.IDirectPositionList;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered, growable list of positions.
 */
public class DirectPositionArray implements IDirectPositionList, java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private final List<DirectPosition> m_positions;

    /** An empty list. */
    public DirectPositionArray() {
        this(0);
    }

    /**
     * @param capacity the number of positions expected
     */
    public DirectPositionArray(int capacity) {
        m_positions = new ArrayList<>(capacity);
    }

    @Override
    public int size() {
        return m_positions.size();
    }

    @Override
    public void add(DirectPosition position) {
        m_positions.add(position);
    }

    @Override
    public DirectPosition getDirectPosition(int index, DirectPosition dest) {
        DirectPosition p = m_positions.get(index);
        if (dest == null) {
            return new DirectPosition(p.getX(), p.getY(), p.getZ(), p.getM());
        }
        dest.setLocation(p);
        return dest;
    }
}
