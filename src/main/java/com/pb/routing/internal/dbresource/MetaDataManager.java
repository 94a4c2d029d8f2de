package com.pb.routing.internal.dbresource;

import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.common.dbsource.DataSetMetaData;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class MetaDataManager implements Serializable
{
	/**
	 * Singleton instance
	 */
	private static final MetaDataManager INSTANCE = new MetaDataManager();

	/**
	 * Builds and caches the data set meta data
	 */
	private DataSetManager m_dataSetManager;

	public static MetaDataManager getInstance()
	{
		return INSTANCE;
	}

	private MetaDataManager()
	{
		m_dataSetManager = new DataSetManager();
	}

	/**
	 * @param id data set routing id
	 * @return cached data set meta data for the id, or null
	 */
	public DataSetMetaData getDataSetMetaData(String id)
	{
		return m_dataSetManager.get(id);
	}

	/**
	 * @return all cached data set meta data
	 */
	public List<DataSetMetaData> getAllDataSetMetaData()
	{
		return m_dataSetManager.getAll();
	}

	/**
	 * @param id       data set routing id
	 * @param metaData data set meta data
	 * @return previously cached meta data for the id, or null
	 */
	public DataSetMetaData add(String id, DataSetMetaData metaData)
	{
		return m_dataSetManager.add(id, metaData);
	}

	/**
	 * Reads data set meta data file, *<b>metadata.json</b>, and caches it by its routing id.
	 *
	 * @param metaDataFile data set meta data JSON file
	 * @return {@link DataSetMetaData}
	 * @throws RoutingException when unmarshalling the file fails
	 */
	public DataSetMetaData buildDataSetMetaData(File metaDataFile) throws RoutingException
	{
		DataSetMetaData metaData = m_dataSetManager.build(metaDataFile);

		if (metaData != null)
		{
			// build returns only validated metadata, and validation guarantees ext is non-null
			// here.
			String routingId = metaData.getExt().getRoutingId();

			if (StringUtils.isNotBlank(routingId))
			{
				add(routingId, metaData);
			}
		}

		return metaData;
	}
}
