package com.pb.routing.internal.engine.network;

import com.pb.routing.common.VehicleAttributes;
import com.pb.routing.enums.LTRRestriction;
import com.pb.routing.enums.VehicleType;
import com.pb.routing.internal.common.LRSAttributes;
import com.pb.routing.internal.common.RestrictionCollection;
import com.pb.routing.internal.engine.dataprovider.RestrictionAdjuster;

/**
 * This class implements the coster interface and is used during the path search.
 * It is a wrapper around a base coster which adds restriction handling and
 * vehicle/transport profile handling.
 */
final class VehicleRestrictionCoster implements Coster {

    private final Coster m_baseCoster;
    private final RestrictionAdjuster m_restrictionAdjuster;
    private final VehicleAttributes m_vehicleAttributes;

    public VehicleRestrictionCoster(Coster baseCoster,
                                    RestrictionAdjuster restrictionAdjuster,
                                    VehicleAttributes vehicleAttributes) {
        m_baseCoster = baseCoster;
        m_restrictionAdjuster = restrictionAdjuster;
        m_vehicleAttributes = vehicleAttributes;
    }

    /**
     * Integer.MAX_VALUE is the "cannot traverse" cost; it is passed through unchanged and never
     * multiplied, so it cannot overflow.
     */
    public int getCost(int arcId, int startNodeId, int prevNodeId, Graph networkView) {

        RestrictionCollection restrictions = networkView.getRestrictions(arcId);
        // Arcs with no restriction collection keep their base cost without any vehicle or LTR
        // check.
        if( restrictions == null ) {
            return m_baseCoster.getCost(arcId, startNodeId, prevNodeId, networkView);
        }
        int baseCost = m_baseCoster.getCost(arcId, startNodeId, prevNodeId, networkView);
        // A base cost of Integer.MAX_VALUE already closes the arc, and scaling it further would
        // overflow.
        if( baseCost == Integer.MAX_VALUE ) {
            return Integer.MAX_VALUE;
        }

        /**
         * All vehicle types are a subset of 'All Vehicles'. If the vehicle type is 'All Vehicles'
         * then the 'All Vehicles' LRS is used. Otherwise the LRS for the requested vehicle type is
         * used, merged with the 'All Vehicles' LRS when both are present; if only one of them is
         * present that one is used.
         */
        LRSAttributes allVehCollection = restrictions.getLRS(VehicleType.ALL);
        LRSAttributes matchingVehCollection;

        if(m_vehicleAttributes.getVehicleType() == VehicleType.ALL) {
            if(allVehCollection == null) {
                // With no matching LRS the setting is treated as NONE, so only the LTR value can
                // change the cost.
                return getCost(m_vehicleAttributes, null, restrictions, baseCost);
            }
            matchingVehCollection = allVehCollection;
        } else {
            matchingVehCollection = restrictions.getLRS(m_vehicleAttributes.getVehicleType());

            if(matchingVehCollection == null) {
                if(allVehCollection == null) {
                    return getCost(m_vehicleAttributes, null, restrictions,
                            baseCost);
                }
                matchingVehCollection = allVehCollection;
            } else if(allVehCollection != null) {
                //need to merge
                matchingVehCollection = matchingVehCollection.getClone();
                matchingVehCollection.mergeHeight(allVehCollection.getHeight());
                matchingVehCollection.mergeLength(allVehCollection.getLength());
                matchingVehCollection.mergeWeight(allVehCollection.getWeight());
                matchingVehCollection.mergeWidth(allVehCollection.getWidth());
                matchingVehCollection.mergeRestrictionSetting(allVehCollection.getRestrictionSetting());
            }
        }
        return getCost(m_vehicleAttributes, matchingVehCollection, restrictions,
                baseCost);
    }

    /**
     * @return the base cost adjusted for the link restrictions, or Integer.MAX_VALUE if the
     * link may not be traversed
     */
    private int getCost(VehicleAttributes vehicleAttributes,
                        LRSAttributes lrsAttributes,
                        RestrictionCollection restrictions,
                        int baseCost) {

        /**
         * The restriction setting is checked first; the link is closed if the setting is
         * PROHIBITED and no attributes are given or the vehicle is restricted by them, or if the
         * setting is IMMEDIATE_ACCESS or SOFT and the vehicle is restricted by the attributes.
         * Otherwise the cost is adjusted according to the LTR value.
         */

        LRSAttributes.RestrictionSetting lrsRestrictionSetting = lrsAttributes == null ?
                LRSAttributes.RestrictionSetting.NONE :
                lrsAttributes.getRestrictionSetting();

        // NONE and PREFERRED only break out of the switch, so for them the LTR adjustment alone
        // decides the cost.
        switch(lrsRestrictionSetting) {
            case NONE:
                break;
            case PREFERRED:
                break;
            // PROHIBITED returns the unadjusted base cost when the vehicle passes, so the LTR
            // adjustment is skipped.
            case PROHIBITED:
                if(isProhibited(vehicleAttributes, lrsAttributes)) {
                    return Integer.MAX_VALUE;
                } else {
                    return baseCost;
                }
            case IMMEDIATE_ACCESS:
                // fall through on purpose
            case SOFT:
                // lrsAttributes is never null here, because a null LRS always maps to NONE.
                if(lrsAttributes.isRestrictedByAttributes(vehicleAttributes)) {
                    return Integer.MAX_VALUE;
                }
                break;
            default:
                throw new UnsupportedOperationException(lrsRestrictionSetting.name());
        }

        LTRRestriction ltr = restrictions.getLTR();

        if( ltr == LTRRestriction.BARRIER ) {
            // barriers are closed unless the vehicle attributes ask for loosened barrier restrictions
            if( !vehicleAttributes.isLooseningBarrierRestrictions() ) {
                return Integer.MAX_VALUE;
            }
            // A loosened barrier costs twice the SLIGHT_INCREASE_2 adjustment; for example, an
            // adjustment of 3 turns a base of 10 into 60.
            baseCost *= m_restrictionAdjuster.getAdjustment(LTRRestriction.SLIGHT_INCREASE_2,
                    LRSAttributes.RestrictionSetting.NONE) * 2;
        } else {
            baseCost *= m_restrictionAdjuster.getAdjustment(ltr,
                    lrsRestrictionSetting);
        }

        return baseCost;
    }


    private boolean isProhibited(VehicleAttributes vehicleAttributes,
                                 LRSAttributes lrsAttributes) {

        // A prohibition without any size or weight attributes closes the arc to every vehicle.
        if(lrsAttributes.allAttributesNull() ||
                lrsAttributes.isRestrictedByAttributes(vehicleAttributes)) {
            return true;
        }

        return false;
    }


}
