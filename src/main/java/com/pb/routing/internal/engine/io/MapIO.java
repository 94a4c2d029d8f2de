package com.pb.routing.internal.engine.io;

import com.pb.routing.internal.engine.util.Coord;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The {@code MapIO} class contains some common static constants and methods
 * used by the map data readers such as {@code MapDataReader} and {@code MapIndexReader}.
 */
public abstract class MapIO implements Closeable {

    // Versions of the exported routing data file format.
    public static final short VERSION_300 = 300;
    public static final short VERSION_320 = 320;
    public static final short VERSION_400 = 400;
    public static final short VERSION_470 = 470;
    public static final short VERSION_475 = 475;

    public static final short[] ALLOWED_VERSIONS = { 
        VERSION_300, VERSION_320, VERSION_400, VERSION_470, VERSION_475
    };

    /**
     * Mutable and shared by every instance through setVersion; readers replace their own version
     * with the one in the file.
     */
    public static short CURRENT_VERSION = VERSION_475;

    // Constants pertaining to the positional data for arcs.
    public static final int MAX_POS_COORD = Coord.convertToInt( 180.0);
    public static final int MAX_NEG_COORD = Coord.convertToInt(-180.0);

    // Oneway constants.
    public static final byte ONEWAY_BIDIRECTIONAL = 1;
    public static final byte ONEWAY_START_END     = 2;
    public static final byte ONEWAY_END_START     = 3;
    
    // Junction types.
    public static final byte JUNCTION_TYPE_UNKNOWN = 0;
    public static final byte JUNCTION_TYPE_OTHER = 1;
    public static final byte JUNCTION_TYPE_SIMPLE = 2;

    private short m_version;

    protected MapIO() {
        this(CURRENT_VERSION);
    }
    
    protected MapIO(short version) {
        m_version = version;
    }
    
    /**
     * Returns the number of bytes consumed so callers can keep their position counts right.
     */
    protected int readVersion(DataInputStream in) throws IOException {
        m_version = in.readShort();
        return Short.SIZE >> 3;
    }
    
    protected int writeVersion(DataOutputStream out) throws IOException {   
        out.writeShort(m_version);
        return Short.SIZE >> 3;
    }
    
    /**
     * Changes the default version for every MapIO created later, not for instances that already
     * exist.
     */
    protected static void setVersion(short version) {
        CURRENT_VERSION = version;
    }
    
    protected short getVersion() {
        return m_version;
    }
    
    protected boolean isCurrentVersion() {
        return m_version == CURRENT_VERSION;
    }
}
