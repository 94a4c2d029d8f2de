package com.pb.routing.internal.engine.network;

import com.pb.routing.engine.exceptions.InvalidInputException;
import com.pb.routing.internal.engine.EngineErrorCodes;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The unique identifier for a particular arc in the network
 */
public final class ArcKey implements Comparable
{
    private int m_mapKey;
    private int m_arcOffset;
    private final int m_ltrOffset;
    private final int m_lrsOffset;

    /**
     * Parses "mapKey:offset" with both parts in hex, e.g. "1a:ff" gives map key 26 and offset 255;
     * null, empty or malformed text throws 51005.
     */
    public ArcKey( String uid ) throws InvalidInputException
    {
        if ( uid != null && !uid.equals( "" ) )
        {
            StringTokenizer st = new StringTokenizer( uid, ":" );
            // StringTokenizer skips empty tokens, so "a::b" counts as two tokens.
            if ( st.countTokens() != 2 )
            {
                throw new InvalidInputException( EngineErrorCodes.ERROR_INVALID_SEGMENT_ID, new Object[]{ uid } );
            }

            long mapKey;
            long offset;
            try
            {
                // Parsed as long so values past Integer.MAX_VALUE, such as those written by
                // Integer.toHexString for negative ints, still parse.
                mapKey = Long.parseLong( st.nextToken(), 16 );
                offset = Long.parseLong( st.nextToken(), 16 );
            }
            catch ( NumberFormatException e )
            {
                throw new InvalidInputException( EngineErrorCodes.ERROR_INVALID_SEGMENT_ID, new Object[]{ uid } );
            }
            catch ( NoSuchElementException e )
            {
                throw new InvalidInputException( EngineErrorCodes.ERROR_INVALID_SEGMENT_ID, new Object[]{ uid } );
            }

            //Patch map key, long > int
            if ( mapKey > Integer.MAX_VALUE )
            {
                // Values above Integer.MAX_VALUE are shifted down by 0x200000000 before the cast
                // to int below.
                mapKey = mapKey - 0x200000000L;
            }

            m_mapKey = ( int ) mapKey;
            // A larger offset is truncated to its low 32 bits by the cast.
            m_arcOffset = ( int ) offset;
            // String keys carry no LTR or LRS offsets, so both are -1.
            m_ltrOffset = -1;
            m_lrsOffset = -1;
        }
        else
        {
            //UID is not defined
            throw new InvalidInputException( EngineErrorCodes.ERROR_INVALID_SEGMENT_ID, new Object[]{ uid } );
        }
    }

    public ArcKey( int mapKey, int arcOffset, int ltrOffset, int lrsOffset )
    {
        m_mapKey = mapKey;
        m_arcOffset = arcOffset;
        m_ltrOffset = ltrOffset;
        m_lrsOffset = lrsOffset;
    }

    public int getMapKey()
    {
        return m_mapKey;
    }

    public int getArcOffset()
    {
        return m_arcOffset;
    }

    /*
     * Compares the specified object with this arc key for order. Returns a negative integer, zero, or a positive integer as
     * this object is less than, equal to, or greater than the specified object.
     * 
     * The natural ordering for arc keys is map key followed by arc offset.
     */
    @Override
    public int compareTo( Object o )
    {
        // Throws ClassCastException if o is not an ArcKey.
        ArcKey a2 = ( ArcKey ) o;
        if ( m_mapKey < a2.m_mapKey )
        {
            return -1;
        }
        else if ( m_mapKey > a2.m_mapKey )
        {
            return 1;
        }

        //Has same map keys
        if ( m_arcOffset < a2.m_arcOffset )
        {
            return -1;
        }
        else if ( m_arcOffset > a2.m_arcOffset )
        {
            return 1;
        }

        //Has same arc offset, and tested map key
        return 0;
    }

    /**
     * Equality, like compareTo and hashCode, ignores the LTR and LRS offsets.
     */
    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        ArcKey arcKey = ( ArcKey ) o;

        if ( m_arcOffset != arcKey.m_arcOffset )
        {
            return false;
        }

        return m_mapKey == arcKey.m_mapKey;
    }

    @Override
    public int hashCode()
    {
        int result;
        result = m_mapKey;
        result = 31 * result + m_arcOffset;
        return result;
    }

    public String getUID()
    {
        return calcUid( m_mapKey, m_arcOffset );
    }

    /**
     * Hex "mapKey:offset", the same format the string constructor reads; negative values print as
     * 8 hex digits.
     */
    public static String calcUid( int mapKey, int arcOffset )
    {
        return Integer.toHexString( mapKey ) + ":" + Integer.toHexString( arcOffset );
    }

    @Override
    public String toString()
    {
        return "Map: " + m_mapKey + " offset: " + m_arcOffset;
    }

    public int getLTROffset()
    {
        return m_ltrOffset;
    }

    public int getLRSOffset()
    {
        return m_lrsOffset;
    }
}
