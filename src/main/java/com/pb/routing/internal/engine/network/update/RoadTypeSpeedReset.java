package com.pb.routing.internal.engine.network.update;

/**
 * Update that specifies that all segments of a given road type should NO
 * LONGER have their speed changed by prior road type updates.
 */
public final class RoadTypeSpeedReset extends Update
{
	/**
	 * Undoes earlier road-type speed changes for this type only.
	 */
	public RoadTypeSpeedReset(byte roadType)
	{
		super(Update.RESET_TYPE_ROADTYPE_SPEED);
		m_roadType = roadType;
	}
	
	public byte getRoadType()
	{
		return m_roadType;
	}

	private final byte m_roadType;
}
