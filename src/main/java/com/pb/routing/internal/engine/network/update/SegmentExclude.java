package com.pb.routing.internal.engine.network.update;

/**
 * Update specifying that segment should be excluded from any routing.
 */
public final class SegmentExclude extends Update
{
	/**
	 * The segment is named by its string identifier.
	 */
	public SegmentExclude(String segmentID)
	{
		super(Update.EXCLUDE_TYPE_SEGMENT);
		m_segmentID = segmentID;
	}
	
	public String getSegmentID()
	{
		return m_segmentID;
	}

	private final String m_segmentID;
}
