package com.pb.routing.internal.common.dbsource;

import java.io.Serializable;

/**
 * The times of day that a data set's historic speeds are for.
 */
public class HistoricTrafficTimeBuckets implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Each time of day is null when its key (amPeak, pmPeak, offPeak or nightTime) is missing.
     * Readers must check each one separately, because one may be present while another is absent.
     */
    private HistoricSpeedBounds m_amPeak;
    private HistoricSpeedBounds m_pmPeak;
    private HistoricSpeedBounds m_offPeak;
    private HistoricSpeedBounds m_nightTime;

    /** @return the morning peak */
    public HistoricSpeedBounds getAmPeak() {
        return m_amPeak;
    }

    /** @param amPeak the morning peak */
    public void setAmPeak(HistoricSpeedBounds amPeak) {
        m_amPeak = amPeak;
    }

    /** @return the evening peak */
    public HistoricSpeedBounds getPmPeak() {
        return m_pmPeak;
    }

    /** @param pmPeak the evening peak */
    public void setPmPeak(HistoricSpeedBounds pmPeak) {
        m_pmPeak = pmPeak;
    }

    /** @return the off-peak time */
    public HistoricSpeedBounds getOffPeak() {
        return m_offPeak;
    }

    /** @param offPeak the off-peak time */
    public void setOffPeak(HistoricSpeedBounds offPeak) {
        m_offPeak = offPeak;
    }

    /** @return the night */
    public HistoricSpeedBounds getNightTime() {
        return m_nightTime;
    }

    /** @param nightTime the night */
    public void setNightTime(HistoricSpeedBounds nightTime) {
        m_nightTime = nightTime;
    }
}
