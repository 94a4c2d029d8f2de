package com.pb.routing.internal.engine.network.update;

/**
 * Update that specifies that all segments of a given road type should have
 * their speed updated by a percentage.
 */
public final class RoadTypeSpeedPercentageUpdate extends Update
{
	/**
	 * The percentage is stored as given; this class does no range check.
	 */
	public RoadTypeSpeedPercentageUpdate(byte roadType, int percentage)
	{
		super(Update.UPDATE_TYPE_ROADTYPE_SPEED_PERCENTAGE);
		m_roadType = roadType;
		m_percentage = percentage;
	}
	
	public byte getRoadType()
	{
		return m_roadType;
	}

	public int getPercentage()
	{
		return m_percentage;
	}

	private final byte m_roadType;
	private final int m_percentage;
}
