package com.pb.routing.internal.engine.dataprovider;

import com.pb.routing.enums.LTRRestriction;
import com.pb.routing.internal.common.LRSAttributes;

import java.util.Map;

/**
 * Helper class for retrieving restriction adjustments from restriction adjustments maps.
 */
public final class RestrictionAdjuster {
    private final Map<LTRRestriction, Double> m_ltrAdjustments;
    private final Map<LRSAttributes.RestrictionSetting, Double> m_lrsAdjustments;

    /**
     * Constructs new instance of the restriction adjustor.
     *
     * @param ltrAdjustments turn restrictions adjustments
     * @param lrsAdjustments transport restrictions adjustments
     */
    public RestrictionAdjuster(Map<LTRRestriction, Double> ltrAdjustments,
                               Map<LRSAttributes.RestrictionSetting, Double> lrsAdjustments) {
        m_ltrAdjustments = ltrAdjustments;
        m_lrsAdjustments = lrsAdjustments;
    }

    /**
     * Returns restriction adjustment multiplier for the given turn and transport restriction settings.
     *
     * @param ltrRestrictionSetting turn restriction setting
     * @param lrsRestrictionSetting transport restriction setting
     * @return restriction adjustment multiplier
     */
    public double getAdjustment(LTRRestriction ltrRestrictionSetting,
                                LRSAttributes.RestrictionSetting lrsRestrictionSetting) {
        // The transport setting takes precedence over the turn setting, and the multiplier is 1.0
        // when both are NONE. Each map must hold an entry for every non-NONE setting passed in,
        // because the looked-up value is unboxed to a double.
        double adjustment = 1.0;
        if (lrsRestrictionSetting != LRSAttributes.RestrictionSetting.NONE) {
            adjustment = m_lrsAdjustments.get(lrsRestrictionSetting);
        } else {
            if (ltrRestrictionSetting != LTRRestriction.NONE) {
                adjustment = m_ltrAdjustments.get(ltrRestrictionSetting);
            }
        }
        return adjustment;
    }
}
