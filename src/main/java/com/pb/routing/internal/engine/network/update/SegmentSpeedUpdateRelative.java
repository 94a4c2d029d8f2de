package com.pb.routing.internal.engine.network.update;

import com.mapinfo.midev.unit.Velocity;

/**
 * Update that specifies that a given segment should have its speed updated
 * by a fixed delta.
 */
public final class SegmentSpeedUpdateRelative extends Update
{
	/**
	 * The velocity is a delta added to the current segment speed.
	 */
	public SegmentSpeedUpdateRelative(String segmentID, Velocity speed)
	{
		super(Update.UPDATE_TYPE_SEGMENT_SPEED_RELATIVE);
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
