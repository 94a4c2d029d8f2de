package com.pb.routing.internal.engine.network.update;

import com.mapinfo.midev.unit.Velocity;

/**
 * Update that specifies all segments of a given road type should have their
 * speed updated by a fixed delta.
 */
public final class RoadTypeSpeedUpdateRelative extends Update
{
	/**
	 * The velocity is a delta added to the speed of each segment of this road type, not a
	 * replacement.
	 */
	public RoadTypeSpeedUpdateRelative(byte roadType, Velocity speed)
	{
		super(Update.UPDATE_TYPE_ROADTYPE_SPEED_RELATIVE);
		m_roadType = roadType;
		m_velocity = speed;
	}
	
	public byte getRoadType()
	{
		return m_roadType;
	}
	
	public Velocity getVelocity()
	{
		return m_velocity;
	}
	
	private final byte m_roadType;
	private final Velocity m_velocity;
}
