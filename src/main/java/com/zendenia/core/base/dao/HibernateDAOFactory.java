/*
 * Builds and owns the Hibernate SessionFactory of one repository connection, and runs that
 * repository's schema and SQL scripts over pooled JDBC connections. initialize must come first. It
 * fills the configuration, checks that the database answers, and only then publishes the factory.
 * disconnect closes the factory and empties the DAO cache, after which initialize may run again.
 * Sessions come from the factory's thread context, so every DAO from getDAOService works in the
 * calling thread's session, and beginTransaction opens that session's transaction. The private
 * RepositoryInterceptor stamps each entity Hibernate builds with the connection.
 */
package com.zendenia.core.base.dao;

import com.zendenia.core.ApplicationContext;
import com.zendenia.core.CorePlugin;
import com.zendenia.core.agent.dao.IAgentDao;
import com.zendenia.core.base.dao.impl.CoreDAO;
import com.zendenia.core.base.dao.impl.Transaction;
import com.zendenia.core.event.dao.IEventDao;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileDaoRuntimeException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.dao.IExecutionUnitDao;
import com.zendenia.core.instance.dao.IEventInstanceDao;
import com.zendenia.core.instance.dao.IExecutionUnitInstanceDao;
import com.zendenia.core.instance.dao.IInstanceDao;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.messages.ExceptionMessages;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.dao.IResourceDao;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.service.dao.IServiceDao;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.EmptyInterceptor;
import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.hibernate.cfg.Environment;
import org.hibernate.connection.ConnectionProvider;
import org.hibernate.context.ThreadLocalSessionContext;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.mapping.Table;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.tool.hbm2ddl.DatabaseMetadata;

/**
 * Hibernate 3 factory of one connection: it owns the SessionFactory, whose sessions are bound to
 * the current thread (one per transaction), and hands out the DAOs of the DaoRegistry. Every
 * entity Hibernate instantiates gets the connection as its repository.
 */
public class HibernateDAOFactory extends DAOFactory {

	/**
	 * Classpath resource with the session settings and the list of mapping files.
	 */
	public static final String HIBERNATE_CFG_RESOURCE = "/hibernate.cfg.xml";

	/**
	 * Volatile and written last in initialize, so a thread that reads it as non-null also sees the
	 * configuration and connection written before it. Readers copy it to a local before testing
	 * it, because disconnect may set it to null meanwhile.
	 */
	private volatile SessionFactory sessionFactory;
	/**
	 * Kept for the schema scripts and the table check, which need the mapping; null while
	 * disconnected.
	 */
	private Configuration configuration;
	/**
	 * The connection that reattachObject gives as repository to the entities it puts back into a
	 * session.
	 */
	private IConnection connection;
	/**
	 * Filled lazily by getDAOService and emptied when disconnect really closes the factory, so a
	 * reconnection builds its DAOs afresh.
	 */
	private final Map<Class<?>, Object> daos = new ConcurrentHashMap<Class<?>, Object>();

	/**
	 * Configuration order: hibernate.cfg.xml, then the AWF home's hibernate.properties, then the
	 * connection's url, username, password and driver class.
	 */
	@Override
	public synchronized void initialize(IConnection connection) throws AgileException {
		Assert.isNotNull(connection, ExceptionMessages.CONNECTION_CANNOT_BE_NULL);
		// The driver must be present: its driver class is read below without a further null check.
		Assert.isNotNull(connection.getDriver(), ExceptionMessages.INCORRECT_DRIVER_PARAMETER);
		// The factory holds at most one SessionFactory; a connected one must go through disconnect
		// before it can be rebuilt.
		if (sessionFactory != null)
			throw new AgileDaoException(ExceptionMessages.SESSION_STILL_OPENED_PLEASE_DISCONNECT_FIRST);
		// Read before anything is built, so a missing or unreadable properties file stops
		// initialize with no field changed.
		Properties awfProperties = loadProperties(ApplicationContext.getInstance().getHibernateConfigPath());

		// Mapping resources and entity classes are looked up through the context class loader.
		Thread thread = Thread.currentThread();
		// Saved so the finally block can give the thread back its own loader whether the build
		// succeeds or fails.
		ClassLoader previousLoader = thread.getContextClassLoader();
		thread.setContextClassLoader(HibernateDAOFactory.class.getClassLoader());
		// Created before the factory it needs. Until setSessionFactory runs, its instantiate
		// returns null and Hibernate builds entities itself.
		RepositoryInterceptor interceptor = new RepositoryInterceptor(connection);
		Configuration cfg;
		SessionFactory factory;
		try {
			cfg = new Configuration().configure(HIBERNATE_CFG_RESOURCE);
			// Later settings replace earlier ones of the same key: the properties file overrides
			// hibernate.cfg.xml, and the connection's values below override both.
			cfg.addProperties(awfProperties);
			// Each connection value that is present replaces the same key from the file or the
			// resource.
			setIfNotNull(cfg, Environment.URL, connection.getUrl());
			setIfNotNull(cfg, Environment.USER, connection.getUsername());
			setIfNotNull(cfg, Environment.PASS, connection.getPassword());
			setIfNotNull(cfg, Environment.DRIVER, connection.getDriver().getDriverClass());
			// Makes factory.getCurrentSession return the session bound to the calling thread,
			// which the DAOs and beginTransaction rely on.
			cfg.setProperty(Environment.CURRENT_SESSION_CONTEXT_CLASS, "thread");
			cfg.setInterceptor(interceptor);
			factory = cfg.buildSessionFactory();
		} catch (HibernateException e) {
			// The build error is logged and then thrown wrapped. Nothing has been assigned yet, so
			// the factory stays unconnected.
			fetchLogProvider().logError(e);
			throw new AgileDaoException(ExceptionMessages.HIBERNATE_DAO_EXCEPTION, e);
		} finally {
			thread.setContextClassLoader(previousLoader);
		}
		// From here on, each POJO entity Hibernate instantiates goes through the interceptor and
		// gets the connection as its repository.
		interceptor.setSessionFactory(factory);

		// Building the factory does not fail on a bad URL or credentials: try one connection.
		ConnectionProvider provider = ((SessionFactoryImplementor) factory).getConnectionProvider();
		try {
			// Borrows one connection and returns it at once. An SQLException here means the URL,
			// credentials or driver settings do not reach a database.
			provider.closeConnection(provider.getConnection());
		} catch (SQLException e) {
			// The factory that was just built is closed again, and the fields are left unassigned.
			factory.close();
			throw new AgileDaoException(ExceptionMessages.DATABASE_COULD_NOT_CONNECT, e);
		}
		// SchemaExport-style script generation reads the dialect from the properties.
		if (cfg.getProperty(Environment.DIALECT) == null)
			cfg.setProperty(Environment.DIALECT, ((SessionFactoryImplementor) factory).getDialect().getClass().getName());

		// Only a build that passed every check reaches these assignments; sessionFactory goes last
		// so its volatile write publishes the other two.
		this.configuration = cfg;
		this.connection = connection;
		this.sessionFactory = factory;
	}

	/**
	 * Properties refuses null values, so an unset connection field is skipped and the earlier
	 * setting for that key stays.
	 */
	private static void setIfNotNull(Configuration cfg, String name, String value) {
		if (value != null)
			cfg.setProperty(name, value);
	}

	/**
	 * Loads a Java properties file from a file-system path. An I/O failure and a malformed escape
	 * (IllegalArgumentException from Properties.load) both become
	 * INVALID_HIBERNATE_PROPERTIES_FILE.
	 */
	private Properties loadProperties(String path) throws AgileDaoException {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			properties.load(in);
		} catch (IOException e) {
			throw new AgileDaoException(ExceptionMessages.INVALID_HIBERNATE_PROPERTIES_FILE, e);
		} catch (IllegalArgumentException e) {
			throw new AgileDaoException(ExceptionMessages.INVALID_HIBERNATE_PROPERTIES_FILE, e);
		} finally {
			// in stays null when the FileInputStream constructor failed, and then there is nothing
			// to close.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
		return properties;
	}

	/**
	 * Refused while the calling thread has a transaction running. Sessions of other threads are
	 * closed with the SessionFactory.
	 */
	@Override
	public synchronized void disconnect() throws AgileException {
		// Disconnecting an unconnected factory is an error, not a no-op.
		if (sessionFactory == null)
			throw new AgileDaoException(ExceptionMessages.REPOSITORY_NOT_CONNECTED);
		try {
			// Only the calling thread's session can be reached here; it is unbound first so it can
			// be examined and closed.
			Session current = ThreadLocalSessionContext.unbind(sessionFactory);
			if (current != null && current.isOpen()) {
				// With an active transaction, the session is put back on the thread so the caller
				// can still commit or roll back, and the factory stays open.
				if (current.getTransaction().isActive()) {
					ThreadLocalSessionContext.bind(current);
					throw new AgileDaoException(ExceptionMessages.REPOSITORY_HAS_TRANSACTION_RUNNING);
				}
				// A session bound without a running transaction is closed before the factory
				// itself.
				current.close();
			}
			sessionFactory.close();
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.HIBERNATE_DAO_EXCEPTION, e);
		} finally {
			// Fields are cleared only when the factory really closed. In the refused case above
			// the factory is still open, so everything is kept as it was.
			if (sessionFactory != null && sessionFactory.isClosed()) {
				sessionFactory = null;
				configuration = null;
				// Cached DAOs belong to this factory's sessions, so clearing the cache makes the
				// next getDAOService build new ones.
				daos.clear();
			}
		}
	}

	@Override
	public boolean isConnected() {
		// Copied once so the null test and isClosed look at the same factory even while disconnect
		// runs.
		SessionFactory factory = sessionFactory;
		return factory != null && !factory.isClosed();
	}

	/**
	 * The session of the current thread; it is opened on first use and closed when its
	 * transaction ends. Outside a transaction only beginTransaction and getTransaction are
	 * allowed on it.
	 */
	public Session getCurrentSession() throws AgileDaoException {
		// Copied once so a concurrent disconnect cannot set it to null between the test and the
		// call.
		SessionFactory factory = sessionFactory;
		if (factory == null)
			throw new AgileDaoException(ExceptionMessages.REPOSITORY_NOT_CONNECTED);
		try {
			// On the thread's first call after its previous transaction ended, this opens and
			// binds a new session.
			return factory.getCurrentSession();
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.HIBERNATE_DAO_EXCEPTION, e);
		}
	}

	/**
	 * Begins a transaction on the thread's session. Transactions do not nest; after a commit or
	 * rollback the next call opens a new session.
	 */
	@Override
	public ITransaction beginTransaction() throws AgileDaoException {
		Session session = getCurrentSession();
		try {
			// Tested on the thread's own session, so a second beginTransaction on the same thread
			// before commit or rollback is refused.
			if (session.getTransaction().isActive())
				throw new AgileDaoException(ExceptionMessages.BEGIN_TRANSACTION_INSIDE_EXISTING_TRANSACTION);
			// Wrapped in the core Transaction type, which the facade's commitTransaction and
			// rollbackIfActive calls go through.
			return new Transaction(session.beginTransaction());
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.HIBERNATE_DAO_EXCEPTION, e);
		}
	}

	@Override
	public void reattachObject(AgileEntity obj) throws AgileException {
		Assert.isNotNull(obj, ExceptionMessages.OBJ_CANNOT_BE_NULL);
		Session session = getCurrentSession();
		try {
			// The repository is not a mapped property, so it is set by hand before the object
			// joins the session.
			obj.setRepository(connection);
			// LockMode.NONE reassociates the detached object with the thread's session, without a
			// version check or a database lock.
			session.lock(obj, LockMode.NONE);
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.COULD_REATTACH_UNMARSHALL, e);
		}
	}

	/**
	 * One DAO per interface and factory, built by the DaoRegistry.
	 */
	@Override
	public <E> E getDAOService(Class<E> iServiceClass) {
		Assert.isNotNull(iServiceClass, ExceptionMessages.CLASS_CANNOT_BE_NULL);
		Object dao = daos.get(iServiceClass);
		if (dao == null) {
			// Built by the registry on the first request for an interface, with this factory
			// passed to the DAO's constructor.
			dao = CorePlugin.getDaoRegistry().createDao(iServiceClass, this);
			daos.put(iServiceClass, dao);
		}
		return iServiceClass.cast(dao);
	}

	@Override
	public IBaseDao getBaseDao() {
		// All the typed getters share one cache, so repeated calls return the same DAO until
		// disconnect.
		return getDAOService(IBaseDao.class);
	}

	@Override
	public IExecutionUnitDao getExecutionUnitDao() {
		return getDAOService(IExecutionUnitDao.class);
	}

	@Override
	public IEventDao getEventDao() throws AgileException {
		return getDAOService(IEventDao.class);
	}

	@Override
	public IAgentDao getAgentDao() {
		return getDAOService(IAgentDao.class);
	}

	@Override
	public IServiceDao getServiceDao() throws AgileException {
		return getDAOService(IServiceDao.class);
	}

	@Override
	public IInstanceDao getInstanceDao() throws AgileException {
		return getDAOService(IInstanceDao.class);
	}

	@Override
	public IEventInstanceDao getEventInstanceDao() throws AgileException {
		return getDAOService(IEventInstanceDao.class);
	}

	@Override
	public IExecutionUnitInstanceDao getExecutionUnitInstanceDao() throws AgileException {
		return getDAOService(IExecutionUnitInstanceDao.class);
	}

	@Override
	public IResourceDao getResourceDao() throws AgileException {
		return getDAOService(IResourceDao.class);
	}

	@Override
	public ICoreDAO getCoreDAO() {
		// Unlike the registry DAOs, a new CoreDAO is built on every call and is never cached.
		return new CoreDAO(this);
	}

	@Override
	public synchronized String[] getCreateScript() {
		// The unchecked variant is used because this method declares no checked exception. A
		// disconnected factory has no configuration to generate from.
		checkConnectedUnchecked();
		return configuration.generateSchemaCreationScript(getDialect());
	}

	@Override
	public synchronized String[] getDropScript() {
		checkConnectedUnchecked();
		return configuration.generateDropSchemaScript(getDialect());
	}

	@Override
	public synchronized String[] getSchemaUpdateScript() throws AgileDaoException {
		checkConnected();
		ConnectionProvider provider = getConnectionProvider();
		Connection jdbc = null;
		try {
			// This pooled connection lies outside any Hibernate session; the finally block returns
			// it even when reading the metadata fails.
			jdbc = provider.getConnection();
			DatabaseMetadata metadata = new DatabaseMetadata(jdbc, getDialect());
			// Compares the mapping with the live schema and returns only the statements needed to
			// bring the schema up to date.
			return configuration.generateSchemaUpdateScript(getDialect(), metadata);
		} catch (SQLException e) {
			throw new AgileDaoException(ExceptionMessages.INVALID_SCHEMA, e);
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.INVALID_SCHEMA, e);
		} finally {
			closeConnection(provider, jdbc);
		}
	}

	/**
	 * True when every table of the mapping exists in the database.
	 */
	@Override
	public synchronized boolean checkTablesForObjectsArePresent() throws AgileDaoException {
		checkConnected();
		ConnectionProvider provider = getConnectionProvider();
		Connection jdbc = null;
		try {
			jdbc = provider.getConnection();
			DatabaseMetadata metadata = new DatabaseMetadata(jdbc, getDialect());
			// Tables whose mapping names no schema or catalog are looked up under these configured
			// defaults, which may themselves be null.
			String defaultCatalog = configuration.getProperty(Environment.DEFAULT_CATALOG);
			String defaultSchema = configuration.getProperty(Environment.DEFAULT_SCHEMA);
			Iterator<?> tables = configuration.getTableMappings();
			while (tables.hasNext()) {
				Table table = (Table) tables.next();
				// Mapping entries that are not physical tables, such as subselect mappings, have
				// nothing to find in the database and are skipped.
				if (!table.isPhysicalTable())
					continue;
				String schema = table.getSchema() == null ? defaultSchema : table.getSchema();
				String catalog = table.getCatalog() == null ? defaultCatalog : table.getCatalog();
				// The first missing table ends the check with false; later tables are not
				// examined.
				if (metadata.getTableMetadata(table.getName(), schema, catalog, table.isQuoted()) == null) {
					fetchLogProvider().logWarning("Missing table: " + table.getName());
					return false;
				}
			}
			return true;
		} catch (SQLException e) {
			throw new AgileDaoException(ExceptionMessages.INVALID_SCHEMA, e);
		} catch (HibernateException e) {
			throw new AgileDaoException(ExceptionMessages.INVALID_SCHEMA, e);
		} finally {
			closeConnection(provider, jdbc);
		}
	}

	/**
	 * Runs the create script; the first failing statement stops it.
	 */
	@Override
	public synchronized void createStorage() throws AgileException {
		checkConnected();
		// getCreateScript is synchronized as well; calling it here is allowed because the monitor
		// is reentrant.
		executeStatements(getCreateScript(), true);
	}

	/**
	 * Runs the drop script, ignoring statements that fail (objects that do not exist).
	 */
	@Override
	public synchronized void deleteStorage() throws AgileException {
		checkConnected();
		// With haltOnError false, a failing DROP is logged at debug level and the remaining
		// statements still run.
		executeStatements(getDropScript(), false);
	}

	@Override
	public void executeScript(String sql) throws AgileException {
		Assert.isNotNull(sql);
		checkConnected();
		// The string is passed to executeUpdate as a single statement; it is not split.
		executeStatements(new String[] { sql }, true);
	}

	/**
	 * Runs the statements on one pooled JDBC connection and commits them.
	 */
	private void executeStatements(String[] statements, boolean haltOnError) throws AgileDaoException {
		ConnectionProvider provider = getConnectionProvider();
		Connection jdbc = null;
		try {
			jdbc = provider.getConnection();
			Statement statement = jdbc.createStatement();
			try {
				for (String sql : statements) {
					try {
						fetchLogProvider().debug(sql);
						statement.executeUpdate(sql);
					} catch (SQLException e) {
						// With haltOnError set, the first failing statement ends the script, and
						// the catch below rolls back what is not yet committed.
						if (haltOnError)
							throw new AgileDaoException(ExceptionMessages.COULD_NOT_EXECUTE_STATEMENT_IN_SCRIPT + " " + sql, e);
						fetchLogProvider().debug("Unsuccessful: " + sql, e.getMessage());
					}
				}
			} finally {
				statement.close();
			}
			// With auto-commit on, each statement was already committed as it ran, and neither
			// commit nor the later rollback does anything. With it off, the statements are
			// committed together here, after the Statement is closed.
			if (!jdbc.getAutoCommit())
				jdbc.commit();
		} catch (SQLException e) {
			// jdbc is null when getConnection itself failed; rollback tests for that.
			rollback(jdbc);
			throw new AgileDaoException(ExceptionMessages.COULD_NOT_EXECUTE_STATEMENT_IN_SCRIPT, e);
		} catch (AgileDaoException e) {
			rollback(jdbc);
			throw e;
		} finally {
			closeConnection(provider, jdbc);
		}
	}

	private void rollback(Connection jdbc) {
		try {
			// A rollback failure is only logged, so the exception thrown is still the one that
			// caused the rollback.
			if (jdbc != null && !jdbc.getAutoCommit())
				jdbc.rollback();
		} catch (SQLException e) {
			fetchLogProvider().logError(e);
		}
	}

	private void closeConnection(ConnectionProvider provider, Connection jdbc) {
		// Null when getConnection failed before a connection was obtained.
		if (jdbc == null)
			return;
		try {
			provider.closeConnection(jdbc);
		} catch (SQLException e) {
			fetchLogProvider().logError(e);
		}
	}

	private ConnectionProvider getConnectionProvider() {
		// Reads the field without a null check; every caller runs checkConnected first.
		return ((SessionFactoryImplementor) sessionFactory).getConnectionProvider();
	}

	private Dialect getDialect() {
		return ((SessionFactoryImplementor) sessionFactory).getDialect();
	}

	private void checkConnected() throws AgileDaoException {
		if (!isConnected())
			throw new AgileDaoException(ExceptionMessages.REPOSITORY_NOT_CONNECTED);
	}

	private void checkConnectedUnchecked() {
		if (!isConnected())
			throw new AgileDaoRuntimeException(ExceptionMessages.REPOSITORY_NOT_CONNECTED);
	}

	private ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(HibernateDAOFactory.class);
	}

	/**
	 * Builds every entity Hibernate loads or merges (as the persister would) and sets the
	 * connection as its repository, which is not a mapped property.
	 */
	private static class RepositoryInterceptor extends EmptyInterceptor {

		private static final long serialVersionUID = 1L;

		private final IConnection connection;
		/**
		 * Volatile because the thread that ran initialize sets it, and whatever thread Hibernate
		 * instantiates on reads it.
		 */
		private volatile SessionFactory sessionFactory;

		RepositoryInterceptor(IConnection connection) {
			this.connection = connection;
		}

		void setSessionFactory(SessionFactory sessionFactory) {
			this.sessionFactory = sessionFactory;
		}

		@Override
		public Object instantiate(String entityName, EntityMode entityMode, Serializable id) {
			// Returning null tells Hibernate to build the entity itself. That happens before
			// setSessionFactory has run and for entity modes other than POJO.
			if (sessionFactory == null || !EntityMode.POJO.equals(entityMode))
				return null;
			ClassMetadata metadata = sessionFactory.getClassMetadata(entityName);
			// An entity name with no metadata is also left to Hibernate.
			if (metadata == null)
				return null;
			// Built with its identifier already set, as the persister's own instantiation would
			// do.
			Object entity = metadata.instantiate(id, entityMode);
			// Only AgileEntity instances carry a repository; other mapped classes are returned as
			// built.
			if (entity instanceof AgileEntity)
				((AgileEntity) entity).setRepository(connection);
			return entity;
		}

	}

}
