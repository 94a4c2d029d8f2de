package com.pb.routing.internal.preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The preferences of a multi-point route request.
 */
public class MultiPointPreferences extends Preferences {

    private static final long serialVersionUID = 1L;

    /**
     * Copies the common defaults once, at class initialisation, then adds the multi-point ones.
     */
    private static final Map<String, Object> MULTI_POINT_BUILT_IN = new HashMap<>(BUILT_IN);

    static {
        MULTI_POINT_BUILT_IN.put("optimizeIntermediatePoints", Boolean.FALSE);
        // Stored as Double so the cast in getStopThreshold holds. A boxed Float or Integer here
        // would throw ClassCastException.
        MULTI_POINT_BUILT_IN.put("stopThreshold", 0.001);
    }

    @Override
    protected Map<String, Object> getBuiltInDefaults() {
        // Every instance shares this map, so it must not be changed.
        return MULTI_POINT_BUILT_IN;
    }

    /** @return whether the order of the intermediate points is optimised; false by default */
    public boolean getOptimizeIntermediatePoints() {
        return this.<Boolean>get("optimizeIntermediatePoints");
    }

    /** @param value whether the order of the intermediate points is optimised */
    public void setOptimizeIntermediatePoints(boolean value) {
        set("optimizeIntermediatePoints", value);
    }

    /** @return the change of cost below which the optimisation of the order stops */
    public double getStopThreshold() {
        return this.<Double>get("stopThreshold");
    }

    /** @param value the change of cost below which the optimisation of the order stops */
    public void setStopThreshold(double value) {
        set("stopThreshold", value);
    }
}
