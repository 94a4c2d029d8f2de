package com.pb.routing.internal.common.dbsource;

import java.io.Serializable;

/**
 * The metadata of a data set, read from its metadata.json.
 */
public class DataSetMetaData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Jackson fills these through the setters, so each JSON key follows its accessor name: name,
     * description, vintage, component, product and ext. Renaming an accessor changes the key it
     * reads. Adding a constructor with parameters would remove the implicit no-argument one
     * Jackson needs.
     */
    private String m_name;
    private String m_description;
    private String m_vintage;
    private String m_component;
    private String m_product;
    /**
     * Null when the file has no ext key, so callers must check it before reading routing data.
     */
    private DataSetMetaDataExt m_ext;

    /** @return the name */
    public String getName() {
        return m_name;
    }

    /** @param name the name */
    public void setName(String name) {
        m_name = name;
    }

    /** @return the description */
    public String getDescription() {
        return m_description;
    }

    /** @param description the description */
    public void setDescription(String description) {
        m_description = description;
    }

    /** @return the vintage */
    public String getVintage() {
        return m_vintage;
    }

    /** @param vintage the vintage */
    public void setVintage(String vintage) {
        m_vintage = vintage;
    }

    /** @return the component */
    public String getComponent() {
        return m_component;
    }

    /** @param component the component */
    public void setComponent(String component) {
        m_component = component;
    }

    /** @return the product */
    public String getProduct() {
        return m_product;
    }

    /** @param product the product */
    public void setProduct(String product) {
        m_product = product;
    }

    /** @return the routing extension */
    public DataSetMetaDataExt getExt() {
        return m_ext;
    }

    /** @param ext the routing extension */
    public void setExt(DataSetMetaDataExt ext) {
        m_ext = ext;
    }
}
