package com.pb.routing.internal.common.dbsource;

import java.io.Serializable;
import java.util.List;

/**
 * The routing part of a data set's metadata.
 */
public class DataSetMetaDataExt implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * As with the outer metadata, the JSON keys follow the accessor names: routingId, type,
     * locale, bbox, crs and historicTrafficTimeBuckets.
     */
    private String m_routingId;
    private String m_type;
    private String m_locale;
    /**
     * The numbers are stored exactly as read. Nothing checks how many there are or that they form
     * pairs.
     */
    private List<Double> m_bbox;
    private String m_crs;
    /**
     * Null when the key is absent, which data sets without historic speeds rely on.
     */
    private HistoricTrafficTimeBuckets m_historicTrafficTimeBuckets;

    /** @return the routing id */
    public String getRoutingId() {
        return m_routingId;
    }

    /** @param routingId the routing id */
    public void setRoutingId(String routingId) {
        m_routingId = routingId;
    }

    /** @return the type */
    public String getType() {
        return m_type;
    }

    /** @param type the type */
    public void setType(String type) {
        m_type = type;
    }

    /** @return the locale */
    public String getLocale() {
        return m_locale;
    }

    /** @param locale the locale */
    public void setLocale(String locale) {
        m_locale = locale;
    }

    /** @return the bounding box, coordinate pairs */
    public List<Double> getBbox() {
        return m_bbox;
    }

    /** @param bbox the bounding box, coordinate pairs */
    public void setBbox(List<Double> bbox) {
        m_bbox = bbox;
    }

    /** @return the coordinate system of the bounding box */
    public String getCrs() {
        return m_crs;
    }

    /** @param crs the coordinate system of the bounding box */
    public void setCrs(String crs) {
        m_crs = crs;
    }

    /** @return the times of day of the historic speeds, or null */
    public HistoricTrafficTimeBuckets getHistoricTrafficTimeBuckets() {
        return m_historicTrafficTimeBuckets;
    }

    /** @param historicTrafficTimeBuckets the times of day of the historic speeds, or null */
    public void setHistoricTrafficTimeBuckets(HistoricTrafficTimeBuckets historicTrafficTimeBuckets) {
        m_historicTrafficTimeBuckets = historicTrafficTimeBuckets;
    }
}
