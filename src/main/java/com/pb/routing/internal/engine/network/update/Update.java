package com.pb.routing.internal.engine.network.update;

/**
 * Abstract base class for network updates.  Network updates are supplemental
 * information to a network that contain dynamic information about the 
 * network.  For instance, a network update would specify that a segment is
 * blocked and cannot be used for routing.
 */
public abstract class Update
{
	/** 
	 * Absolute speed set for a segment
	 */
	public final static byte UPDATE_TYPE_SEGMENT_SPEED = 0;

	/** 
	 * Speed of a segment changed by a delta
	 */
	public final static byte UPDATE_TYPE_SEGMENT_SPEED_RELATIVE = 1;

	/** 
	 * Speed of a segment changed by a percentage of the current speed
	 */
	public final static byte UPDATE_TYPE_SEGMENT_SPEED_PERCENTAGE = 2;
	
	/**
	 * Location-based speed updates have no comment of their own; they sit beside the segment forms
	 * as codes 3 to 5.
	 */
	public final static byte UPDATE_TYPE_LOCATION_SPEED = 3;
	
	public final static byte UPDATE_TYPE_LOCATION_SPEED_RELATIVE = 4;
	
	public final static byte UPDATE_TYPE_LOCATION_SPEED_PERCENTAGE = 5;
	
	/**
	 * Speed changes applied to all segments of a road type rather than to
	 * segments specified by identifier.
	 */
	public final static byte UPDATE_TYPE_ROADTYPE_SPEED = 6;
	/**
	 * These codes share the road-type comment above: 7 adds a delta and 8 applies a percentage.
	 */
	public final static byte UPDATE_TYPE_ROADTYPE_SPEED_RELATIVE = 7;
	public final static byte UPDATE_TYPE_ROADTYPE_SPEED_PERCENTAGE = 8;
	
	/**
	 * Change road type for a segment.
	 */
	public final static byte UPDATE_TYPE_SEGMENT_ROADTYPE = 9;
	
	/**
	 * Exclusion specified by segment id
	 */
	public final static byte EXCLUDE_TYPE_SEGMENT = 10;
	
	/**
	 * Exclusion specified by location
	 */
	public final static byte EXCLUDE_TYPE_LOCATION = 11;
	
	/**
	 * Reset a speed update set previously for a segment
	 */
	public final static byte RESET_TYPE_SEGMENT_SPEED = 12;
	
	/**
	 * Reset an exclusion set previously for a segment
	 */
	public final static byte RESET_TYPE_SEGMENT_EXCLUDE = 13;
	
	/**
	 * Reset a speed update for a location
	 */
	public final static byte RESET_TYPE_LOCATION_SPEED = 14;
	
	/**
	 * Reset an exclusion for a location
	 */
	public final static byte RESET_TYPE_LOCATION_EXCLUDE = 15;
	
	/**
	 * Reset road type speed updates
	 */
	public final static byte RESET_TYPE_ROADTYPE_SPEED = 16;
	
	/**
	 * Reset road type override for a segment
	 */
	public final static byte RESET_TYPE_SEGMENT_ROADTYPE = 17;
		
	/** 
	 * Construct update based on update type
	 */
	protected Update(byte updateType)
	{
		// The type code is fixed at construction and cannot change afterwards.
		m_updateType = updateType;
	}
	
	/**
	 * @return the update type
	 */
	public final byte getType()
	{
		return m_updateType;
	}
	
	private final byte m_updateType;
}
