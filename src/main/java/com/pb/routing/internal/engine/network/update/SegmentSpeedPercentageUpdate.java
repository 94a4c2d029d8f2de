package com.pb.routing.internal.engine.network.update;

/**
 * Update that specifies that a given segment should have its speed updated
 * by a percentage.
 */
public final class SegmentSpeedPercentageUpdate extends Update
{
	/**
	 * The percentage is kept as given; this class does no range check.
	 */
	public SegmentSpeedPercentageUpdate(String segmentID, int percentage)
	{
		super(Update.UPDATE_TYPE_SEGMENT_SPEED_PERCENTAGE);
		m_segmentID = segmentID;
		m_percentage = percentage;
	}

	public String getSegmentID()
	{
		return m_segmentID;
	}
	
	public int getPercentage()
	{
		return m_percentage;
	}
	
	private final String m_segmentID;
	private final int m_percentage;
}
