/*
 * Builds a RestrictionAdjuster that holds multipliers for LTR restriction levels and LRS
 * restriction settings. read loads an optional properties file from the classpath and turns each
 * known percentage key into a multiplier placed over the built-in defaults. With no file, or on an
 * IO failure, the defaults are used alone. Increase and access keys become 1 plus the percentage
 * and preferred keys become 1 minus it; the class holds only static state and cannot be
 * instantiated.
 */
package com.pb.routing.internal.engine.io;

import com.pb.routing.common.RoutingLog;
import com.pb.routing.enums.LTRRestriction;
import com.pb.routing.internal.common.LRSAttributes.RestrictionSetting;
import com.pb.routing.internal.engine.dataprovider.RestrictionAdjuster;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

public final class RestrictionAdjusterReader {
    
    private static RoutingLog LOG = RoutingLog.getLog();
    
    /**
     * Property keys for the increase levels; a percentage p becomes 1 + p/100.
     */
    private static final Map<String, LTRRestriction> LTR_RESTRICTION_MAPPER;
    /**
     * Property keys for the reduction levels; a percentage p becomes 1 - p/100.
     */
    private static final Map<String, LTRRestriction> LTR_PREFERRED_MAPPER;
    /**
     * Property keys for the LRS settings; PREFERRED reduces and the other two increase.
     */
    private static final Map<String, RestrictionSetting> LRS_MAPPER;
    private static final Map<LTRRestriction, Double>
    DEFAULT_LTR_ADJUSTMENTS = new EnumMap<>(LTRRestriction.class),
    DEFAULT_LTR_PREFERRED_ADJUSTMENTS;
    private static final Map<RestrictionSetting, Double> DEFAULT_LRS_ADJUSTMENTS;
 
    static {
        // Default multipliers, used wherever the properties give no value.
        DEFAULT_LTR_ADJUSTMENTS.put(LTRRestriction.SLIGHT_INCREASE_1, 1.05);
        DEFAULT_LTR_ADJUSTMENTS.put(LTRRestriction.SLIGHT_INCREASE_2, 1.10);
        DEFAULT_LTR_PREFERRED_ADJUSTMENTS = new EnumMap<>(LTRRestriction.class);
        DEFAULT_LTR_PREFERRED_ADJUSTMENTS.put(LTRRestriction.SLIGHT_REDUCTION_1, .95);
        DEFAULT_LTR_PREFERRED_ADJUSTMENTS.put(LTRRestriction.SLIGHT_REDUCTION_2, .90);
        DEFAULT_LTR_PREFERRED_ADJUSTMENTS.put(LTRRestriction.SLIGHT_REDUCTION_3, .85);
        DEFAULT_LTR_PREFERRED_ADJUSTMENTS.put(LTRRestriction.SLIGHT_REDUCTION_4, .80);
        
        DEFAULT_LRS_ADJUSTMENTS = new EnumMap<>(RestrictionSetting.class);
        DEFAULT_LRS_ADJUSTMENTS.put(RestrictionSetting.IMMEDIATE_ACCESS, 1.05);
        DEFAULT_LRS_ADJUSTMENTS.put(RestrictionSetting.SOFT, 1.1);
        DEFAULT_LRS_ADJUSTMENTS.put(RestrictionSetting.PREFERRED, .95);

        LTR_RESTRICTION_MAPPER = new HashMap<>(2);
        LTR_RESTRICTION_MAPPER.put("ltr.slight.increase.1", LTRRestriction.SLIGHT_INCREASE_1);
        LTR_RESTRICTION_MAPPER.put("ltr.slight.increase.2", LTRRestriction.SLIGHT_INCREASE_2);
        
        LTR_PREFERRED_MAPPER = new HashMap<>(4);
        LTR_PREFERRED_MAPPER.put("ltr.slight.reduction.1", LTRRestriction.SLIGHT_REDUCTION_1);
        LTR_PREFERRED_MAPPER.put("ltr.slight.reduction.2", LTRRestriction.SLIGHT_REDUCTION_2);
        LTR_PREFERRED_MAPPER.put("ltr.slight.reduction.3", LTRRestriction.SLIGHT_REDUCTION_3);
        LTR_PREFERRED_MAPPER.put("ltr.slight.reduction.4", LTRRestriction.SLIGHT_REDUCTION_4);
        
        LRS_MAPPER = new HashMap<>(3);
        LRS_MAPPER.put("lrs.soft", RestrictionSetting.SOFT);
        LRS_MAPPER.put("lrs.immediate.access", RestrictionSetting.IMMEDIATE_ACCESS);
        LRS_MAPPER.put("lrs.preferred", RestrictionSetting.PREFERRED);
    }
    
    
    private RestrictionAdjusterReader() {
    }

    /**
     * Reads the file again on every call and returns a new adjuster each time.
     */
    public static RestrictionAdjuster read() {
        Properties properties = new Properties();
        Map<LTRRestriction, Double> ltrAdjustments;
        Map<RestrictionSetting, Double> lrsAdjustments;
        
        try {
            InputStream istream = RestrictionAdjusterReader
                .class.getResourceAsStream("/RestrictionAdjustments.properties");
            
            // With no file, the LTR defaults are merged into a new map, and the shared static LRS
            // default map is passed on itself rather than as a copy.
            if (istream == null) {
                ltrAdjustments = new EnumMap<>(DEFAULT_LTR_PREFERRED_ADJUSTMENTS);
                ltrAdjustments.putAll(DEFAULT_LTR_ADJUSTMENTS);
                lrsAdjustments = DEFAULT_LRS_ADJUSTMENTS;
            } else {
                try {
                    // Only IOException is caught below; a value that is not a number makes
                    // Double.parseDouble throw NumberFormatException, which leaves this method.
                    properties.load(istream);
                } finally {
                    IOUtils.closeQuietly(istream);
                }
                
                ltrAdjustments = new EnumMap<>(DEFAULT_LTR_PREFERRED_ADJUSTMENTS);
                
                for (Map.Entry<String, LTRRestriction> entry : LTR_PREFERRED_MAPPER.entrySet()) {
                    String value = properties.getProperty(entry.getKey());
                    if (value != null) {
                        // For example, ltr.slight.reduction.1=5 gives 1 - 5/100 = 0.95.
                        ltrAdjustments.put(entry.getValue(), 1 - Double.parseDouble(value) / 100);
                    }
                }
                
                // The increase defaults go in after the reduction overrides; the keys differ, so
                // no override is lost, and the loop below then overrides the increases in turn.
                ltrAdjustments.putAll(DEFAULT_LTR_ADJUSTMENTS);
                
                for (Map.Entry<String, LTRRestriction> entry : LTR_RESTRICTION_MAPPER.entrySet()) {
                    String value = properties.getProperty(entry.getKey());
                    if (value != null) {
                        ltrAdjustments.put(entry.getValue(), 1 + Double.parseDouble(value) / 100);
                    }
                }

                // Copied, so that the overrides never change the shared defaults.
                lrsAdjustments = new EnumMap<>(DEFAULT_LRS_ADJUSTMENTS);
                for (Map.Entry<String, RestrictionSetting> entry : LRS_MAPPER.entrySet()) {
                    String value = properties.getProperty(entry.getKey());
                    if (value != null) {
                        RestrictionSetting setting = entry.getValue();
                        double adjustment = Double.parseDouble(value) / 100;
                        // For example, lrs.preferred=10 gives 0.9, while lrs.soft=20 gives 1.2.
                        if (setting == RestrictionSetting.PREFERRED) {
                            adjustment = 1 - adjustment;
                        } else {
                            adjustment = 1 + adjustment;
                        }
                        lrsAdjustments.put(setting, adjustment);
                    }
                }
            }
        } catch (IOException e) {
            LOG.debug(11014, new Object[0], e);
            // On a read failure the defaults are used as when there is no file: the preferred
            // reductions and the increase factors merged into one map.
            ltrAdjustments = new EnumMap<>(DEFAULT_LTR_PREFERRED_ADJUSTMENTS);
            ltrAdjustments.putAll(DEFAULT_LTR_ADJUSTMENTS);
            lrsAdjustments = DEFAULT_LRS_ADJUSTMENTS;
        }
        
        return new RestrictionAdjuster(ltrAdjustments, lrsAdjustments);
    }
}
