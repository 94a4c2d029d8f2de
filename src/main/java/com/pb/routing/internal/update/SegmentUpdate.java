package com.pb.routing.internal.update;

/**
 * An update of one segment, named by its id ({@code mapKey:offset} in hexadecimal).
 */
public abstract class SegmentUpdate extends Update {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as the caller's string in mapKey:offset form. The constructor neither parses nor checks
     * it.
     */
    private final String m_segmentID;

    /**
     * @param type the engine's update type code
     * @param segmentID the segment id
     */
    protected SegmentUpdate(byte type, String segmentID) {
        super(type);
        m_segmentID = segmentID;
    }

    /** @return the segment id */
    public String getSegmentID() {
        return m_segmentID;
    }
}
