package com.pb.routing.internal.engine.network.update;

/**
 * Update that specifies that a segment should have the same road type that is
 * in the original segment when routing.
 */
public final class SegmentRoadTypeReset extends Update
{
	/**
	 * Undoes an earlier SegmentRoadTypeUpdate for this segment.
	 */
	public SegmentRoadTypeReset(String segmentID)
	{
		super(Update.RESET_TYPE_SEGMENT_ROADTYPE);
		m_segmentID = segmentID;
	}
	
	public String getSegmentID()
	{
		return m_segmentID;
	}

	private final String m_segmentID;
}
