package com.pb.routing.internal.engine.network.update;

/**
 * Update that specifies that a given segment should have a new road type
 * when routing is performed.
 */
public final class SegmentRoadTypeUpdate extends Update
{
	/**
	 * The new road type is used for routing instead of the segment's stored type.
	 */
	public SegmentRoadTypeUpdate(String segmentID, byte roadType)
	{
		super(Update.UPDATE_TYPE_SEGMENT_ROADTYPE);
		m_segmentID = segmentID;
		m_roadType = roadType;
	}

	public String getSegmentID()
	{
		return m_segmentID;
	}
	
	public byte getRoadType()
	{
		return m_roadType;
	}
	
	private final String m_segmentID;
	private final byte m_roadType;
}
