package com.pb.routing.internal.dbresource;

import com.pb.routing.exceptions.RoutingException;
import com.pb.routing.internal.RJSInstance;

import org.apache.commons.lang3.StringUtils;

/**
 * DB resource represents an {@link RJSInstance}. This class formally makes an association with a database name the user
 * has provided in the configuration JSON and RJS instance. This makes {@link DBResourceManager} to easily return a
 * database resource or RJS instance against the queried database name.
 */
public final class DBResource
{
	/**
	 * The database name present in database configuration JSON. It's provided by the user.
	 */
	private final String m_name;

	/**
	 * RJS instance
	 */
	private final RJSInstance m_rjsInstance;

	/**
	 * Constructs a DBResource instance.
	 *
	 * @param name        database name
	 * @param rjsInstance RJS instance
	 * @throws RoutingException will be thrown if database resource name is not passed or RJS instance is null
	 */
	public DBResource(String name, RJSInstance rjsInstance) throws RoutingException
	{
		if (StringUtils.isBlank(name))
		{
			throw new RoutingException(4158, null);
		}

		if (rjsInstance == null)
		{
			throw new RoutingException(4156, null);
		}

		m_name        = name;
		m_rjsInstance = rjsInstance;
	}

	/**
	 * Returns the name of the database
	 *
	 * @return database name
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Returns the RJS instance
	 *
	 * @return RJS instance
	 */
	public RJSInstance getRJSInstance()
	{
		return m_rjsInstance;
	}
}
