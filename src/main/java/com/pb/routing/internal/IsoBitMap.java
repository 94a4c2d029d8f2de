package com.pb.routing.internal;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.BitSet;

/**
 * Creates a bitmap using the x and y coordinates for a pixelated area.  The
 * method getArea returns an Area of rectangular pieces for the filled pixels.
 */

final class IsoBitMap {
    
    private BitSet[] m_rows;

    protected static final int MAX_SIZE = 1000;

    /**
     * Bitmap that represents space as 2D pixels
     *
     * @param width  width of the map in pixels
     * @param height height of the map in pixels
     */
    public IsoBitMap(int width, int height) {
        // The outer array is indexed by width but is later used as rows by y, so width is really
        // the row count.
        if (width < 0 || width > MAX_SIZE || height < 0 || height > MAX_SIZE)
            throw new IllegalArgumentException();
        
        m_rows = new BitSet[width];

        for (int n=0; n<width; n++) {
            m_rows[n] = new BitSet(height);
        }
    }

    /**
     * Draws a fully filled circle on the bitmap with the given radius from the
     * xCenter and yCenter.  The center of the circle is xCenter and yCenter.
     * 
     * <p>This is an implementation of Bresenham's algorithm.
     *
     * @param xCenter x pixel value of the center of the circle
     * @param yCenter y pixel value of the center of the circle
     * @param radius radius of the circle
     */
    
    public void drawFilledCircle(int xCenter, int yCenter, int radius) {
        // The checks keep every row and column the circle touches inside the bitmap; x is limited
        // only by MAX_SIZE because BitSets grow as needed.
        if (radius < 0 ||
            xCenter - radius < 0 ||
            xCenter + radius >= MAX_SIZE ||
            yCenter - radius < 0 ||
            yCenter + radius >= m_rows.length) {
                throw new IllegalArgumentException();
        }
        int x = radius;
        int y = 0;
        int xChange = 1 - 2 * radius;
        int yChange = 1;
        int radiusError = 0;

        // Bresenham midpoint walk over one octant; each step fills four horizontal spans, which by
        // symmetry cover the whole disc. E.g. radius 1 fills the centre row from x-1 to x+1 and
        // the rows above and below at x only.
        while (x >= y) {
            drawSymmetricalLines(xCenter, yCenter, x, y);

            y++;

            radiusError += yChange;
            yChange += 2;

            if (2 * radiusError + xChange > 0) {
                x--;

                radiusError += xChange;
                xChange += 2;
            }
        }
    }

    private void drawSymmetricalLines(int xCenter, int yCenter, int x, int y) {
        BitSet yCenterMinusYatXLine = m_rows[yCenter - y];
        BitSet yCenterPlusYatXLine = m_rows[yCenter + y];

        BitSet yCenterMinusXatXLine = m_rows[yCenter - x];
        BitSet yCenterPlusXatXLine = m_rows[yCenter + x];

        int xCenterMinusX = xCenter - x;
        int xCenterPlusX = xCenter + x;
        int xCenterMinusY = xCenter - y;
        int xCenterPlusY = xCenter + y;
        
        // BitSet.set takes an exclusive end index, hence +1.
        yCenterMinusYatXLine.set(xCenterMinusX, xCenterPlusX + 1);
        yCenterPlusYatXLine.set(xCenterMinusX, xCenterPlusX + 1);

        yCenterMinusXatXLine.set(xCenterMinusY, xCenterPlusY + 1);
        yCenterPlusXatXLine.set(xCenterMinusY, xCenterPlusY + 1);
    }

    /**
     * Gets an Area that covers all of the filled in pixels of the bitmap,
     * built from one rectangle per horizontal run of filled pixels.
     *
     * @return Area of the bitmap where each filled in pixel is a 1x1
     * square
     */
    
    public Area getArea() {
        
        final GeneralPath path = new GeneralPath();
        
        for (int y=0; y<m_rows.length; y++) {
            
            final BitSet row = m_rows[y];
            // length() is one past the highest set bit, so an empty row skips the loop and
            // nextSetBit never returns -1 inside it.
            final int rowLength = row.length();
            
            int x = 0;
            while (x < rowLength) {
                int startBit = row.nextSetBit(x);
                x = row.nextClearBit(startBit);
                // nextClearBit never returns a negative value, so this branch does not run; runs
                // stop at rowLength.
                if (x < 0) {
                    x = rowLength; // --  force end of line.
                }
                addLine(path, startBit, x - 1, y);
            }
        }
        return new Area(path);
    }

    /**
     * Pixel centres lie on integer coordinates, so each run is padded by half a pixel; a run from
     * 3 to 5 on row 2 spans x 2.5 to 5.5 and y 1.5 to 2.5.
     */
    private void addLine(GeneralPath path, float xStart, float xEnd, float y) {
            
        final float PADDING = 0.5f;
        xStart -= PADDING;
        xEnd += PADDING;

        float yStart = y - PADDING;
        float yEnd = y + PADDING;

        path.moveTo(xStart, yStart);
        path.lineTo(xEnd, yStart);
        path.lineTo(xEnd, yEnd);
        path.lineTo(xStart, yEnd);
        path.lineTo(xStart, yStart);
    }

}
