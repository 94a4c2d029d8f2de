package com.pb.routing.common.json;

import java.io.Serializable;
import java.util.List;

/**
 * A database of a configuration: a name and the ids of its data sets.
 */
public class Database implements Serializable {

    private static final long serialVersionUID = 1L;

    private String m_name;
    /**
     * Entries are read as whole DataSet objects, with id and paths, from the JSON property
     * dataSets.
     */
    private List<DataSet> m_dataSets;

    /** @return the name */
    public String getName() {
        return m_name;
    }

    /** @param name the name */
    public void setName(String name) {
        m_name = name;
    }

    /** @return the data sets, by id */
    public List<DataSet> getDataSets() {
        return m_dataSets;
    }

    /** @param dataSets the data sets, by id */
    public void setDataSets(List<DataSet> dataSets) {
        m_dataSets = dataSets;
    }
}
