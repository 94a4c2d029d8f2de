package com.pb.routing.internal.dbresource;

import com.pb.routing.common.json.DBResourcesConfiguration;
import com.pb.routing.common.json.DataSet;
import com.pb.routing.common.json.Database;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.RJSInstanceImpl;
import com.pb.routing.internal.common.DatabaseInfo;
import com.pb.routing.internal.common.dbsource.DataSetMetaData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes {@link DataSet}s, {@link Database}s on the database resources configuration JSON, generates the resources
 * referred to in RJS DB source properties.
 */
public final class ConfigurationProcessor
{
	private static final String DATA_SET_LIST = "datasetList";

	public static final String METADATA_FILE_NAME = "metadata.json";

	private static Logger log = LoggerFactory.getLogger(ConfigurationProcessor.class);

	/**
	 * Represents database resource configuration JSON. It's instantiated by the user and passed to Routing.
	 */
	private final DBResourcesConfiguration m_dbResourceConfiguration;

	/**
	 * Existing RJS DB source configuration from RJS configuration file.
	 */
	private final Properties m_dbProperties;

	/**
	 * Set of {@link DBResource}. It contains the elements of type {@link DBResource} configured by the user.
	 */
	private Set<DBResource> m_dbResources;

	/**
	 * The default database name configured by the user.
	 */
	private String m_defaultDatabase;

	/**
	 * <B>database name</B> and routing ids of the datasets which are part of this. All {@link DatabaseInfo} objects in
	 * this list exactly represent the {@link DBResource} objects present in {@link #m_dbResources}.
	 */
	private List<DatabaseInfo> m_databaseInfo;

	/**
	 * Builds and caches the dataset meta data.
	 */
	private MetaDataManager m_metaDataManager;

	/**
	 * Constructs the object for processing the database configuration JSON passed to Routing.
	 *
	 * @param dbResourcesConfiguration instance of {@link DBResourcesConfiguration}
	 * @param dbProperties             existing RJS DB source configuration from RJS configuration file
	 */
	ConfigurationProcessor(DBResourcesConfiguration dbResourcesConfiguration, Properties dbProperties)
	{
		m_dbResourceConfiguration = dbResourcesConfiguration;
		m_dbProperties            = dbProperties;
		m_dbResources             = new HashSet<DBResource>();
		m_databaseInfo            = new ArrayList<>();
		m_metaDataManager         = MetaDataManager.getInstance();
	}

	/**
	 * This method traverses all the data set paths, expands them into their data directories and generates
	 * {@link DBResource}s from the passed {@link DBResourcesConfiguration}.
	 *
	 * @throws RoutingException will be thrown if:
	 *                          <li>Configuration is not valid
	 *                          <li>Configurations share same dataset Id
	 *                          <li>Data set path does not exist
	 *                          <li>Data set path could not be traversed
	 *                          <li>The configured default database is not one of the configured databases
	 *                          <li>Database resource implementation is not able to process the configuration
	 */
	public void process() throws RoutingException
	{
		validateDbResources();
		boolean defaultDBConfigured = false;
		String defaultDatabase = m_dbResourceConfiguration.getDefaultDatabase();
		// Case-insensitive keys, so dataset ids "Roads" and "roads" count as the same id and the
		// second one is rejected as a duplicate.
		Map<String, List<String>> dataSetInfo = new CaseInsensitiveMap<>();

		for (DataSet dataSet : m_dbResourceConfiguration.getDataSets())
		{
			List<String> previousValue;
			//Expand the dataset paths into the data directories found below them
			try
			{
				List<String> expandedPath = expandDataSetPaths(dataSet.getPaths());
				// put returns the list stored earlier under the same id, so a non-null result
				// means two datasets share an id.
				previousValue = dataSetInfo.put(dataSet.getId(), expandedPath);
				log.info("DataSet Id: " + dataSet.getId() + ", Expanded Path: " + expandedPath);
			}
			catch (IllegalStateException ilse)
			{
				// The IllegalStateException from throwException always carries a RoutingException
				// as its cause, so the cast unwraps the original error code, 4312.
				throw new RoutingException((RoutingException) ilse.getCause());
			}
			if (previousValue != null)
			{
				throw new RoutingException(4175, new Object[]{dataSet.getId()});
			}
		}

		// validateDbResources has already rejected a null or empty database list, so this return
		// does not trigger after validation passes.
		if (m_dbResourceConfiguration.getDatabases() == null)
		{
			return;
		}

		for (Database database : m_dbResourceConfiguration.getDatabases())
		{
			String databaseName = database.getName();

			if (StringUtils.isBlank(databaseName))
			{
				throw new RoutingException(4171, null);
			}

			List<DataSet> dataSets = database.getDataSets();

			if (CollectionUtils.isEmpty(dataSets))
			{
				throw new RoutingException(4172, null);
			}

			List<String> consolidatedPaths = new ArrayList<>();
			Set<String> dataSetIds = new HashSet<String>();

			for (DataSet dataSet : dataSets)
			{
				List<String> dataSetPath = dataSetInfo.get(dataSet.getId());

				if (CollectionUtils.isEmpty(dataSetPath))
				{
					throw new RoutingException(4173, new Object[]{dataSet.getId()});
				}

				for (String path : dataSetPath)
				{
					if (StringUtils.isBlank(path))
					{
						throw new RoutingException(4174, null);
					}

					//throws exception if metadata is invalid. It also adds meta data to the cache.
					DataSetMetaData dataSetMetaData = processDataSetMetaData(new File(path));
					String routingId;

					// processDataSetMetaData returns null for a missing or empty metadata.json;
					// the path is still used, but it adds no routing id.
					if (dataSetMetaData != null)
					{
						routingId = dataSetMetaData.getExt().getRoutingId();

						if (StringUtils.isNotBlank(routingId))
						{
							dataSetIds.add(routingId);
						}
					}

					consolidatedPaths.add(path);
				}
			}

			/*
			 * All the paths of this database are merged into the RJS dataset list property.
			 */
			m_dbProperties.setProperty(DATA_SET_LIST, StringUtils.join(consolidatedPaths, ";"));

			// The default database name is compared ignoring case, and the stored default keeps
			// the configured spelling.
			if (database.getName().equalsIgnoreCase(defaultDatabase))
			{
				m_defaultDatabase   = defaultDatabase;
				defaultDBConfigured = true;
			}

			log.debug("Initializing RJSInstance for DB resource : " + databaseName);
			// getInstance reads m_dbProperties while datasetList still holds this database's
			// paths, so it must come after the setProperty call.
			addDBResource(new DBResource(databaseName, RJSInstanceImpl.getInstance(m_dbProperties)));
			DatabaseInfo databaseInfo = new DatabaseInfo(databaseName, databaseName.equalsIgnoreCase(defaultDatabase), dataSetIds);
			m_databaseInfo.add(databaseInfo);
		}

		/*
		 * A default database name was given, but none of the configured databases carries it.
		 */
		if (!defaultDBConfigured && StringUtils.isNotBlank(defaultDatabase))
		{
			throw new RoutingException(4169, new Object[]{defaultDatabase});
		}
	}

	/**
	 * Expands the paths configured for a dataset id. A path without sub directories is kept as it is. For a path with
	 * sub directories, every directory below it that contains a <B>metadata.json</B> file is looked up and its sub
	 * directories are collected as the data directories.
	 *
	 * @param paths paths for dataset id
	 * @return A list consisting of strings where each string represents a data directory for the given paths.
	 * @throws RoutingException thrown in following cases:
	 *                          <li>When dataset path does not exist</li>
	 *                          <li>I/O error while traversing dataset paths (wrapped in an
	 *                          {@link IllegalStateException})</li>
	 */
	private List<String> expandDataSetPaths(List<String> paths) throws RoutingException
	{
		List<String> expandedPaths = new ArrayList<>();

		for (String path : paths)
		{
			Path dataSetPath = Paths.get(new File(path).toURI());

			if (!Files.exists(dataSetPath))
			{
				throw new RoutingException(4313, new Object[]{dataSetPath.toAbsolutePath().toString()});
			}

			Stream<Path> subDirectories;

			try
			{
				// At depth 1 Files.find also yields the start directory itself, so that directory
				// is filtered out to count only the directories directly below it.
				subDirectories = Files.find(dataSetPath, 1, (p, attributes) -> attributes.isDirectory()).filter(p -> !p.equals(dataSetPath));

				// count() is a terminal operation and consumes the stream, so subDirectories
				// cannot be read again after this check; it is closed at once.
				long subDirectoryCount = subDirectories.count();
				subDirectories.close();
				if (subDirectoryCount == 0)
				{
					/*
					 * The user defined path does not have any sub directories.
					 */
					expandedPaths.add(path);
					continue;
				}

				/*
				 * The user defined path may be too general; the data directories lie somewhere below it.
				 */
				try (Stream<Path> files = Files.walk(dataSetPath))
				{
					// getFileName().endsWith matches whole path elements, so only a file named
					// exactly metadata.json matches. Each match gives its parent directory.
					List<Path> dataDirectories = files.filter(file -> file.getFileName().endsWith(METADATA_FILE_NAME)).map(Path::getParent).collect(Collectors.toList());

					dataDirectories.forEach((Path directory) ->
							  {
								  try (Stream<Path> entries = Files.list(directory))
								  {
									  // Only the directories directly beside a metadata.json file
									  // become data directories; the metadata directory itself is
									  // not added.
									  entries.filter((Path subDir) -> subDir.toFile().isDirectory()).forEach((p) -> expandedPaths.add(p.toAbsolutePath().toString()));
								  }
								  catch (IOException e)
								  {
									  throwException(directory, e);
								  }
							  }
					);
				}
				catch (IOException e)
				{
					throwException(dataSetPath, e);
				}
			}
			catch (IOException e)
			{
				throwException(dataSetPath, e);
			}
		}

		// Removes any entry whose last element is metadata.json, for example a directory with that
		// name.
		return expandedPaths.stream().filter(path -> !path.endsWith(METADATA_FILE_NAME)).collect(Collectors.toList());
	}

	/**
	 * Never returns normally; the List return type only lets it be called where a value is
	 * expected.
	 */
	private List<String> throwException(Path dataSetPath, IOException e)
	{
		log.error("Error traversing " + dataSetPath.toAbsolutePath(), e);

		/*
		 * Checked exceptions can't leave the lambdas, so the RoutingException is wrapped in an unchecked one.
		 */
		RoutingException routingException = new RoutingException(4312, null);
		throw new IllegalStateException(routingException);
	}

	/**
	 * Validates that datasets and databases are configured.
	 *
	 * @throws RoutingException when a dataset has no id or paths, or when no dataset, no database or a database
	 *                          without datasets is configured
	 */
	private void validateDbResources() throws RoutingException
	{
		//Validate dataset
		List<DataSet> dataSetList = m_dbResourceConfiguration.getDataSets();

		if (CollectionUtils.isEmpty(dataSetList))
		{
			throw new RoutingException(4309, null);
		}

		for (DataSet dataSet : dataSetList)
		{
			if (StringUtils.isBlank(dataSet.getId()))
			{
				throw new RoutingException(4170, null);
			}
			if (CollectionUtils.isEmpty(dataSet.getPaths()))
			{
				throw new RoutingException(4161, null);
			}
		}

		//Validate database
		List<Database> databaseList = m_dbResourceConfiguration.getDatabases();

		if (CollectionUtils.isEmpty(databaseList))
		{
			throw new RoutingException(4308, null);
		}

		for (Database database : databaseList)
		{
			if (CollectionUtils.isEmpty(database.getDataSets()))
			{
				throw new RoutingException(4172, null);
			}
		}
	}

	/**
	 * Adds a new DBResource object and validates business rule: each DBResource name in the JSON configuration should
	 * be unique.
	 *
	 * @param dbResource the DBResource object being added
	 * @throws RoutingException when a DBResource with the same name has already been added
	 */
	private void addDBResource(DBResource dbResource) throws RoutingException
	{
		if (dbResource == null)
		{
			throw new RoutingException("DBResource can't be null");
		}

		String dbResourceName = dbResource.getName();

		for (DBResource resource : m_dbResources)
		{
			if (resource.getName().equalsIgnoreCase(dbResourceName))
			{
				throw new RoutingException(4168, new Object[]{dbResourceName});
			}
		}

		m_dbResources.add(dbResource);
	}

	/**
	 * Reads the dataset meta data file and generates {@link DataSetMetaData} object. This method uses
	 * {@link MetaDataManager} cache which maintains the data set id and dataset meta data mapping.
	 *
	 * @param dataDirectory data set directory which has the metadata.json file one level above or at the same level
	 * @return {@link DataSetMetaData} instance if metadata.json file is found either in the level above or the same
	 * level as the provided <i>directory</i>. <B>null</B> will be returned if the metadata.json file was not available
	 * or empty
	 * @throws RoutingException when the meta data file can't be read
	 */
	private DataSetMetaData processDataSetMetaData(File dataDirectory) throws RoutingException
	{
		// metadata.json is looked up first in the parent of the data directory, and only if absent
		// there, in the data directory itself.
		File metaDataJSONFile = new File(dataDirectory.getParent(), METADATA_FILE_NAME);

		if (!metaDataJSONFile.exists())
		{
			metaDataJSONFile = new File(dataDirectory, METADATA_FILE_NAME);
		}

		return m_metaDataManager.buildDataSetMetaData(metaDataJSONFile);
	}

	//getters
	Set<DBResource> getDBResources()
	{
		return m_dbResources;
	}

	List<DatabaseInfo> getDatabaseInfo()
	{
		return m_databaseInfo;
	}

	String getDefaultDatabase()
	{
		return m_defaultDatabase;
	}
}
