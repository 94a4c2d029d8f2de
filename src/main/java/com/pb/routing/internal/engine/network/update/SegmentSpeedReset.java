package com.pb.routing.internal.engine.network.update;

/**
 * Update specifying that segment should NO LONGER have its speed changed by
 * prior changes.
 */
public final class SegmentSpeedReset extends Update
{
	/**
	 * Undoes speed changes for this segment only, not exclusions or road types.
	 */
	public SegmentSpeedReset(String segmentID)
	{
		super(Update.RESET_TYPE_SEGMENT_SPEED);
		m_segmentID = segmentID;
	}
	
	public String getSegmentID()
	{
		return m_segmentID;
	}
	
	private final String m_segmentID;
}
