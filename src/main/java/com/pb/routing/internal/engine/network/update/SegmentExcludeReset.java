package com.pb.routing.internal.engine.network.update;

/**
 * Update specifying that segment should NO LONGER be explicitly excluded from
 * routing.
 */
public final class SegmentExcludeReset extends Update
{
	/**
	 * Undoes an explicit exclusion only, not speed or type changes.
	 */
	public SegmentExcludeReset(String segmentID)
	{
		super(Update.RESET_TYPE_SEGMENT_EXCLUDE);
		m_segmentID = segmentID;
	}
	
	public String getSegmentID()
	{
		return m_segmentID;
	}

	private final String m_segmentID;
}
