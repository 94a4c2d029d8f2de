package com.pb.routing.internal.engine;

import java.util.Arrays;

/**
 * Provides an ability to specify how eager or reluctant the router should be
 * to compute the route over an indexed road of a given road type and/or of a
 * given security type. These values can be set for every road type and security
 * type planning level. 
 */
public final class TravelPreference
{
    public final static int AVOID = 0;
    public final static int LOW = 1;
    public final static int MEDIUM = 2;
    public final static int HIGH = 3;

    /**
     * 128, so byte value -128 maps to index 0 and 127 maps to index 255.
     */
    private static int BYTE_ARRAY_OFFSET = Math.abs(Byte.MIN_VALUE);

    /**
     * 127 + 128 + 1 = 256 slots, one for every byte value.
     */
    private int [] m_prefs = new int[Byte.MAX_VALUE + BYTE_ARRAY_OFFSET + 1];

    public TravelPreference()
    {
        // Every road type starts at MEDIUM; toString lists only entries that differ from it.
        Arrays.fill(m_prefs, MEDIUM);
    }

    public void setPreference(byte type, int preference)
    {
        // Only 0..3 are accepted, which keeps getName from throwing when it formats the entries.
        if (preference < AVOID || preference > HIGH)
        {
            throw new IllegalArgumentException();
        }
        m_prefs[BYTE_ARRAY_OFFSET + type] = preference;
    }

    public int getPreference(byte type)
    {
        return m_prefs[BYTE_ARRAY_OFFSET + type];
    }

    public boolean allPreferencesIdentical()
    {
        boolean result = true;
        for (int n = 1; n < m_prefs.length; n++)
        {
            if (m_prefs[n] != m_prefs[n - 1])
            {
                result = false;
                break;
            }
        }
        return result;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("[");

        // Every type is printed, 127 included.
        for(int n = Byte.MIN_VALUE; n <= Byte.MAX_VALUE; n++)
        {
            if (m_prefs[BYTE_ARRAY_OFFSET + n] != MEDIUM)
            {
                sb.append(n);
                sb.append('=');
                sb.append(getName(m_prefs[BYTE_ARRAY_OFFSET + n]));
                sb.append(", ");
            }
        }
        // strip the trailing separator, if any entry was written
        if (sb.length() > 1)
        {
            // Removes the final ", "; a lone "[" has length 1 and is left alone.
            sb.delete(sb.length() - 2, sb.length());
        }
        sb.append("]");

        return sb.toString();
    }

    private String getName(int preference)
    {
        switch(preference)
        {
            case AVOID:
                return "avoid";
            case LOW:
                return "low";
            case MEDIUM:
                return "medium";
            case HIGH:
                return "high";
            default:
                throw new IllegalArgumentException();
        }
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof TravelPreference))
        {
            return false;
        }

        TravelPreference pref = (TravelPreference) o;
        // Compares all 256 slots, which keeps equality consistent with hashCode.
        return Arrays.equals(m_prefs, pref.m_prefs);
    }

    public int hashCode()
    {
        int result = 17;
        for (int n = 0; n < m_prefs.length; n++)
        {
            result = 37 * result + m_prefs[n];
        }
        return result;
    }
}
