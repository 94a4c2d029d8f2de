/*
 * Holds one arc's overrides, keyed by map key and offset, with Byte.MIN_VALUE and Short.MIN_VALUE
 * meaning "no type" and "no speed", and a flag beside each recording whether it is set.
 * ArcOverrides creates one per arc it is asked about and reads isDefault before and after each
 * change to keep its count of entries that hold an override. When writing updates, it skips the
 * entries that are default.
 */
package com.pb.routing.internal.engine.network.update;

/**
 * Container for a update to be applied to a particular arc. Arcs are uniquely identified by
 * their map and offset keys.
 * In an update an arc can be set to be excluded or to have a modified speed and/or type.
 *
 */
public final class ArcUpdate {
    private int m_mapKey;
    private int m_offset;
    private byte m_type;
    private boolean m_typeSet;
    private short m_speed;
    private boolean m_speedSet;
    private boolean m_exclude;

    /**
     * The fields are first set to their "unset" values and only then get the keys, so a new update
     * is default until a setter gives it a value.
     */
    public ArcUpdate(int mapKey, int offset) {
        m_mapKey = Integer.MIN_VALUE;
        m_offset = Integer.MIN_VALUE;
        m_type = Byte.MIN_VALUE;
        m_typeSet = false;
        m_speed = Short.MIN_VALUE;
        m_speedSet = false;
        m_exclude = false;
        m_mapKey = mapKey;
        m_offset = offset;
    }

    public void setType(byte type) {
        m_type = type;
        // Passing Byte.MIN_VALUE acts like clearType: the value is stored, but the flag stays
        // false, so the arc counts as having no type override.
        m_typeSet = type != Byte.MIN_VALUE;
    }

    public void clearType() {
        m_type = Byte.MIN_VALUE;
        m_typeSet = false;
    }

    public int getMapKey() {
        return m_mapKey;
    }

    public int getOffset() {
        return m_offset;
    }

    public void setSpeed(short speed) {
        m_speed = speed;
        // Same rule as setType: setSpeed(Short.MIN_VALUE) leaves isSpeedSet false, while
        // setSpeed(0) is a real override.
        m_speedSet = speed != Short.MIN_VALUE;
    }

    public void clearSpeed() {
        m_speed = Short.MIN_VALUE;
        m_speedSet = false;
    }

    public void setExclude(boolean exclude) {
        m_exclude = exclude;
    }

    public byte getType() {
        return m_type;
    }

    public boolean isTypeSet() {
        return m_typeSet;
    }

    public short getSpeed() {
        return m_speed;
    }

    public boolean isSpeedSet() {
        return m_speedSet;
    }

    public boolean getExclude() {
        return m_exclude;
    }

    /**
     * An arc counts as default only when neither type nor speed is set and exclude is false, so
     * setExclude(false) alone never makes an override.
     */
    public boolean isDefault() {
        return !m_typeSet && !m_speedSet && !m_exclude;
    }

    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(!(o instanceof ArcUpdate)) {
            return false;
        }

        ArcUpdate other = (ArcUpdate) o;

        if(m_exclude != other.m_exclude) {
            return false;
        }

        if(m_mapKey != other.m_mapKey) {
            return false;
        }

        if(m_offset != other.m_offset) {
            return false;
        }

        if(m_speed != other.m_speed) {
            return false;
        }

        if(m_speedSet != other.m_speedSet) {
            return false;
        }

        if(m_type != other.m_type) {
            return false;
        }

        if(m_typeSet != other.m_typeSet) {
            return false;
        }

        return true;
    }

    /**
     * The set flags are left out of the hash, but every field that goes into it is also compared
     * by equals, so equal updates still hash alike.
     */
    public int hashCode() {
        int result = 0;

        result = m_mapKey;
        result = 29 * result + m_offset;
        result = 29 * result + m_type;
        result = 29 * result + m_speed;
        result = 29 * result + (m_exclude ? 1 : 0);
        return result;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("[mapKey=");
        sb.append(m_mapKey);
        sb.append(", offset=");
        sb.append(m_offset);
        sb.append(", type=");
        sb.append(m_type);
        sb.append(", speed=");
        sb.append(m_speed);
        sb.append(", exclude=");
        sb.append(m_exclude);
        sb.append("]");
        return sb.toString();
    }

    public ArcUpdate deepCopy() {
        // The constructor copies the keys, and the lines below copy the override fields one by
        // one.
        ArcUpdate copy = new ArcUpdate(m_mapKey, m_offset);

        copy.m_type = m_type;
        copy.m_typeSet = m_typeSet;
        copy.m_speed = m_speed;
        copy.m_speedSet = m_speedSet;
        copy.m_exclude = m_exclude;
        return copy;
    }

}
