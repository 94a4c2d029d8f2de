/*
 * Rasterizes buffered polylines into a fixed square bitmap and returns the painted region as a
 * geometric area. The constructor fixes a bounding box and builds one uniform scale that maps the
 * box into the bitmap, leaving a pixel border. drawIsoLine converts a polyline and its radii to
 * pixels and walks every segment with a Bresenham stepper. At each visited pixel it stamps a
 * filled circle whose radius shrinks evenly from the start radius toward the end radius. getArea
 * maps the accumulated pixels back into the box's coordinates, so it can follow any number of
 * drawIsoLine calls.
 */
package com.pb.routing.internal;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;

final class IsoGraphic {
    /**
     * The bitmap is this many pixels on each side, and setupTransforms derives the usable pixel
     * range from it.
     */
    protected static final int IMAGE_SIZE = 400; //assumed square
    // own coordinate system
    private IsoBitMap m_bitMap;
    private AffineTransform m_fromOriginalCoord;
    private AffineTransform m_toOriginalCoord;
    /**
     * Bounds in caller coordinates; drawIsoLine rejects any vertex whose start-radius circle
     * leaves them.
     */
    private final double m_minX;
    private final double m_minY;
    private final double m_maxX;
    private final double m_maxY;
    /**
     * The current circle radius in pixels and its per-point decrement are reset by
     * drawConvertedIsoLine for each polyline and consumed by drawPoint.
     */
    private double m_radius;
    private double m_dec;

    public IsoGraphic(double minX, double minY, double maxX, double maxY) {
        m_bitMap = new IsoBitMap(IMAGE_SIZE, IMAGE_SIZE);
        m_minX = minX;
        m_minY = minY;
        m_maxX = maxX;
        m_maxY = maxY;
        setupTransforms();
    }

    private void setupTransforms() {
        // keep a border around the drawn area inside the bitmap
        double bitmapMin = 1;
        // The usable pixel range is 1 to 398, leaving free pixels on both sides of the drawing.
        double bitmapMax = IMAGE_SIZE - 2;
        double diff = Math.max(m_maxX - m_minX, m_maxY - m_minY);
        // force same scaling for both longitudes and latitudes
        double scaleFactor;
        // A zero-size box gets scale 1 to avoid dividing by zero. Otherwise the longer side spans
        // 397 pixels: a 1000 by 400 box gives 0.397 pixels per unit on both axes, so the shorter
        // side fills only about 159 pixels.
        if (diff == 0) {
            scaleFactor = 1;
        }
        else {
            scaleFactor = (bitmapMax - bitmapMin) / diff;
        }
        // The steps apply to points in reverse order: shift the box's minimum corner to the
        // origin, scale, then offset to pixel (1,1).
        m_fromOriginalCoord = new AffineTransform();
        m_fromOriginalCoord.translate(bitmapMin, bitmapMin);
        m_fromOriginalCoord.scale(scaleFactor, scaleFactor);
        m_fromOriginalCoord.translate(-m_minX, -m_minY);
        try {
            // getArea uses the inverse. A non-invertible mapping, such as a zero scale, is
            // reported as IllegalArgumentException.
            m_toOriginalCoord = m_fromOriginalCoord.createInverse();
        }
        catch (NoninvertibleTransformException e) {
            throw new IllegalArgumentException();
        }
    }

    public Area getArea() {
        // The bitmap area is in pixel space, so it is mapped back to the bounds' coordinate system
        // before it is returned.
        Area area = m_bitMap.getArea();
        area.transform(m_toOriginalCoord);
        return area;
    }

    /**
     * coords holds interleaved x,y pairs and is overwritten in place with pixel coordinates.
     */
    public void drawIsoLine(double[] coords, double begRadius, double endRadius) {
        // A non-positive start radius means there is nothing to draw.
        if (begRadius <= 0) {
            return;
        }
        if (begRadius < endRadius) {
            throw new IllegalArgumentException();
        }
        // Every vertex, widened by its start radius, must lie inside the constructor's bounds.
        for (int i = 0; i < coords.length; i += 2) {
            if (coords[i] - begRadius < m_minX ||
                coords[i + 1] - begRadius < m_minY ||
                coords[i] + begRadius > m_maxX ||
                coords[i + 1] + begRadius > m_maxY) {
                throw new IllegalArgumentException();
            }
        }
        m_fromOriginalCoord.transform(coords, 0, coords, 0, coords.length / 2);
        int[] convertedCoords = new int[coords.length];
        for (int i = 0; i < convertedCoords.length; i++) {
            convertedCoords[i] = (int) Math.round(coords[i]);
        }
        //ceil raises a radius between 0 and 1 to 1
        double convertedBegRadiusDbl = begRadius * m_fromOriginalCoord.getScaleX();
        int convertedBegRadius = 
            (convertedBegRadiusDbl < 1) ?
                (int) Math.ceil(convertedBegRadiusDbl) :
                (int) Math.round(convertedBegRadiusDbl);
        double convertedEndRadiusDbl = endRadius * m_fromOriginalCoord.getScaleX();
        int convertedEndRadius = 
            (convertedEndRadiusDbl < 1) ?
                (int) Math.ceil(convertedEndRadiusDbl) :
                (int) Math.round(convertedEndRadiusDbl);
        drawConvertedIsoLine(convertedCoords, convertedBegRadius, convertedEndRadius);
    }

    //draws bresenham lines between the vertices and decreases the circle
    //radius by an even step with each bresenham coordinate
    private void drawConvertedIsoLine(int[] pxs, int begRadius, int endRadius) {
        // This bound visits each consecutive pair of vertices. A single vertex (length 2) gives
        // -1, so no segment runs and only the initial point is stamped.
        int numSegmentsTimesTwo = pxs.length - 3;
        //the initial point counts as one drawn point
        int numDrawPts = 1;
        for (int i = 0; i < numSegmentsTimesTwo; i += 2) {
            int x1 = pxs[i];
            int y1 = pxs[i + 1];
            int x2 = pxs[i + 2];
            int y2 = pxs[i + 3];
            // Each segment emits max(|dx|,|dy|) points and excludes its own start, so this sum
            // plus the initial point equals the number of drawPoint calls.
            numDrawPts += Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        }
        m_radius = begRadius;
        // The decrement is even across all drawn points: start 10 and end 4 over 6 points gives 1,
        // so the radii are 10, 9, 8, 7, 6 and 5.
        m_dec = (begRadius - endRadius) / (double) numDrawPts;
        //draw initial point, this takes care of drawing initial point in
        //segment (does not coincide with end of previous segment), it also
        //takes care of drawing line point of degenerate segment
        drawPoint(pxs[0], pxs[1]);
        for (int i = 0; i < numSegmentsTimesTwo; i += 2) {
            runBresenhamLine(pxs[i], pxs[i + 1], pxs[i + 2], pxs[i + 3]);
        }
    }

    private void runBresenhamLine(int x1, int y1, int x2, int y2) {
        int x;
        int y;
        int deltaX;
        int deltaY;
        int xInc1;
        int xInc2;
        int yInc1;
        int yInc2;
        int den;
        int num;
        int numAdd;
        int numPixels;
        deltaX = Math.abs(x2-x1);
        deltaY = Math.abs(y2-y1);
        x = x1;
        y = y1;
        if (x2 >= x1) {
            xInc1 = 1;
            xInc2 = 1;
        }
        else {
            xInc1 = -1;
            xInc2 = -1;
        }
        if (y2 >= y1) {
            yInc1 = 1;
            yInc2 = 1;
        }
        else {
            yInc1 = -1;
            yInc2 = -1;
        }
        // The axis with the larger delta advances every step through xInc2/yInc2. The other axis
        // moves through xInc1/yInc1 only when the error num reaches den. For (0,0) to (5,2), num
        // starts at 2 and the points drawn are (1,0), (2,1), (3,1), (4,2) and (5,2). The walk ends
        // on the end vertex and skips the start, which was already drawn.
        if (deltaX >= deltaY) {
            xInc1 = 0;
            yInc2 = 0;
            den = deltaX;
            num = deltaX / 2;
            numAdd = deltaY;
            numPixels = deltaX; // y is the minor change
        }
        else {
            xInc2 = 0;
            yInc1 = 0;
            den = deltaY;
            num = deltaY / 2;
            numAdd = deltaX;
            numPixels = deltaY; // x is the minor change
        }
        for (int curpixel = 0; curpixel < numPixels; curpixel++) {
            num += numAdd;
            if (num >= den) {
                num -= den;
                x += xInc1;
                y += yInc1;
            }
            x += xInc2;
            y += yInc2;
            drawPoint(x, y);
        }
    }

    //does not know if it is unique drawPoint, just draws
    private void drawPoint(int x, int y) {
        // The radius is truncated to whole pixels. Once it is zero or below, the method returns
        // without a decrement, so every later point of the same line is skipped.
        if ((int) m_radius <= 0) {
            return;
        }
        m_bitMap.drawFilledCircle(x, y, (int) m_radius);
        m_radius -= m_dec;
    }
}
