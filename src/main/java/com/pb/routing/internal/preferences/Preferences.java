package com.pb.routing.internal.preferences;

import com.mapinfo.midev.unit.AngularUnit;
import com.mapinfo.midev.unit.LinearUnit;
import com.mapinfo.midev.unit.TimeUnit;
import com.mapinfo.midev.unit.VelocityUnit;
import com.pb.routing.common.LocalTime;
import com.pb.routing.common.RoadType;
import com.pb.routing.enums.HistoricSpeedBucket;
import com.pb.routing.internal.update.Update;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The preferences of a request: units, time-out, what the result holds, how the route is
 * costed, and updates that apply to this request only. A value the caller leaves unset is taken
 * from the instance's defaults ({@link #applyDefaults}) or, failing that, from the built-in
 * default.
 */
public class Preferences extends PreferenceValues {

    private static final long serialVersionUID = 1L;

    /**
     * A travel preference is stored under this prefix plus the road type's enum name.
     * getTravelPreferences parses that name back.
     */
    private static final String TRAVEL_PREFERENCE = "travelPreference.";

    /** Built-in defaults of the values every kind of preferences has. */
    protected static final Map<String, Object> BUILT_IN = new HashMap<>();

    static {
        // Subclasses copy this map during their own class initialisation, which runs after this
        // block, so every value put here reaches them.
        BUILT_IN.put("distanceUnit", LinearUnit.METER);
        BUILT_IN.put("timeUnit", TimeUnit.SECOND);
        BUILT_IN.put("speedUnit", VelocityUnit.KPH);
        BUILT_IN.put("returnSegmentData", Boolean.FALSE);
        // Stored as Short, as is optimizeBy, because their getters cast to Short. An int here
        // would throw ClassCastException.
        BUILT_IN.put("returnSegmentGeometry", (short) 0);
        BUILT_IN.put("optimizeBy", (short) 1);
        // 60000 ms is 60 seconds.
        BUILT_IN.put("timeout", 60000);
        BUILT_IN.put("userLocale", Locale.ENGLISH);
        BUILT_IN.put("historicSpeedBucket", HistoricSpeedBucket.NONE);
        BUILT_IN.put("majorRoadsOnly", Boolean.FALSE);
        BUILT_IN.put("usePersistentUpdates", Boolean.TRUE);
        BUILT_IN.put("avoidTollRoad", Boolean.FALSE);
        BUILT_IN.put("localRoadsLoadFactor", 1);
    }

    /**
     * Created per instance and never replaced. Its values are merged with the defaults in
     * applyDefaults.
     */
    private final DirectionsPreferences m_directionsPreferences = new DirectionsPreferences();
    /**
     * Not merged in applyDefaults, so the updates stay those of this request.
     */
    private final DynamicUpdatePreferences m_dynamicUpdatePreferences = new DynamicUpdatePreferences();
    /**
     * Null until set, or until taken from the defaults.
     */
    private TimePreferences m_timePreferences;

    @Override
    protected Map<String, Object> getBuiltInDefaults() {
        return BUILT_IN;
    }

    /**
     * Takes every value this request left unset from the instance's defaults.
     *
     * @param defaults the instance's defaults
     * @return whether the caller set a value that differs from the defaults
     */
    public boolean applyDefaults(Preferences defaults) {
        boolean overridden = applyValues(defaults);
        // |= does not short-circuit, so the directions defaults are applied even when a named
        // value already differs.
        overridden |= m_directionsPreferences.applyDefaults(defaults.m_directionsPreferences);
        // The time preferences are taken as a whole, and only when this request has none. The
        // object is then shared with the defaults, so a later change through either side shows in
        // both. They do not count toward the result.
        if (m_timePreferences == null) {
            m_timePreferences = defaults.m_timePreferences;
        }
        return overridden;
    }

    /** @return the distance unit of the result; metres by default */
    public LinearUnit getDistanceUnitObject() {
        return get("distanceUnit");
    }

    /** @param unit the distance unit of the result */
    public void setDistanceUnit(LinearUnit unit) {
        set("distanceUnit", unit);
    }

    /** @return the time unit of the result; seconds by default */
    public TimeUnit getTimeUnitObject() {
        return get("timeUnit");
    }

    /** @param unit the time unit of the result */
    public void setTimeUnit(TimeUnit unit) {
        set("timeUnit", unit);
    }

    /** @param unit the speed unit of the result */
    public void setSpeedUnit(VelocityUnit unit) {
        set("speedUnit", unit);
    }

    /** @param value whether the result holds the data of each segment */
    public void setReturnSegmentData(boolean value) {
        set("returnSegmentData", value);
    }

    /** @param value the segment points returned: 0 none, 1 the end points, 2 all points */
    public void setReturnSegmentGeometry(short value) {
        set("returnSegmentGeometry", value);
    }

    /** @param value what the route minimises: 0 distance, 1 time */
    public void setOptimizeBy(short value) {
        set("optimizeBy", value);
    }

    /**
     * @param roadType a road type
     * @param level how much the road type is preferred or avoided, 0 to 3
     */
    public void setTravelPreference(RoadType roadType, short level) {
        set(TRAVEL_PREFERENCE + roadType.name(), level);
    }

    /** @return the time-out of the request in milliseconds */
    public int getTimeout() {
        return this.<Integer>get("timeout");
    }

    /** @param timeout the time-out of the request in milliseconds */
    public void setTimeout(int timeout) {
        set("timeout", timeout);
    }

    /** @return the locale of the directions */
    public Locale getUserLocale() {
        return get("userLocale");
    }

    /** @param locale the locale of the directions */
    public void setUserLocale(Locale locale) {
        set("userLocale", locale);
    }

    /** @return the historic speed bucket the route is costed with */
    public HistoricSpeedBucket getHistoricSpeedBucket() {
        return get("historicSpeedBucket");
    }

    /** @param bucket the historic speed bucket the route is costed with */
    public void setHistoricSpeedBucket(HistoricSpeedBucket bucket) {
        set("historicSpeedBucket", bucket);
    }

    /** @return whether only major roads are used */
    public boolean getMajorRoadsOnly() {
        return this.<Boolean>get("majorRoadsOnly");
    }

    /** @param value whether only major roads are used */
    public void setMajorRoadsOnly(boolean value) {
        set("majorRoadsOnly", value);
    }

    /** @return whether the instance's persistent updates apply; true by default */
    public boolean getUsePersistentUpdates() {
        return this.<Boolean>get("usePersistentUpdates");
    }

    /** @param value whether the instance's persistent updates apply */
    public void setUsePersistentUpdates(boolean value) {
        set("usePersistentUpdates", value);
    }

    /** @return whether toll roads are avoided */
    public boolean isAvoidTollRoad() {
        return this.<Boolean>get("avoidTollRoad");
    }

    /** @param value whether toll roads are avoided */
    public void setAvoidTollRoad(boolean value) {
        set("avoidTollRoad", value);
    }

    /** @return the factor by which the area of local roads loaded around a point grows; 1 by default */
    public int getLocalRoadsLoadFactor() {
        return this.<Integer>get("localRoadsLoadFactor");
    }

    /** @param factor the factor by which the area of local roads loaded around a point grows */
    public void setLocalRoadsLoadFactor(int factor) {
        set("localRoadsLoadFactor", factor);
    }

    /** @return the directions preferences, which the caller may change */
    public DirectionsPreferences getDirectionsPreferences() {
        return m_directionsPreferences;
    }

    /** @return the start or end time of the route, or null */
    public TimePreferences getTimePreferences() {
        return m_timePreferences;
    }

    /** @param timePreferences the start or end time of the route */
    public void setTimePreferences(TimePreferences timePreferences) {
        m_timePreferences = timePreferences;
    }

    /** @return the updates that apply to this request only */
    public DynamicUpdatePreferences getDynamicUpdatePrefs() {
        return m_dynamicUpdatePreferences;
    }

    /** @return the unit preferences */
    public UnitPreferences getUnitPreferences() {
        // Returns a new inner view on each call. It reads this object's values live, so later
        // changes show through. Serializing the view also serializes this Preferences.
        return new UnitPreferences();
    }

    /** @return the segment data preferences */
    public SegmentDataPreferences getSegmentDataPreferences() {
        return new SegmentDataPreferences();
    }

    /** @return the algorithm preferences */
    public AlgorithmPreferences getAlgorithmPreferences() {
        return new AlgorithmPreferences();
    }

    /** The units of a result. */
    public class UnitPreferences implements Serializable {

        private static final long serialVersionUID = 1L;

        /** @return the distance unit */
        public LinearUnit getDistanceUnitObject() {
            return Preferences.this.getDistanceUnitObject();
        }

        /** @return the time unit */
        public TimeUnit getTimeUnitObject() {
            return Preferences.this.getTimeUnitObject();
        }

        /** @return the speed unit */
        public VelocityUnit getSpeedUnitObject() {
            return get("speedUnit");
        }

        /** @return the unit of turn angles: degrees */
        public AngularUnit getAngularUnitObject() {
            // Turn angles are always in degrees, and there is no setter.
            return AngularUnit.DEGREE;
        }
    }

    /** What a result holds of each segment. */
    public class SegmentDataPreferences implements Serializable {

        private static final long serialVersionUID = 1L;

        /** @return whether the data of each segment is returned */
        public boolean getReturnSegmentData() {
            return Preferences.this.<Boolean>get("returnSegmentData");
        }

        /** @return the segment points returned: 0 none, 1 the end points, 2 all points */
        public short getReturnSegmentGeometry() {
            return Preferences.this.<Short>get("returnSegmentGeometry");
        }
    }

    /** How a route is costed. */
    public class AlgorithmPreferences implements Serializable {

        private static final long serialVersionUID = 1L;

        /** @return what the route minimises: 0 distance, 1 time */
        public short getOptimizeBy() {
            return Preferences.this.<Short>get("optimizeBy");
        }

        /** @return the preference level of each road type the caller set one for */
        public Map<RoadType, Short> getTravelPreferences() {
            Map<RoadType, Short> result = new EnumMap<>(RoadType.class);
            // Lists only values the caller set or applyDefaults copied in. There are no built-in
            // travel preferences, so road types without one are absent.
            for (Map.Entry<String, Object> e : getValues().entrySet()) {
                if (e.getKey().startsWith(TRAVEL_PREFERENCE)) {
                    // The suffix is an enum name written by setTravelPreference, so valueOf
                    // matches it. The EnumMap orders the result by road type.
                    result.put(RoadType.valueOf(e.getKey().substring(TRAVEL_PREFERENCE.length())), (Short) e.getValue());
                }
            }
            return result;
        }
    }

    /** The start or the end time of a route, absolute or local to the time zone of its point. */
    public static class TimePreferences implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The four times are independent fields, and nothing here checks how many of them are set.
         */
        private Calendar m_startTime;
        private Calendar m_endTime;
        private LocalTime m_localStartTime;
        private LocalTime m_localEndTime;

        /** @return the start time, or null */
        public Calendar getStartTime() {
            return m_startTime;
        }

        /** @param time the start time */
        public void setStartTime(Calendar time) {
            m_startTime = time;
        }

        /** @return the end time, or null */
        public Calendar getEndTime() {
            return m_endTime;
        }

        /** @param time the end time */
        public void setEndTime(Calendar time) {
            m_endTime = time;
        }

        /** @return the start time local to the start point, or null */
        public LocalTime getLocalStartTime() {
            return m_localStartTime;
        }

        /** @param time the start time local to the start point */
        public void setLocalStartTime(LocalTime time) {
            m_localStartTime = time;
        }

        /** @return the end time local to the end point, or null */
        public LocalTime getLocalEndTime() {
            return m_localEndTime;
        }

        /** @param time the end time local to the end point */
        public void setLocalEndTime(LocalTime time) {
            m_localEndTime = time;
        }
    }

    /** Updates that apply to one request only. */
    public static class DynamicUpdatePreferences implements Serializable {

        private static final long serialVersionUID = 1L;

        private final UpdateList m_updates = new UpdateList();

        /** @return the updates */
        public UpdateList getUpdates() {
            return m_updates;
        }
    }

    /** A list of updates. */
    public static class UpdateList implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Starts as an empty array, so the updates of a fresh list are never null.
         */
        private Update[] m_updates = new Update[0];

        /** @return the updates; empty by default */
        public Update[] getUpdates() {
            return m_updates;
        }

        /** @param updates the updates */
        public void setUpdates(Update[] updates) {
            // The array is held as given, not copied.
            m_updates = updates;
        }
    }
}
