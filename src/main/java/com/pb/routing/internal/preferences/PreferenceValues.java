package com.pb.routing.internal.preferences;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Holds preference values by name: the values a caller set, over built-in defaults. Defaults of
 * an instance are applied to a request's preferences by copying every value the request left
 * unset.
 */
abstract class PreferenceValues implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The values set, by name. */
    private final Map<String, Object> m_values = new TreeMap<>();

    /** @return the built-in default of each named value */
    protected abstract Map<String, Object> getBuiltInDefaults();

    /**
     * @param name a value name
     * @return the value set, or its built-in default
     */
    @SuppressWarnings("unchecked")
    protected <T> T get(String name) {
        // A value set here wins. A name with no built-in default gives null. The cast is
        // unchecked, so a wrong type fails only where the caller uses the result.
        Object result = m_values.get(name);
        return (T) (result != null ? result : getBuiltInDefaults().get(name));
    }

    /**
     * @param name a value name
     * @param value the value; null unsets it
     */
    protected void set(String name, Object value) {
        // Null removes the name, so get falls back to the built-in default again. The map never
        // holds null.
        if (value == null) {
            m_values.remove(name);
        } else {
            m_values.put(name, value);
        }
    }

    /** @return the names and values set, in name order */
    protected Map<String, Object> getValues() {
        // Returns the live map, not a copy, so changes made through it change this object.
        return m_values;
    }

    /**
     * Copies each value of the defaults that is not set here.
     *
     * @param defaults the defaults
     * @return whether a value set here differs from the defaults' value
     */
    protected boolean applyValues(PreferenceValues defaults) {
        boolean overridden = false;
        for (Map.Entry<String, Object> e : m_values.entrySet()) {
            // Compares against defaults.get. A set value equal to the defaults' set value, or to
            // their built-in, does not count as overridden.
            if (!Objects.equals(e.getValue(), defaults.get(e.getKey()))) {
                overridden = true;
            }
        }
        for (Map.Entry<String, Object> e : defaults.m_values.entrySet()) {
            // putIfAbsent keeps what the caller set, and the defaults' value objects are shared,
            // not copied. Names the defaults left unset are not copied, so their built-ins still
            // come from this object.
            m_values.putIfAbsent(e.getKey(), e.getValue());
        }
        return overridden;
    }

    /**
     * @param all whether the built-in defaults are listed too, or only the values set
     * @return the values as {@code name=value} pairs
     */
    public String toString(boolean all) {
        Map<String, Object> shown = new TreeMap<>();
        if (all) {
            shown.putAll(getBuiltInDefaults());
        }
        // Set values go in after the built-ins so they replace them.
        shown.putAll(m_values);
        return getClass().getSimpleName() + shown;
    }

    @Override
    public String toString() {
        return toString(false);
    }
}
