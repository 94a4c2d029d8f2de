package com.pb.routing.internal.common;

import com.pb.routing.enums.LTRRestriction;
import com.pb.routing.enums.VehicleType;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * The restrictions of one arc: its turn restriction (LTR) setting and its transport restrictions
 * (LRS) by vehicle type.
 */
public class RestrictionCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    /** No restriction at all. */
    public static final RestrictionCollection EMPTY =
            new RestrictionCollection(LTRRestriction.NONE, Collections.<VehicleType, LRSAttributes>emptyMap());

    private final LTRRestriction m_ltr;
    private final Map<VehicleType, LRSAttributes> m_lrs;

    /**
     * @param ltr the turn restriction setting
     * @param lrs the transport restrictions by vehicle type
     */
    public RestrictionCollection(LTRRestriction ltr, Map<VehicleType, LRSAttributes> lrs) {
        m_ltr = ltr;
        // The map is kept as given and may be null. getLRS treats a null map like an empty one.
        // EMPTY holds an immutable empty map.
        m_lrs = lrs;
    }

    /** @return the turn restriction setting */
    public LTRRestriction getLTR() {
        return m_ltr;
    }

    /**
     * @param vehicleType a vehicle type
     * @return the transport restriction for that vehicle type, or null if there is none
     */
    public LRSAttributes getLRS(VehicleType vehicleType) {
        // A null map and a vehicle type without an entry both give null, so callers must read null
        // as no transport restriction.
        return m_lrs == null ? null : m_lrs.get(vehicleType);
    }
}
