package com.pb.routing.internal.engine.network.update;

import com.mapinfo.midev.unit.Velocity;

/**
 * Update that specifies all segments of a given road type should have their
 * speed changed absolutely.
 */
public final class RoadTypeSpeedUpdate extends Update
{
	/**
	 * The velocity replaces the segment speed for every segment of this road type.
	 */
	public RoadTypeSpeedUpdate(byte roadType, Velocity speed)
	{
		super(Update.UPDATE_TYPE_ROADTYPE_SPEED);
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
