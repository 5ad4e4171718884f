package com.zendenia.core.base.dao;

import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.messages.ExceptionMessages;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the DAO factories, with the registry of one factory per connection. The key is the
 * connection uuid, so the clones that ConnectionMgr hands out share their factory.
 */
public abstract class DAOFactory implements IDAOFactory {

	private static final Map<String, DAOFactory> factories = new HashMap<String, DAOFactory>();

	/**
	 * Returns the connection's factory, creating an unconnected HibernateDAOFactory on first use;
	 * initialize connects it.
	 */
	public static synchronized DAOFactory getDAOFactory(IConnection connection) {
		Assert.isNotNull(connection, ExceptionMessages.CONNECTION_CANNOT_BE_NULL);
		Assert.isNotNull(connection.getUuid(), ExceptionMessages.UUID_NULL);
		DAOFactory factory = factories.get(connection.getUuid());
		if (factory == null) {
			factory = new HibernateDAOFactory();
			factories.put(connection.getUuid(), factory);
		}
		return factory;
	}

	/**
	 * Forgets the connection's factory without disconnecting it; the next getDAOFactory creates a
	 * new one.
	 */
	public static synchronized void removeDAOFactory(IConnection connection) throws AgileDaoException {
		Assert.isNotNull(connection, ExceptionMessages.CONNECTION_CANNOT_BE_NULL);
		if (factories.remove(connection.getUuid()) == null)
			throw new AgileDaoException(ExceptionMessages.NO_FACTORY_ASSOCIATED_WITH_CONNECTION_FOUND);
	}

}
