/*
 * Reads a dataset's metadata.json into a DataSetMetaData, checks its required fields, and holds
 * parsed results in a DataSetMetaDataCache keyed by id. build returns null for a missing or empty
 * file, or when unmarshalling fails with code 4162. It rethrows any other RoutingException, and
 * validateMetaData throws a RoutingRuntimeException at the first rule broken. build never writes
 * to the cache itself; MetaDataManager calls build and then add, keyed by the routing id.
 */
package com.pb.routing.internal.dbresource;

import com.mapinfo.midev.coordsys.factory.CoordSysFactory;
import com.pb.routing.common.util.RoutingUtils;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.exceptions.RoutingRuntimeException;
import com.pb.routing.internal.common.dbsource.DataSetMetaData;
import com.pb.routing.internal.common.dbsource.DataSetMetaDataExt;
import com.pb.routing.internal.common.dbsource.HistoricSpeedBounds;
import com.pb.routing.internal.common.dbsource.HistoricTrafficTimeBuckets;
import com.pb.routing.internal.common.dbsource.json.JSONUnmarshaller;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DataSetManager implements Serializable
{
	private static final Log LOGGER = LogFactory.getLog("com.pb.routing");

	/**
	 * Cache of data set meta data
	 */
	private DataSetMetaDataCache m_dataSetMetaDataCache;

	public DataSetManager()
	{
		m_dataSetMetaDataCache = new DataSetMetaDataCache();
	}

	/**
	 * Returns data set meta data by data set id
	 *
	 * @param id data set id
	 * @return {@link DataSetMetaData}
	 */
	public DataSetMetaData get(String id)
	{
		// The cache is a HashMap, so an id that was never added yields null.
		return m_dataSetMetaDataCache.get(id);
	}

	public List<DataSetMetaData> getAll()
	{
		return m_dataSetMetaDataCache.getAll();
	}

	/**
	 * Adds data set meta data
	 *
	 * @param id data set meta data id
	 * @return {@link DataSetMetaData}
	 */
	public DataSetMetaData add(String id, DataSetMetaData metaData)
	{
		return m_dataSetMetaDataCache.add(id, metaData);
	}

	/**
	 * Reads data set meta data file, *<b>metadata.json</b>.
	 *
	 * @param metaDataFile data set meta data JSON file
	 * @return {@link DataSetMetaData}, or null if the file is missing, empty or not readable as meta data
	 * @throws RoutingException when unmarshalling the file fails
	 */
	public DataSetMetaData build(File metaDataFile) throws RoutingException
	{
		// A zero length means an empty file; both cases log message 4162 with the absolute path
		// and return null rather than failing.
		if (!metaDataFile.exists() || metaDataFile.length() == 0)
		{
			LOGGER.warn(RoutingUtils.getRoutingBundleMessage(4162, new Object[]{metaDataFile.getAbsolutePath()}));
			return null;
		}

		DataSetMetaData metaData;

		//skip processing of meta data & go ahead. ConfigurationProcessor takes the decision.
		try
		{
			metaData = (DataSetMetaData) new JSONUnmarshaller().unmarshall(metaDataFile, DataSetMetaData.class);
		}
		catch (RoutingException re)
		{
			// Code 4162 is treated like a missing file, so null lets ConfigurationProcessor keep
			// the path without a routing id; any other code propagates.
			if (re.getCode() == 4162)
			{
				return null;
			}
			throw re;
		}

		// Validation runs only on parsed data; its exceptions are unchecked, so they leave build
		// although only RoutingException is declared.
		validateMetaData(metaData);
		return metaData;
	}


	private void validateMetaData(DataSetMetaData metaData)
	{
		// This runs before the ext null check below. A present ext with a blank routing id fails
		// with 4191 ahead of the name check, whereas a missing ext fails with 4302 only after
		// name, description, vintage, component and product pass.
		if (metaData.getExt() != null && StringUtils.isBlank(metaData.getExt().getRoutingId()))
		{
			throw new RoutingRuntimeException(4191, (String) null, null);
		}
		if (StringUtils.isBlank(metaData.getName()))
		{
			throw new RoutingRuntimeException(4192, (String) null, null);
		}
		if (StringUtils.isBlank(metaData.getDescription()))
		{
			throw new RoutingRuntimeException(4197, (String) null, null);
		}
		if (StringUtils.isBlank(metaData.getVintage()))
		{
			throw new RoutingRuntimeException(4195, (String) null, null);
		}
		if (StringUtils.isBlank(metaData.getComponent()))
		{
			throw new RoutingRuntimeException(4198, (String) null, null);
		}
		if (StringUtils.isBlank(metaData.getProduct()))
		{
			throw new RoutingRuntimeException(4199, (String) null, null);
		}
		DataSetMetaDataExt ext = metaData.getExt();
		if (ext == null)
		{
			throw new RoutingRuntimeException(4302, (String) null, null);
		}
		if (StringUtils.isBlank(ext.getType()))
		{
			throw new RoutingRuntimeException(4193, (String) null, null);
		}
		if (StringUtils.isBlank(ext.getLocale()))
		{
			throw new RoutingRuntimeException(4194, (String) null, null);
		}
		HistoricTrafficTimeBuckets historicTrafficTimeBuckets = ext.getHistoricTrafficTimeBuckets();

		// Time buckets are optional, but when present all four must exist (4303), no bound may be
		// negative (4305), and no bucket may have both bounds zero (4304). For example, amPeak
		// 0..0 fails with 4304 while amPeak 0..5 passes.
		if (historicTrafficTimeBuckets != null)
		{
			HistoricSpeedBounds amPeak = historicTrafficTimeBuckets.getAmPeak();
			HistoricSpeedBounds pmPeak = historicTrafficTimeBuckets.getPmPeak();
			HistoricSpeedBounds offPeak = historicTrafficTimeBuckets.getOffPeak();
			HistoricSpeedBounds nightTime = historicTrafficTimeBuckets.getNightTime();

			if (amPeak == null || pmPeak == null || nightTime == null || offPeak == null)
			{
				throw new RoutingRuntimeException(4303, (String) null, null);
			}

			if ((amPeak.getLowerBound() < 0 || amPeak.getUpperBound() < 0) ||
				(pmPeak.getLowerBound() < 0 || pmPeak.getUpperBound() < 0) ||
				(offPeak.getLowerBound() < 0 || offPeak.getUpperBound() < 0) ||
				(nightTime.getLowerBound() < 0 || nightTime.getUpperBound() < 0))
			{
				throw new RoutingRuntimeException(4305, (String) null, null);
			}

			if ((amPeak.getLowerBound() == 0 && amPeak.getUpperBound() == 0) ||
				(pmPeak.getLowerBound() == 0 && pmPeak.getUpperBound() == 0) ||
				(offPeak.getLowerBound() == 0 && offPeak.getUpperBound() == 0) ||
				(nightTime.getLowerBound() == 0 && nightTime.getUpperBound() == 0))
			{
				throw new RoutingRuntimeException(4304, (String) null, null);
			}
		}

		List<Double> bbox = ext.getBbox();
		if (bbox == null)
		{
			throw new RoutingRuntimeException(4196, (String) null, null);
		}

		int length = bbox.size();

		// The bounding box must hold a nonzero, even count of numbers: four values pass, while
		// three or none fail with 4300.
		if (length == 0 || length % 2 != 0)
		{
			throw new RoutingRuntimeException(4300, (String) null, null);
		}

		String crs = ext.getCrs();

		if (StringUtils.isBlank(crs))
		{
			throw new RoutingRuntimeException(4301, (String) null, null);
		}

		try
		{
			// The returned coordinate system is discarded; the call only proves the CRS string
			// resolves, and any exception becomes 4181 carrying the crs.
			CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(crs);
		}
		catch (Exception e)
		{
			throw new RoutingRuntimeException(4181, (String) null, new Object[]{crs});
		}
	}
}
