/*
 * Decodes a packed binary stream of road arcs one record at a time, after first reading a header
 * with the format version and a time zone table. The constructor reads the header. Each readNext
 * call then decodes one arc into the instance fields, and the getters return the values from the
 * latest call. Two flag bytes per arc and the header version decide the record layout, and some
 * fields are packed at bit level. m_position counts every byte consumed, so hasNext and position
 * can compare against the stream length; reading only moves forward, except through reset.
 */
package com.pb.routing.internal.engine.io;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * {@code MapDataReader} wraps an <code>InputStream</code> containing previously
 * exported routing data and provides methods for extracting this data.
 */
public final class MapDataReader extends MapIO implements ArcMask, Closeable {
    
    /**
     * Twice the coordinate for 180 degrees: the span added or subtracted to wrap a decoded
     * coordinate that lands past either bound back into range.
     */
    private static final long POS_360 = 2L * MAX_POS_COORD;
    
    private final BitDataInputStream m_in;
    
    /**
     * Flags from the first byte of each record, which decide how the length, direction, start and
     * end levels, end point and shape points are encoded.
     */
    private final ArcMaskUtil       m_arcMask = new ArcMaskUtil();
    /**
     * Flags from the byte after the shape points, covering toll, roundabout, street name count and
     * time zone encoding.
     */
    private final ArcMaskUtil       m_attributeMask = new ArcMaskUtil();
    
    /**
     * Byte length given at construction; hasNext reports the end once m_position equals it.
     */
    private final long m_streamLength;
    /**
     * Bytes consumed so far, header included; every read path adds what it consumes, so this stays
     * in step with the stream.
     */
    private int m_position = 0;
    /**
     * Time zone values from the header, looked up by the per-arc time zone byte.
     */
    private short[] m_timeZones = new short[0];
    
    private int m_length;
    private short   m_speed;
    private short   m_amPeakSpeed;
    private short   m_pmPeakSpeed;
    private short   m_offPeakSpeed;
    private short   m_nightSpeed;
    private byte    m_travelDir;
    private byte    m_type;

    private int     m_startLong;
    private int     m_startLat;
    private short   m_startLevel;
    
    private int     m_endLong;
    private int     m_endLat;
    private short   m_endLevel;
    
    private int[]   m_shapePoints;

    private int[]   m_streetNameIndex;
    private byte    m_oneWay;
    private boolean m_isRoundabout;
    private boolean m_isRoundaboutExit;
    private boolean m_isToll;
    private short   m_timeZoneIndex;
    
    private byte    m_startJunctionType;
    private byte    m_endJunctionType;
    
    
    /**
     * If reading the header fails, the wrapped stream is closed before the exception is rethrown,
     * so a failed construction leaves no stream open.
     */
    protected MapDataReader(InputStream in, long length) throws IOException {
        m_in = new BitDataInputStream(new BufferedInputStream(in));
        m_streamLength = length;
        try {
            readHeader();
        } catch (IOException e) {
            m_in.close();
            throw e;
        }
    }
    
    /**
     * Uses the file size as the stream length, so hasNext turns false once the whole file has been
     * read.
     */
    public MapDataReader(File file)throws FileNotFoundException, IOException  {
        this(new FileInputStream(file), file.length());
    }
    
    public int position() {
        return m_position;
    }
    
    /**
     * Moves forward by skipping bytes, and a target behind the current position throws
     * IllegalStateException. The position advances by the bytes actually skipped, so near the end
     * it can stop short of newPosition.
     */
    public void position(int newPosition) throws IOException {
        if (newPosition == m_position) {
            return;
        }
        if (newPosition > m_position) {
            m_position += m_in.skipBytes(newPosition - m_position);
        } else if (newPosition < m_position) {
            throw new IllegalStateException();
        }
    }
    
    public void close() throws IOException {
        m_in.close();
    }
    
    /**
     * Rewinds the wrapped stream and reads the header again, which leaves m_position at the first
     * byte after the header.
     */
    public void reset() throws IOException {
        m_in.reset();
        m_position = 0;
        readHeader();
    }
    
    /**
     * Returns the count actually skipped, which can be less than asked at the end of the stream,
     * and adds it to m_position.
     */
    public int skipBytes(int bytes) throws IOException {
        int result = m_in.skipBytes(bytes);
        m_position += result;
        return result;
    }
    
    /**
     * Stays true until exactly m_streamLength bytes are counted, so it relies on every read adding
     * its byte count to m_position.
     */
    public boolean hasNext() {
        return m_streamLength != m_position;
    }
    
    /**
     * Header layout is a version short, a one-byte time zone count, then one short per zone; e.g.
     * two zones take 2 + 1 + 4 = 7 bytes.
     */
    private void readHeader() throws IOException {
        m_position += readVersion(m_in);
        m_timeZones = new short[m_in.readByte()];
        m_position++;
        for (int n = 0; n < m_timeZones.length; n++) {
            m_timeZones[n] = m_in.readShort();
            m_position += Short.SIZE >> 3;
        }
    }
    
    /**
     * Reads one arc record, adds its size in bytes to m_position and returns that size. With
     * readShapePoints false the points are skipped and getShapePoints returns null. With
     * readAttribution false the roundabout flags, street names, time zone and junction types are
     * skipped and keep the values of the last record that read them, while the toll flag is
     * refreshed on every call.
     */
    public int readNext(boolean readShapePoints, boolean readAttribution) throws IOException {
        int result = 0;
        m_arcMask.setMask(m_in.readByte());
        result++;
       
        // Length stored in a single byte
        if (m_arcMask.hasMask(LENGTH_AS_BYTE_MASK)) {
            m_length = m_in.readBits(Byte.SIZE);
            result++;
        } else if (m_in.readBits(1) == 0) {
            m_length = m_in.readBits(15);
            result += 2;
        } else {
            m_length = m_in.readBits(31);
            result += 4;
        }
        
        if (getVersion() >= VERSION_470) {
            m_speed = m_in.readShort();
            result += Short.SIZE >> 3;
            m_amPeakSpeed = m_in.readShort();
            result += Short.SIZE >> 3;
            m_pmPeakSpeed = m_in.readShort();
            result += Short.SIZE >> 3;
            m_offPeakSpeed = m_in.readShort();
            result += Short.SIZE >> 3;
            m_nightSpeed = m_in.readShort();
            result += Short.SIZE >> 3;
        } else {
            // Formats before version 470 store no speeds, so Short.MIN_VALUE marks all five as
            // absent.
            m_amPeakSpeed = m_speed = m_offPeakSpeed = m_nightSpeed = m_pmPeakSpeed = Short.MIN_VALUE;
        }
        
        // Bidirectional arc, no direction byte stored
        if (m_arcMask.hasMask(TRAVEL_DIRECTION_IS_1_MASK)) {
            m_travelDir = ONEWAY_BIDIRECTIONAL;
            m_oneWay = ONEWAY_BIDIRECTIONAL;
        } else {
            // Direction and one-way share one byte, four bits each.
            m_travelDir = (byte) m_in.readBits(4);
            m_oneWay = (byte) m_in.readBits(4);
            result++;
        }
        
        m_type = m_in.readByte();
        m_startLong = m_in.readInt();
        m_startLat = m_in.readInt();
        
        // One type byte plus two four-byte start coordinates.
        result += 9;
                
        // Start level omitted
        if (!m_arcMask.hasMask(START_LEVEL_0_MASK)) {
            m_startLevel = m_in.readShort();
            result += Short.SIZE >> 3;
        } else {
            m_startLevel = 0;
        }

        // End point stored as offsets from the start point
        if (m_arcMask.hasMask(END_AS_OFFSET_MASK)) {
            // Each stored short is subtracted from the start coordinate; e.g. a stored longitude
            // offset of 100 puts the end 100 units below the start longitude.
            m_endLong = m_startLong - m_in.readShort();
            m_endLat = m_startLat - m_in.readShort();
            result += 4;
            
            // Adjust values near the 180 and -180 boundaries using 360 degree rollover.
            if (m_endLong > MAX_POS_COORD) {
                // A value past MAX_POS_COORD wraps by one full 360-degree span to the other side,
                // and a value below MAX_NEG_COORD wraps the opposite way.
                m_endLong -= POS_360;
            } else if (m_endLong < MAX_NEG_COORD) {
                m_endLong += POS_360;
            }
            if (m_endLat > MAX_POS_COORD) {
                m_endLat -= POS_360;
            } else if (m_endLat < MAX_NEG_COORD) {
                m_endLat += POS_360;
            }
        } else {
            m_endLong = m_in.readInt();
            m_endLat = m_in.readInt();
            result += 8;
        }
        
        // End level omitted
        if (!m_arcMask.hasMask(END_LEVEL_0_MASK)) {
            m_endLevel = m_in.readShort();
            result += Short.SIZE >> 3;
        } else {
            m_endLevel = 0;
        }
        
        // Shape points present unless the arc mask says otherwise
        if (!m_arcMask.hasMask(NO_SHAPE_POINTS_MASK)) {
            int index;
            
            // The point count is a 1-bit width flag plus 7 or 15 bits, one or two bytes in all. It
            // is doubled into index because each point fills a longitude slot and a latitude slot.
            if (m_in.readBits(1) == 0) {
                index = m_in.readBits(7) * 2;
                result++;
            } else {
                index = m_in.readBits(15) * 2;
                result += 2;
            }
            
            if (readShapePoints) {
                int prevLon = m_startLong;
                int prevLat = m_startLat;
                
                // Points are stored flat as longitude, latitude pairs.
                m_shapePoints = new int[index];
                
                for (int n = 0; n < index; n += 2) {
                    // Each point is an offset from the previous point, the first from the start
                    // point, so points must be decoded in order and the rollover must be applied
                    // before the next offset is taken.
                    m_shapePoints[n] = prevLon - m_in.readShort();
                    m_shapePoints[n + 1] = prevLat - m_in.readShort();
                    result += 4;

                    // Adjust values near the 180 and -180 boundaries using 360 degree rollover.
                    if (m_shapePoints[n] > MAX_POS_COORD) {
                        m_shapePoints[n] -= POS_360;
                    } else if (m_shapePoints[n] < MAX_NEG_COORD) {
                        m_shapePoints[n] += POS_360;
                    }
                    if (m_shapePoints[n + 1] > MAX_POS_COORD) {
                        m_shapePoints[n + 1] -= POS_360;
                    } else if (m_shapePoints[n + 1] < MAX_NEG_COORD) {
                        m_shapePoints[n + 1] += POS_360;
                    }

                    prevLon = m_shapePoints[n];
                    prevLat = m_shapePoints[n + 1];
                }
            } else {
                m_shapePoints = null;
                // Each slot is one two-byte short; e.g. a count of 3 gives an index of 6 and 12
                // skipped bytes.
                result += m_in.skipBytes(index * 2);
            }
        } else { // No shape points
            // When the arc has no shape points, a request for them yields an empty array rather
            // than null.
            if (readShapePoints) {
                m_shapePoints = new int[0];
            } else {
                m_shapePoints = null;
            }
        }
        
        // Read and parse this arc's attribute mask.  Note that any additional
        // parsing of this mask will be done in the 'if' block below as
        // appropriate which is why a separate attribute mask utility object
        // is used.
        m_attributeMask.setMask(m_in.readByte());
        result++;
        
        if (m_attributeMask.hasMask(TOLL_MASK)) {
            m_isToll = true;
        } else {
            m_isToll = false;
        }
        
        if (readAttribution) {
            if (m_attributeMask.hasMask(ROUNDABOUT_MASK)) {
                m_isRoundabout = true;
            } else {
                m_isRoundabout = false;
            }
            if (m_attributeMask.hasMask(ROUNDABOUT_EXIT_MASK)) {
                m_isRoundaboutExit = true;
            } else {
                m_isRoundaboutExit = false;
            }
            
            // Single street name index without a count byte
            if (m_attributeMask.hasMask(ONE_STREET_NAME_MASK)) {
                // With this flag a single four-byte name index follows, and there is no count
                // byte.
                m_streetNameIndex = new int[] {m_in.readInt()};
                result += 4;
            } else {
                // Otherwise a count byte comes before that many four-byte indexes; a count of 0
                // gives an empty array.
                int index = m_in.readByte();
                result++;
                m_streetNameIndex = new int[index];
                for (int n = 0; n < index; n++) {
                    m_streetNameIndex[n] = m_in.readInt();
                    result += 4;
                }
            }
            
            // Default time zone, no index byte stored
            if (m_attributeMask.hasMask(COMMON_TZ_MASK)) {
                // The stored value is the entry from the header table, not its position. The
                // common case uses entry 0, so the header must hold at least one zone whenever
                // this flag is set.
                m_timeZoneIndex = m_timeZones[0];
            } else {
                m_timeZoneIndex = m_timeZones[m_in.readByte()];
                result++;
            }
            if (getVersion() >= VERSION_320) {
                // From version 320 one more byte holds the start and end junction types in two
                // bits each, followed by four bits that are read and discarded.
                m_startJunctionType = (byte) m_in.readBits(2);
                m_endJunctionType = (byte) m_in.readBits(2);
                m_in.readBits(4);
                result++;
            }
        } else { // Don't read attribution
            // The skip path must consume the same bytes as the read path above, or every later
            // record and m_position would be misaligned.
            if (m_attributeMask.hasMask(ONE_STREET_NAME_MASK)) {
                result += m_in.skipBytes(Integer.SIZE >> 3);
            } else {
                int index = m_in.readByte();
                result++;
                // Four bytes per index; e.g. a count of 3 skips 12 bytes.
                result += m_in.skipBytes(index * (Integer.SIZE >> 3));
            }
            if (!m_attributeMask.hasMask(COMMON_TZ_MASK)) {
                result += m_in.skipBytes(Byte.SIZE >> 3);
            }
            if (getVersion() >= VERSION_320) {
                result += m_in.skipBytes(1);
            }
        }
        m_position += result;
        return result;
    } // end of readNext method
    
    public int getDistance() {
        return m_length;
    }

    public short getSpeed() {
        return m_speed;
    }

    public short getAMPeakSpeed() {
        return m_amPeakSpeed;
    }

    public short getPMPeakSpeed() {
        return m_pmPeakSpeed;
    }

    public short getOffPeakSpeed() {
        return m_offPeakSpeed;
    }

    public short getNightSpeed() {
        return m_nightSpeed;
    }
    
    public byte getTravelDirection() {
        return m_travelDir;
    }
    
    public byte getType() {
        return m_type;
    }

    public int getStartLongitude() {
        return m_startLong;
    }

    public int getStartLatitude() {
        return m_startLat;
    }

    public short getStartLevel() {
        return m_startLevel;
    }

    public int getEndLongitude() {
        return m_endLong;
    }

    public int getEndLatitude() {
        return m_endLat;
    }

    public short getEndLevel() {
        return m_endLevel;
    }

    /**
     * Returns the array held by this reader for the latest record, which is null if its shape
     * points were skipped.
     */
    public int[] getShapePoints() {
        return m_shapePoints;
    }

    public int[] getStreetNameIndex() {
        return m_streetNameIndex;
    }

    public byte getOneWay() {
        return m_oneWay;
    }

    public boolean getIsRoundabout() {
        return m_isRoundabout;
    }
    
    public boolean getIsRoundaboutExit() {
        return m_isRoundaboutExit;
    }

    public boolean isToll() {
        return m_isToll;
    }

    /**
     * Holds the time zone value taken from the header table, not a position in that table.
     */
    public short getTimeZoneIndex() {
        return m_timeZoneIndex;
    }

    public byte getEndJunctionType() {
        return m_endJunctionType;
    }

    public byte getStartJunctionType() {
        return m_startJunctionType;
    }
}
