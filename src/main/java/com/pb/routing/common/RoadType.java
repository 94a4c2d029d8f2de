package com.pb.routing.common;

/**
 * The type of a road. Each type has the byte key that the network data stores for an arc.
 */
public enum RoadType {
    /** Limited access road in a dense urban area. */
    LIMITED_ACCESS_DENSE_URBAN(1),
    /** Limited access road in an urban area. */
    LIMITED_ACCESS_URBAN(2),
    /** Limited access road in a suburban area. */
    LIMITED_ACCESS_SUBURBAN(3),
    /** Limited access road in a rural area. */
    LIMITED_ACCESS_RURAL(4),
    /** Primary highway in a dense urban area. */
    PRIMARY_HIGHWAY_DENSE_URBAN(5),
    /** Primary highway in an urban area. */
    PRIMARY_HIGHWAY_URBAN(6),
    /** Primary highway in a suburban area. */
    PRIMARY_HIGHWAY_SUBURBAN(7),
    /** Primary highway in a rural area. */
    PRIMARY_HIGHWAY_RURAL(8),
    /** Secondary highway. */
    SECONDARY_HIGHWAY(9),
    /** Major road. */
    MAJOR_ROAD(10),
    /** Normal road. */
    NORMAL_ROAD(11),
    /** Minor road. */
    MINOR_ROAD(12),
    /** Back road, costed higher by the engine. */
    BACK_ROAD(13),
    /** Ramp in a dense urban area. */
    RAMP_DENSE_URBAN(14),
    /** Ramp in an urban area. */
    RAMP_URBAN(15),
    /** Ramp in a suburban area. */
    RAMP_SUBURBAN(16),
    /** Ramp in a rural area. */
    RAMP_RURAL(17),
    /** Ramp to a limited access road. */
    RAMP_LIMITED_ACCESS(18),
    /** Ramp to a primary highway. */
    RAMP_PRIMARY_HIGHWAY(19),
    /** Ramp to a secondary highway. */
    RAMP_SECONDARY_HIGHWAY(20),
    /** Ramp to a major road. */
    RAMP_MAJOR_ROAD(21),
    /** Ferry. */
    FERRY(22),
    /** Connector between roads. */
    CONNECTOR(23),
    /** Access way from a point off the network to the road. */
    ACCESS_WAY(24);

    /**
     * Stored as a byte. A key above 127 would wrap to a negative value through the cast in the
     * constructor.
     */
    private final byte m_key;

    RoadType(int key) {
        // The cast keeps the low eight bits. The keys here run from 1 to 24, so none changes.
        m_key = (byte) key;
    }

    /** @return the byte key stored in the network data */
    public byte getKey() {
        return m_key;
    }

    /** @return whether this is a primary highway type */
    public boolean isRoadTypePrimaryHighway() {
        // Tests the constant's name, so a new primary highway type counts only if its name starts
        // with this prefix. RAMP_PRIMARY_HIGHWAY does not.
        return name().startsWith("PRIMARY_HIGHWAY");
    }

    /** @return whether this is a ramp type */
    public boolean isRoadTypeRamp() {
        // Also goes by name, so every constant named RAMP_..., RAMP_LIMITED_ACCESS included,
        // counts as a ramp.
        return name().startsWith("RAMP");
    }

    /**
     * @param key a byte key stored in the network data
     * @return the road type with that key
     * @throws IllegalArgumentException if no road type has that key
     */
    public static RoadType getRoadType(byte key) {
        // Linear search over the constants. A key that no constant has throws rather than
        // returning null.
        for (RoadType type : values()) {
            if (type.m_key == key) {
                return type;
            }
        }
        throw new IllegalArgumentException(String.valueOf(key));
    }

    /**
     * @param name a road type name, case ignored
     * @return the road type with that name
     * @throws IllegalArgumentException if no road type has that name
     */
    public static RoadType getRoadType(String name) {
        // Trims and upper-cases with the root locale, so " ferry " matches FERRY whatever the
        // default locale is. A null name throws NullPointerException.
        return valueOf(name.trim().toUpperCase(java.util.Locale.ROOT));
    }
}
