package com.pb.routing.internal.preferences;

import com.mapinfo.midev.unit.Length;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.Velocity;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.RoadType;

import java.util.HashMap;
import java.util.Map;

/**
 * The preferences of an iso request: what the result is, and how the area spreads off the
 * roads, by road type.
 */
public class IsoPreferences extends Preferences {

    private static final long serialVersionUID = 1L;

    private static final String AMBIENT_SPEED = "ambientSpeed.";
    private static final String PROPAGATION_FACTOR = "propagationFactor.";

    /**
     * Copies the common defaults once, when this class is initialised. Preferences is initialised
     * first, so BUILT_IN is already filled. A default added to BUILT_IN after that is not seen
     * here.
     */
    private static final Map<String, Object> ISO_BUILT_IN = new HashMap<>(BUILT_IN);

    static {
        // At 15 km/h, which is 250 m a minute, a time iso with 2 minutes left at the end of a road
        // reaches 500 m off it.
        ISO_BUILT_IN.put("defaultAmbientSpeed", new Velocity(15.0, VelocityUnit.KPH));
        // With 1000 m left at the end of a road, a distance iso spreads 0.16 × 1000 = 160 m off
        // it.
        ISO_BUILT_IN.put("defaultPropagationFactor", 0.16);
        ISO_BUILT_IN.put("maxOffRoadDistance", new Length(300.0, LinearUnit.METER));
        ISO_BUILT_IN.put("simplificationFactor", 0.5);
        ISO_BUILT_IN.put("returnHoles", Boolean.FALSE);
        ISO_BUILT_IN.put("returnIslands", Boolean.FALSE);
        // Keys and types must match the getters. A missing key yields null, which the primitive
        // getters cannot unbox. These two are Integer because their getters cast to Integer.
        ISO_BUILT_IN.put("resultType", 0);
        ISO_BUILT_IN.put("bandingStyle", 0);
    }

    @Override
    protected Map<String, Object> getBuiltInDefaults() {
        // Every instance shares this map, so it must not be changed through the returned
        // reference.
        return ISO_BUILT_IN;
    }

    /**
     * @param roadType a road type
     * @return the speed at which a time iso spreads off the road from arcs of that type
     */
    public Velocity getAmbientSpeed(RoadType roadType) {
        // An override for the road type wins. Without one, the common default applies.
        Velocity result = get(AMBIENT_SPEED + roadType.name());
        return result != null ? result : this.<Velocity>get("defaultAmbientSpeed");
    }

    /**
     * @param roadType a road type
     * @param speed the speed at which a time iso spreads off the road from arcs of that type
     */
    public void addAmbientSpeedOverride(RoadType roadType, Velocity speed) {
        set(AMBIENT_SPEED + roadType.name(), speed);
    }

    /** @param speed the speed at which a time iso spreads off the road, for every road type */
    public void setDefaultAmbientSpeed(Velocity speed) {
        set("defaultAmbientSpeed", speed);
    }

    /**
     * @param roadType a road type
     * @return the share of the remaining distance by which a distance iso spreads off the road
     *         from arcs of that type
     */
    public double getPropagationFactor(RoadType roadType) {
        // addPropagationFactorOverride boxes the factor as Double, so this cast holds.
        Double result = get(PROPAGATION_FACTOR + roadType.name());
        return result != null ? result : this.<Double>get("defaultPropagationFactor");
    }

    /**
     * @param roadType a road type
     * @param factor the share of the remaining distance by which a distance iso spreads off the
     *            road from arcs of that type
     */
    public void addPropagationFactorOverride(RoadType roadType, double factor) {
        set(PROPAGATION_FACTOR + roadType.name(), factor);
    }

    /** @param factor the share of the remaining distance by which a distance iso spreads off the road */
    public void setDefaultPropagationFactor(double factor) {
        set("defaultPropagationFactor", factor);
    }

    /** @return the farthest an iso spreads off a road */
    public Length getMaxOffRoadDistance() {
        return get("maxOffRoadDistance");
    }

    /** @param distance the farthest an iso spreads off a road */
    public void setMaxOffRoadDistance(Length distance) {
        set("maxOffRoadDistance", distance);
    }

    /** @return how much the iso polygons are simplified, 0 to 1 */
    public double getSimplificationFactor() {
        return this.<Double>get("simplificationFactor");
    }

    /** @param factor how much the iso polygons are simplified, 0 to 1 */
    public void setSimplificationFactor(double factor) {
        set("simplificationFactor", factor);
    }

    /** @return whether holes of the iso polygons are kept */
    public boolean getReturnHoles() {
        return this.<Boolean>get("returnHoles");
    }

    /** @param value whether holes of the iso polygons are kept */
    public void setReturnHoles(boolean value) {
        set("returnHoles", value);
    }

    /** @return whether separate islands of the iso polygons are kept */
    public boolean getReturnIslands() {
        return this.<Boolean>get("returnIslands");
    }

    /** @param value whether separate islands of the iso polygons are kept */
    public void setReturnIslands(boolean value) {
        set("returnIslands", value);
    }

    /** @return the result: 0 polygons, 1 the start node, 2 the reachable nodes */
    public int getResultType() {
        return this.<Integer>get("resultType");
    }

    /** @param type the result: 0 polygons, 1 the start node, 2 the reachable nodes */
    public void setResultType(int type) {
        set("resultType", type);
    }

    /** @return the banding: 0 each cost's whole area, 1 the band beyond the next smaller cost */
    public int getBandingStyle() {
        // With costs of 5 and 10 minutes, style 1 gives the 10-minute area less the 5-minute area.
        return this.<Integer>get("bandingStyle");
    }

    /** @param style the banding: 0 each cost's whole area, 1 the band beyond the next smaller cost */
    public void setBandingStyle(int style) {
        set("bandingStyle", style);
    }
}
