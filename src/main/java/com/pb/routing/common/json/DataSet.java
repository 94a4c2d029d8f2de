package com.pb.routing.common.json;

import java.io.Serializable;
import java.util.List;

/**
 * A data set of a configuration: an id and the paths of its directories.
 */
public class DataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Set through setId and setPaths, so the JSON property names are id and paths. Each stays null
     * when absent.
     */
    private String m_id;
    private List<String> m_paths;

    /** @return the id */
    public String getId() {
        return m_id;
    }

    /** @param id the id */
    public void setId(String id) {
        m_id = id;
    }

    /** @return the paths of the data set directories, or of directories above them */
    public List<String> getPaths() {
        return m_paths;
    }

    /** @param paths the paths of the data set directories, or of directories above them */
    public void setPaths(List<String> paths) {
        m_paths = paths;
    }
}
