package com.pb.routing.internal.dbresource;

import com.pb.routing.common.json.DBResourceConfigParser;
import com.pb.routing.common.json.DBResourcesConfiguration;
import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.RJSInstance;
import com.pb.routing.internal.common.DatabaseInfo;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * This is the entry point to database configuration JSON passed to Routing by the user. It parses the JSON file and
 * processes it to generate the database resources ({@link DBResource}) required by the user. The {@link DBResource}
 * represents an RJS instance and it's generated against every database configured by the user.
 */
public final class DBResourceManager
{
	private ConfigurationProcessor m_processor;

	/**
	 * Constructs the <B>DBResourceManager</B> for JSON file.
	 *
	 * @param jsonFile   Database resource configuration JSON file
	 * @param dbProperties RJS database properties. Routing uses the &quot;datasetList&quot; property on the RJS workstation
	 *                   to consolidate different resources defined by the user in the <i>JSON file</i>.
	 * @throws RoutingException will be thrown at least in following cases:
	 *                          <li>JSON file could not be parsed</li>
	 *                          <li>Processing dataset path information on JSON file failed</li>
	 */
	public DBResourceManager(File jsonFile, Properties dbProperties) throws RoutingException
	{
		// parse returning null is treated as an unreadable configuration and reported as code
		// 4307.
		DBResourcesConfiguration dbResourcesConfiguration = new DBResourceConfigParser(jsonFile).parse();
		if(dbResourcesConfiguration==null)
			throw new RoutingException(4307, null);
		m_processor = new ConfigurationProcessor(dbResourcesConfiguration, dbProperties);
		m_processor.process();
	}

	/**
	 * Constructs the <B>DBResourceManager</B>.
	 *
	 * @param dbResourcesConfiguration Database resource configuration JSON object
	 * @param dbProperties RJS database properties. Routing uses the &quot;datasetList&quot; property on the RJS workstation
	 *                   to consolidate different resources defined by the user in the <i>JSON file</i>.
	 * @throws RoutingException when processing the configuration fails
	 */
	public DBResourceManager(DBResourcesConfiguration dbResourcesConfiguration, Properties dbProperties) throws RoutingException
	{
		m_processor = new ConfigurationProcessor(dbResourcesConfiguration, dbProperties);
		m_processor.process();
	}

	/**
	 * Returns the default database resource defined by the user
	 *
	 * @return default database resource
	 * @throws RoutingException will be thrown if default database name is not configured or not found
	 */
	public DBResource getDefault() throws RoutingException
	{
		String defaultDatabase = m_processor.getDefaultDatabase();

		// Blank when no default was configured. process already rejects a default name that
		// matches no database.
		if (StringUtils.isBlank(defaultDatabase))
		{
			throw new RoutingException(4160, null);
		}

		return getDBResource(defaultDatabase);
	}

	/**
	 * Returns a database resource with the given name.
	 *
	 * @param name name of the database to be queried
	 * @return requested database resource
	 * @throws RoutingException will be thrown <li>if DB resource name not passed, <li>when no database resource could
	 *                          be found with the queried database name
	 */
	public DBResource getDBResource(String name) throws RoutingException
	{
		if (StringUtils.isBlank(name))
		{
			throw new RoutingException(4158, null);
		}

		// Linear case-insensitive scan; the uniqueness check in addDBResource ensures at most one
		// resource matches.
		for (DBResource dbResource : m_processor.getDBResources())
		{
			if (dbResource.getName().equalsIgnoreCase(name))
			{
				return dbResource;
			}
		}

		throw new RoutingException(4157, new Object[]{name});
	}

	/**
	 * Destroys all RJS instances and removes the database resources. Call it when the RJS instances are not needed
	 * any more.
	 */
	public void destroy()
	{
		// Each RJS instance is destroyed before the set is cleared. After this, getDBResource and
		// getDefault find nothing and throw 4157.
		for (DBResource dbResource : m_processor.getDBResources())
		{
			RJSInstance rjsInstance = dbResource.getRJSInstance();
			rjsInstance.destroy();
		}

		//Clean for GC
		m_processor.getDBResources().clear();
	}

	/**
	 * Returns the list of {@link DatabaseInfo} of the configured databases
	 */
	public List<DatabaseInfo> getDatabaseInfo()
	{
		return m_processor.getDatabaseInfo();
	}
}
