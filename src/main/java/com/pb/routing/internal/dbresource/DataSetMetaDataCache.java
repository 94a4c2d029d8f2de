package com.pb.routing.internal.dbresource;

import com.pb.routing.internal.common.dbsource.DataSetMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache implementation for data set meta data json.
 */
public final class DataSetMetaDataCache implements Serializable
{
    /**
     * Cache map
     */
    private Map<String, DataSetMetaData> m_cache;

    DataSetMetaDataCache()
    {
        m_cache = new HashMap<String, DataSetMetaData>();
    }

    /**
     * Adds the {@link DataSetMetaData} to cache
     *
     * @param id key of the cache map
     * @param metaData value of the cache map
     *
     * @return previous value for the key, or null if there was none
     */
    public DataSetMetaData add(String id, DataSetMetaData metaData)
    {
        // A later add with the same id replaces the earlier metadata.
        return m_cache.put(id, metaData);
    }

    /**
     * Returns the {@link DataSetMetaData} for the queried key
     *
     * @param id key of the cache
     *
     * @return data set meta data cache object
     */
    public DataSetMetaData get(String id)
    {
        return m_cache.get(id);
    }

    public List<DataSetMetaData> getAll()
    {
        // Returns a read-only snapshot; later cache changes do not appear in the returned list.
        List<DataSetMetaData> metaDataList = new ArrayList<>();
        metaDataList.addAll(m_cache.values());
        return Collections.unmodifiableList(metaDataList);
    }

    /**
     * Returns cache state
     *
     * @return true if cache is empty
     */
    public boolean isEmpty()
    {
        return m_cache.size() == 0;
    }

    /**
     * Clears cache
     */
    public void clear()
    {
        m_cache.clear();
    }
}
