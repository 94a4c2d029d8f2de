package com.pb.routing.common;

/**
 * Options that the engine applies to every query of an instance.
 */
public class ProcessingOptions {

    /**
     * Both settings are final, so every query run with this instance sees the same options.
     */
    private final boolean m_allowFallback;
    private final boolean m_useExtendedCalculation;

    /**
     * @param allowFallback whether a query that finds no path on the major roads falls back to a
     *            search on all roads
     * @param useExtendedCalculation whether the bidirectional search uses the extended calculation
     */
    public ProcessingOptions(boolean allowFallback, boolean useExtendedCalculation) {
        m_allowFallback = allowFallback;
        m_useExtendedCalculation = useExtendedCalculation;
    }

    /** @return whether a query that finds no path falls back to another search */
    public boolean allowFallback() {
        return m_allowFallback;
    }

    /** @return whether the bidirectional search uses the extended calculation */
    public boolean useExtendedCalculation() {
        return m_useExtendedCalculation;
    }
}
