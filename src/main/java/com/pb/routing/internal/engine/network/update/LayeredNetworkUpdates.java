package com.pb.routing.internal.engine.network.update;

/**
 * Network updates made of two layers: values from the upper layer take precedence,
 * the lower layer is consulted when the upper one has no value.
 */
public final class LayeredNetworkUpdates implements NetworkUpdates {

    private NetworkUpdates m_lower;
    private NetworkUpdates m_upper;

    public LayeredNetworkUpdates( final NetworkUpdates lower, final NetworkUpdates upper )
    {
        m_lower = lower;
        m_upper = upper;
    }

    /**
     * Priority is the per-arc speed, then the type-wide update, then the original speed;
     * Short.MIN_VALUE from getSpeed means "no value", and applyTypeUpdates gives the original
     * speed when no type update applies.
     */
    public short applyAllUpdates( final int mapKey, final int arcOffset, final byte arcType, final short originalSpeed )
    {
        short speed = Short.MIN_VALUE;

        speed = getSpeed( mapKey, arcOffset );
        if( speed == Short.MIN_VALUE ) {
            speed = applyTypeUpdates( arcType, originalSpeed );
        }
        if( speed == Short.MIN_VALUE ) {
            speed = originalSpeed;
        }

        return speed;

    }

    public short getSpeed( final int mapKey, final int arcOffset )
    {
        // The upper layer's speed wins, and the lower layer is read only when the upper one
        // returns Short.MIN_VALUE.
        short speed = m_upper.getSpeed( mapKey, arcOffset );
        if( speed == Short.MIN_VALUE ) {
            speed = m_lower.getSpeed( mapKey, arcOffset );
        }

        return speed;
    }

    public short applyTypeUpdates( final byte arcType, final short originalSpeed )
    {
        // The upper layer returns the original speed when it has no update for the type; the
        // lower layer is read then.
        short speed = m_upper.applyTypeUpdates( arcType, originalSpeed );
        if ( speed == originalSpeed ) {
            speed = m_lower.applyTypeUpdates( arcType, originalSpeed );
        }

        return speed;
    }

    public byte getType( final int mapKey, final int arcOffset )
    {
        byte type = m_upper.getType( mapKey, arcOffset );
        if( type == Byte.MIN_VALUE ) {
            type = m_lower.getType( mapKey, arcOffset );
        }

        return type;
    }

    /**
     * arcTypeFromData is used only when neither layer overrides the type.
     */
    public byte getType( final int mapKey, final int arcOffset, final byte arcTypeFromData ) {
        byte type = getType( mapKey, arcOffset );
        if( type == Byte.MIN_VALUE ) {
            type = arcTypeFromData;
        }

        return type;
    }

    public boolean getExcluded( final int mapKey, final int arcOffset )
    {
        // An exclusion in either layer excludes the arc, so the lower layer cannot un-exclude it.
        boolean excluded = m_upper.getExcluded( mapKey, arcOffset );
        if( ! excluded ) {
            excluded = m_lower.getExcluded( mapKey, arcOffset );
        }

        return excluded;
    }

    public boolean getHasUpdates()
    {
        // Either layer having updates counts.
        return m_lower.getHasUpdates() || m_upper.getHasUpdates();
    }

}
