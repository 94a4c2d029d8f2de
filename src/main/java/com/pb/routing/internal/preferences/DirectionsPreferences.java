package com.pb.routing.internal.preferences;

import com.mapinfo.midev.unit.Angle;
import com.mapinfo.midev.unit.AngularUnit;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences of the driving directions of a route: whether they are returned, their style and
 * what they show.
 */
public class DirectionsPreferences extends PreferenceValues {

    private static final long serialVersionUID = 1L;

    /**
     * This one map serves every instance and is returned as-is by getBuiltInDefaults. A change to
     * it would change the defaults everywhere.
     */
    private static final Map<String, Object> BUILT_IN = new HashMap<>();

    static {
        BUILT_IN.put("returnDirections", Boolean.FALSE);
        // The casts box to Byte here and to Short for focus, matching the casts in
        // getDirectionsStyle and getFocus. A plain int 0 would throw ClassCastException on read.
        BUILT_IN.put("directionsStyle", (byte) 0);
        BUILT_IN.put("directionBreakTurnAngle", new Angle(60.0, AngularUnit.DEGREE));
        BUILT_IN.put("focus", (short) 0);
        BUILT_IN.put("showDistance", Boolean.TRUE);
        BUILT_IN.put("showTime", Boolean.TRUE);
        BUILT_IN.put("showPrimaryNameOnly", Boolean.FALSE);
        // An empty name selects the default directions generator.
        BUILT_IN.put("directionsGeneratorName", "");
    }

    @Override
    protected Map<String, Object> getBuiltInDefaults() {
        return BUILT_IN;
    }

    /** @return whether directions are returned; false by default */
    public boolean getReturnDirections() {
        return this.<Boolean>get("returnDirections");
    }

    /** @param value whether directions are returned */
    public void setReturnDirections(boolean value) {
        set("returnDirections", value);
    }

    /** @return the directions style: 0 normal, 1 terse */
    public byte getDirectionsStyle() {
        return this.<Byte>get("directionsStyle");
    }

    /** @param value the directions style: 0 normal, 1 terse */
    public void setDirectionsStyle(byte value) {
        set("directionsStyle", value);
    }

    /** @return the turn angle from which a turn starts a new direction; 60 degrees by default */
    public Angle getDirectionBreakTurnAngle() {
        return get("directionBreakTurnAngle");
    }

    /** @param value the turn angle from which a turn starts a new direction */
    public void setDirectionBreakTurnAngle(Angle value) {
        set("directionBreakTurnAngle", value);
    }

    /**
     * @return the focus: 0 the whole route, 1 up to the first primary highway, 2 from the last
     *         primary highway
     */
    public short getFocus() {
        return this.<Short>get("focus");
    }

    /** @param value the focus: 0 the whole route, 1 up to the first, 2 from the last primary highway */
    public void setFocus(short value) {
        set("focus", value);
    }

    /** @return whether each direction shows its distance; true by default */
    public boolean getShowDistance() {
        return this.<Boolean>get("showDistance");
    }

    /** @param value whether each direction shows its distance */
    public void setShowDistance(boolean value) {
        set("showDistance", value);
    }

    /** @return whether each direction shows its time; true by default */
    public boolean getShowTime() {
        return this.<Boolean>get("showTime");
    }

    /** @param value whether each direction shows its time */
    public void setShowTime(boolean value) {
        set("showTime", value);
    }

    /** @return whether only the primary street name is shown, without alternate names */
    public boolean getShowPrimaryNameOnly() {
        return this.<Boolean>get("showPrimaryNameOnly");
    }

    /** @param value whether only the primary street name is shown */
    public void setShowPrimaryNameOnly(boolean value) {
        set("showPrimaryNameOnly", value);
    }

    /** @return the name of the directions generator to use; empty for the default */
    public String getDirectionsGeneratorName() {
        return get("directionsGeneratorName");
    }

    /** @param value the name of the directions generator to use */
    public void setDirectionsGeneratorName(String value) {
        set("directionsGeneratorName", value);
    }

    /**
     * @param defaults the instance's defaults
     * @return whether a value set here differs from the defaults
     */
    boolean applyDefaults(DirectionsPreferences defaults) {
        return applyValues(defaults);
    }
}
