/*
 * Bit flags for arc attribute bytes: the first six values select single bits 0x01 to 0x20, and the
 * values from ROUNDABOUT_MASK onward start again at 0x01, so they form a second set.
 */
package com.pb.routing.internal.engine.io;

/**
 * Arc masks (attributes).
 */
public interface ArcMask {
    public static final int START_LEVEL_0_MASK = 0x01;
    
    public static final int END_LEVEL_0_MASK = 0x02;
    
    public static final int LENGTH_AS_BYTE_MASK = 0x04;
    
    public static final int TRAVEL_DIRECTION_IS_1_MASK = 0x08;
    
    public static final int END_AS_OFFSET_MASK = 0x10;
    
    public static final int NO_SHAPE_POINTS_MASK = 0x20;
    
    /**
     * These reuse the same bits as the first group, so they must be tested against a different
     * mask byte than the first group.
     */
    public static final int ROUNDABOUT_MASK = 0x01;
    
    public static final int TOLL_MASK = 0x02;
    
    public static final int ONE_STREET_NAME_MASK = 0x04;
    
    public static final int COMMON_TZ_MASK = 0x08;
    
    public static final int ROUNDABOUT_EXIT_MASK = 0x10;
}
