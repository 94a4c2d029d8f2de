package com.pb.routing.internal.common;

import java.io.Serializable;
import java.util.Set;

/**
 * A database of a database resource manager: its name, whether it is the default, and the
 * routing ids of its data sets.
 */
public class DatabaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String m_name;
    private final boolean m_default;
    private final Set<String> m_routingIds;

    /**
     * @param name the database name
     * @param isDefault whether it is the default database
     * @param routingIds the routing ids of its data sets
     */
    public DatabaseInfo(String name, boolean isDefault, Set<String> routingIds) {
        m_name = name;
        m_default = isDefault;
        // The set is kept as given, not copied, so later changes by the caller show through
        // getRoutingIds. Java serialization of this object fails unless the set passed in is
        // itself serializable.
        m_routingIds = routingIds;
    }

    /** @return the database name */
    public String getName() {
        return m_name;
    }

    /** @return whether it is the default database */
    public boolean isDefault() {
        return m_default;
    }

    /** @return the routing ids of its data sets */
    public Set<String> getRoutingIds() {
        return m_routingIds;
    }
}
