package com.pb.routing.internal.engine.network.update;

import com.mapinfo.midev.unit.Velocity;

/**
 * Update that specifies that a given segment should have a new speed when 
 * routing is performed.
 */
public final class SegmentSpeedUpdate extends Update
{
	/**
	 * The velocity replaces the segment speed instead of adjusting it.
	 */
	public SegmentSpeedUpdate(String segmentID, Velocity speed)
	{
		super(Update.UPDATE_TYPE_SEGMENT_SPEED);
		m_segmentID = segmentID;
		m_velocity = speed;
	}

	public String getSegmentID()
	{
		return m_segmentID;
	}
	
	public Velocity getVelocity()
	{
		return m_velocity;
	}

	private final String m_segmentID;
	private final Velocity m_velocity;
}
