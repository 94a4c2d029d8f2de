package com.pb.routing.common.json;

import java.io.Serializable;
import java.util.List;

/**
 * A database resources configuration: the data sets, the databases made of them and the default database.
 */
public class DBResourcesConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Jackson fills these through the setters, so the JSON property names are dataSets, databases
     * and defaultDatabase, taken from the setter names, not the m_ fields.
     */
    private List<DataSet> m_dataSets;
    private List<Database> m_databases;
    private String m_defaultDatabase;

    /** @return the data sets, each an id and its paths */
    public List<DataSet> getDataSets() {
        // Returns the stored list itself, or null when the file has no dataSets entry.
        return m_dataSets;
    }

    /** @param dataSets the data sets, each an id and its paths */
    public void setDataSets(List<DataSet> dataSets) {
        m_dataSets = dataSets;
    }

    /** @return the databases */
    public List<Database> getDatabases() {
        return m_databases;
    }

    /** @param databases the databases */
    public void setDatabases(List<Database> databases) {
        m_databases = databases;
    }

    /** @return the name of the default database, or null */
    public String getDefaultDatabase() {
        return m_defaultDatabase;
    }

    /** @param defaultDatabase the name of the default database, or null */
    public void setDefaultDatabase(String defaultDatabase) {
        m_defaultDatabase = defaultDatabase;
    }
}
