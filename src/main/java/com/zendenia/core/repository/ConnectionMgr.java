/*
 * Manages the program's repository connections. It keeps the list of saved connections, which is
 * read from and written back to an XML file at the path the application context gives. It also
 * drives the per-connection DAO factories that open, close, create and drop storage. The list is
 * cached in one field that is loaded lazily: getConnections always rereads the file and merges it
 * into the cache, while save and delete edit the cached list and then rewrite the whole file.
 * Creating an initialised repository drops and recreates storage, then seeds calendar, lookups,
 * reporting hour-minutes, users, keys and an Info record inside one transaction. The calendar,
 * base, reporting and XML managers arrive through setters and must be set before the methods that
 * use them run.
 */
package com.zendenia.core.repository;

import com.zendenia.core.App;
import com.zendenia.core.ApplicationContext;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.bo.Info;
import com.zendenia.core.base.bo.Lookup;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.base.dao.ICoreDAO;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.base.dao.ITransaction;
import com.zendenia.core.calendar.ICalendarMgr;
import com.zendenia.core.enumeration.AgileEnumeration;
import com.zendenia.core.enumeration.AgileEnumerations;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileVersionMismatchException;
import com.zendenia.core.key.KeyUtil;
import com.zendenia.core.key.bo.Key;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.reporting.IReportingMgr;
import com.zendenia.core.repository.bo.Connections;
import com.zendenia.core.repository.bo.Driver;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.xml.IXMLImportExportMgr;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * One Connections object is cached per instance and shared by every method here; the collaborating
 * managers are injected through setters rather than the constructor.
 */
public class ConnectionMgr implements IConnectionMgr {
		
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getConnection(com.zendenia.core.runtime.AgileEntity)
	 */
	@Override
	public IConnection getConnection(AgileEntity entity)
			 {
		// The result is the entity's own repository, so no lookup in the saved connection list
		// takes place.
		Assert.isNotNull(entity, "Cannot have a null Obj as parameter");
		return entity.getRepository();
	}
		
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getBaseDao(com.zendenia.core.runtime.AgileEntity)
	 */
	@Override
	public IBaseDao getBaseDao(AgileEntity entity) {
		Assert.isNotNull(entity, "Cannot find DAO for null entity");
		// Which DAO is returned depends on the factory registered for the entity's repository, as
		// resolved by getConnection.
		return DAOFactory.getDAOFactory(getConnection(entity))
				.getBaseDao();
	}
		
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getDAOService(com.zendenia.core.repository.bo.IConnection, java.lang.Class)
	 */
	@Override
	public <E> E getDAOService(IConnection connection,
			Class<E> type) {
		// Unlike the entity-based methods there is no null check here; the lookup by class is left
		// entirely to the connection's factory.
		return DAOFactory.getDAOFactory(connection).getDAOService(type);
	}
		
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getConnections()
	 */
	@Override
	public List<IConnection> getConnections() throws AgileException {
		// The XML file is reread on every call, so edits made on disk show up; the first call also
		// fills the cache.
		reloadConnections();

		// This is the cached object's own list, which save and delete later change in place.
		return connections.getConnections();
	}

	private void reloadConnections() throws AgileException {		
		// Depends on the XML manager having been injected; a read failure propagates and leaves
		// the cache as it was.
		Connections readConnections = getXMLImportExportMgr()
				.importConnectionsFromXML(
						ApplicationContext.getInstance().getConnectionsPath());
		
		// The first load keeps the read object itself; later loads call update on the existing
		// object, so references already handed out stay attached to it.
		if(connections == null)
			connections = readConnections;
		else
			connections.update(readConnections);
	}

	/**
	 * Null until the first load, then kept for the life of this manager.
	 */
	private Connections connections;
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getDrivers()
	 */
	@Override
	public List<Driver> getDrivers() throws AgileException {
		// Loads only when nothing is cached, so drivers come from the first read of the file,
		// whereas getConnections rereads it each time.
		initConnections();
		return connections.getDrivers();
	}
		
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getCoreDAO(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public ICoreDAO getCoreDAO(IConnection connection) {
		return DAOFactory.getDAOFactory(connection).getCoreDAO();
	}
		
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#save(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public void save(IConnection connection)
			throws AgileException {
		Assert.isNotNull(connection, "Cannot use a null connection parameter");
		// Validation runs before the list is touched, so an invalid connection leaves both the
		// cache and the file unchanged.
		connection.validate();
		initConnections();
		
		// first see if a similar object is existing and replace it, else do simple add
		for(Iterator<IConnection> iter = connections.getConnections().iterator(); iter.hasNext(); ) {
			IConnection similar = iter.next();
			// Matching relies on IConnection.equals, and every equal entry is removed, so
			// duplicates collapse into the single entry added below.
			if(similar.equals(connection)) {
				iter.remove();
			}
		}
		// The connection is appended, so a replaced entry moves to the end of the list.
		connections.getConnections().add(connection);
		// The whole cached list is written back, overwriting the file.
		getXMLImportExportMgr().exportConnectionsToXML(connections,
				ApplicationContext.getInstance().getConnectionsPath());
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#delete(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public void delete(IConnection connection)
			throws AgileException {
		Assert.isNotNull(connection, 
				"Cannot use a null connection parameter");
		// A live connection is closed first, so its DAO factory is released before the saved entry
		// is removed.
		if(isConnected(connection)) {
			disconnect(connection);
		}
		initConnections();
		
		// first see if a similar object is existing and remove it
		for(Iterator<IConnection> iter = connections.getConnections().iterator(); iter.hasNext(); ) {
			IConnection similar = iter.next();
			if(similar.equals(connection)) {
				iter.remove();
			}
		}

		// Finding no matching entry is not an error; the file is rewritten either way.
		getXMLImportExportMgr().exportConnectionsToXML(connections,
				ApplicationContext.getInstance().getConnectionsPath());
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#connect(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public void connect(IConnection connection) throws AgileException {
		Assert.isNotNull(connection);
		IDAOFactory daoFactory = DAOFactory.getDAOFactory(connection);
		// Connecting twice throws, so callers must disconnect before they reconnect.
		if(daoFactory.isConnected()) {
			throw new AgileException("You are already connected to that repository");
		}
		
		// Validation comes after the connected check, so an invalid connection that is already
		// open reports the connected error instead.
		connection.validate();
		
		fetchLogProvider().logObjectCreation(daoFactory);
		// The factory is logged before initialize runs, so the creation log entry appears even if
		// opening fails.
		daoFactory.initialize(connection);
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#connectWithTimeout(com.zendenia.core.repository.bo.IConnection, boolean)
	 */
	@Override
	public void connectWithTimeout(IConnection connection, boolean checkInfo) 
			throws AgileException {
		// If checkInfo is set, the stored version is checked in its own transaction; when that
		// check throws, the connection opened here stays open.
		connect(connection);
		if(checkInfo) {
			checkCurrentInfoWithDbTransactional(connection);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#disconnect(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public void disconnect(IConnection connection) 
			throws AgileException {
		fetchLogProvider().logBeginMethod(connection);
		Assert.isNotNull(connection);
		IDAOFactory daoFactory = DAOFactory.getDAOFactory(connection);
		if(!daoFactory.isConnected()) {
			throw new AgileException("Repository is not connected");
		}
		// The factory is taken out of DAOFactory's registry first, then closed through the
		// reference still held here.
		DAOFactory.removeDAOFactory(connection);
		daoFactory.disconnect();
		fetchLogProvider().logEndMethod();
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#isConnected(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public boolean isConnected(IConnection connection) {
		Assert.isNotNull(connection, "Cannot use a null connection parameter");
		return DAOFactory.getDAOFactory(connection).isConnected();
	}

	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getConnectionByName(java.lang.String)
	 */
	@Override
	public IConnection getConnectionByName(String name) 
			throws AgileNoResultException, AgileException {
		Assert.isNotNull(name);
		initConnections();

		for(IConnection connection : connections.getConnections()) {
			// The name match is exact and case-sensitive, and the first match wins.
			if(name.equals(connection.getName())) {
				try {
					// A clone is returned, so callers editing it do not change the cached list
					// until they pass it to save.
					return (IConnection) connection.clone();
				} catch (CloneNotSupportedException e) {
					throw new AgileException(e);
				}
			}
		}

		throw new AgileNoResultException("The name searched did not yield any connection: " + name);
	}

	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#createBaseRepository(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public void createBaseRepository(IConnection connection)
			throws AgileException {
		Assert.isNotNull(connection);

		IDAOFactory daoFactory = DAOFactory.getDAOFactory(connection);
		// Storage is deleted before it is created, so any existing data in that repository is
		// lost.
		daoFactory.deleteStorage();
		daoFactory.createStorage();
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#createInitializedRepository(com.zendenia.core.repository.bo.IConnection, java.lang.String[])
	 */
	@Override
	public void createInitializedRepository(IConnection connection,
			String... licenseKey) throws AgileException {
		createBaseRepository(connection);		
		// Seeding needs the empty storage made by the previous call, so the order must stay.
		initRepositoryData(connection, licenseKey);
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getCreateScript(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public String[] getCreateScript(IConnection connection) throws AgileException {

		List<String> returnList = new ArrayList<String>();
		// The factory's array is copied into a new array of the same order and length.
		returnList.addAll(Arrays.asList(
				DAOFactory.getDAOFactory(connection).getCreateScript()));
		return returnList.toArray(new String[returnList.size()]);
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getDropScript(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public String[] getDropScript(IConnection connection) throws AgileException {

		List<String> returnList = new ArrayList<String>();
		returnList.addAll(Arrays.asList(
				DAOFactory.getDAOFactory(connection).getDropScript()));
		return returnList.toArray(new String[returnList.size()]);
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getSchemaUpdateScript(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public String[] getSchemaUpdateScript(IConnection connection) 
			throws AgileDaoException {
		
		// The factory's array is returned as is, unlike the create and drop scripts, which are
		// copied.
		return DAOFactory.getDAOFactory(connection).getSchemaUpdateScript();
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#dropRepository(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public void dropRepository(IConnection connection)
			throws AgileException {
		Assert.isNotNull(connection);
		
		// Only the storage is deleted; the connection stays connected and stays in the saved list.
		DAOFactory.getDAOFactory(connection)
			.deleteStorage();
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#executeScript(java.lang.String, com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public void executeScript(String element, IConnection connection) 
			throws AgileException {
		Assert.isNotNull(element, "Cannot have a null Obj as parameter");
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");

		DAOFactory.getDAOFactory(connection)
			.executeScript(element);
	}

	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#initRepositoryData(com.zendenia.core.repository.bo.IConnection, java.lang.String[])
	 */
	@Override
	public void initRepositoryData(IConnection connection, String... licenseKeys) throws AgileException {
		Assert.isNotNull(connection);
		ITransaction transaction = null;
		try {
			// Every seeding step below runs inside this one transaction, so a failure in any of
			// them rolls all of them back.
			transaction = DAOFactory.getDAOFactory(connection).beginTransaction();
			getCalendarMgr().createAndPersistBaseCalendar(connection);
			createLookupIds(connection);
			getReportingMgr().createPersistHourMinutes(connection);
			// Creates the administrator and guest accounts with fixed initial passwords.
			createDefaultUser(connection, "administrator", "guest");

			// The built-in community key is always stored first; its fixed UUID is set on the next
			// line.
			Key community = new Key("Community Edition                                                        2010010120200101001cbf4d25e-e3dc-4112-a4d4-88ee4299b0dfPcVAFfqh82+8LvcQW0TkS//h171AIv6OEeM6T2gGstBmDGX6e6jdgm/wO+pjeMA4bEEK85dv/oZ0yIgt+TniG39Mnbi/PHvxBteTpNA2MeXYzkbCJCa2vFc6mhI8WAyG39uGwW2y/m6c/ye4nLvAW2HZLEC1tZ9PYEV7w0Lv3zU=",
					connection);
			community.setUuid("cbf4d25e-e3dc-4112-a4d4-88ee4299b0df");
			getBaseMgr().persist(community);
			
			// add the new keys
			for(String licenseKey : licenseKeys) {
				// null keys and the Community key (already persisted above) are skipped
				if(null != licenseKey && 
						!("Community Edition                                                        2010010120200101001cbf4d25e-e3dc-4112-a4d4-88ee4299b0dfPcVAFfqh82+8LvcQW0TkS//h171AIv6OEeM6T2gGstBmDGX6e6jdgm/wO+pjeMA4bEEK85dv/oZ0yIgt+TniG39Mnbi/PHvxBteTpNA2MeXYzkbCJCa2vFc6mhI8WAyG39uGwW2y/m6c/ye4nLvAW2HZLEC1tZ9PYEV7w0Lv3zU=").equals(licenseKey)) {

					// Each remaining key is checked by KeyUtil before it is persisted, and an
					// invalid key aborts the whole seeding; when no keys are passed, only the
					// community key is stored.
					Key key = new Key(licenseKey , connection);
					// Validate the Key
					KeyUtil.validateKey(key);
					getBaseMgr().persist(key);
				}
			}
			
			// The Info record with the current version is written last, after all other seed data.
			createAndPersistInfo(connection);

			// The commit happens only after every step has succeeded.
			transaction.commitTransaction();
		} catch (Exception ae) {
			// The transaction is still null only when beginTransaction itself failed. Any
			// exception, checked or unchecked, is wrapped in AgileException.
			if(transaction != null)
				transaction.rollbackIfActive();
			throw new AgileException(ae);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#createDefaultUser(com.zendenia.core.repository.bo.IConnection, java.lang.String, java.lang.String)
	 */
	@Override
	public void createDefaultUser(IConnection connection,
			String adminPassword, String guestPassword) throws AgileException {
		// Passwords are stored as SHA-1 hex digests produced by commons-codec's shaHex, never in
		// plain form.
		User adminUser = new User(connection, "administrator",
				DigestUtils.shaHex(adminPassword));
		// Fixed UUIDs give these records the same identifiers in every repository created this
		// way.
		adminUser.setUuid("8611ec1e-3070-471d-bad3-bb5e10415034");
		
		Role adminRole = new Role(connection, "admin");
		adminRole.setUuid("e84c8fae-71bc-4cd4-9ad4-6a547c791e89");

		User guest = new User(connection, "guest",
				DigestUtils.shaHex(guestPassword));
		guest.setUuid("d51253cf-0ef9-4cb0-8cb0-cfc9554581b0");
		
		// The admin user is attached to the role before the role is persisted, and the role is
		// persisted before either user.
		adminRole.addUser(adminUser);
		getBaseMgr().persist(adminRole);
		
		getBaseMgr().persist(adminUser);
		// The guest user is given no role here.
		getBaseMgr().persist(guest);
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#createLookupIds(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public void createLookupIds(IConnection connection) throws AgileException {
		Map<Integer, AgileEnumeration> map = 
			AgileEnumerations.getInstance().getEnumerations();

		IBaseDao dao = 
			getDAOService(connection, IBaseDao.class);
		// One Lookup is persisted per enumeration entry, keyed by the map's integer id and
		// carrying the enumeration's name; for example, an entry 4 mapped to an enumeration named
		// Status becomes Lookup(4, "Status").
		for(Integer i : map.keySet()) {
			AgileEnumeration ae = 
				map.get(i);
			Lookup lp = new Lookup(i.intValue(), ae.getName());
			dao.persist(lp);
		}
	}

	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#validateConnectionForTablesMainDiagramAndBaseCalendar(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public boolean validateConnectionForTablesMainDiagramAndBaseCalendar(IConnection connection) 
			throws AgileException {
		fetchLogProvider().logBeginMethod(connection);
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		// All three checks always run, even when an earlier one is already false.
		boolean tablesForObjectsArePresent = DAOFactory.getDAOFactory(connection).checkTablesForObjectsArePresent();
		boolean baseCalendarIsPresent = getCalendarMgr().checkBaseCalendarExists(connection);
		boolean infoIsPresent = checkInfoExists(connection);
		fetchLogProvider().logEndMethod();
		// True only when the tables, the base calendar and the Info check all pass.
		return tablesForObjectsArePresent && baseCalendarIsPresent && infoIsPresent  ? true:false;
	}

	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#checkCurrentInfoWithDb(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public void checkCurrentInfoWithDb(IConnection connection) throws AgileException {

		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		
		try {
			Collection<Info> infos = getBaseMgr().findByClass(connection, Info.class);
			// More than one Info fails the assertion; none at all is reported as a version
			// mismatch below.
			Assert.isLegal(infos.size() <= 1 , "Exactly one Info is allowed in repository");
			if(infos.size() == 0) {
				throw new AgileVersionMismatchException("Version mismatch - current: '" + Info.getCurrentVersion() + "' and no version in database");
			} else {
				Info info = infos.iterator().next();
				// The single stored Info compares its own version with the current one.
				info.checkCurrentVersion();
			}
		}catch (AgileDaoException ade) {
			// A DAO error while reading Info is reported as a version mismatch with no stored
			// version.
			throw new AgileVersionMismatchException("Version mismatch - current: '" + Info.getCurrentVersion() + "' and no version in database");
		}
	}

	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getDriverById(java.lang.String)
	 */
	@Override
	public Driver getDriverById(String driverId) 
			throws AgileException {
		Assert.isNotNull(driverId, "Cannot have a null Obj as parameter");
		
		// Drivers are read through App.getConnectionMgr() rather than this instance, so they come
		// from that manager's cache.
		for(Driver driver : App.getConnectionMgr().getDrivers()) {
			if(driverId.equals(driver.getId())) {
				return driver;
			}
		}
		throw new AgileNoResultException("Specified driver is not available");
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#getTransaction(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public ITransaction getTransaction(IConnection iConn) throws AgileDaoException {
		Assert.isNotNull(iConn, "Connection object provided is null");
		// Every call begins a new transaction, which the caller must commit or roll back.
		return DAOFactory.getDAOFactory(iConn).beginTransaction();
	}
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#createAndPersistInfo(com.zendenia.core.repository.bo.IConnection)
	 */
	@Override
	public Info createAndPersistInfo(IConnection connection) throws AgileException {
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		
		// Stamped with the current version and a fixed UUID; initRepositoryData calls this as its
		// last seeding step.
		Info info = new Info(connection, Info.getCurrentVersion());
		info.setUuid("071cbc5c-4936-4ca6-9287-9f5686b55001");
		
		getBaseMgr().persist(info);
		return info;
	}

	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.IConnectionMgr#testSQLConnection(com.zendenia.core.repository.bo.Driver, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void testSQLConnection(Driver driver, String url, String username, String password) 
			throws AgileException {
		Connection connSql = null;
		try {
			// Loading the driver class by name lets older JDBC drivers register themselves with
			// DriverManager before the connection attempt.
			Class.forName(driver.getDriverClass());
			connSql = DriverManager.getConnection(url, username, password);
		}catch (ClassNotFoundException cnfe) {
			throw new AgileException("Class was not found: " , cnfe);
		}catch (SQLException sqle) {
			if(connSql != null) try {
				connSql.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			throw new AgileException("Could not connect: ", sqle);
		} finally {
			// the connection is only opened for testing
			if(connSql != null) try {
				// Close errors are printed rather than thrown, so a successful test never fails
				// while closing.
				connSql.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initConnections() throws AgileException {
		// The file is read only when nothing is cached yet.
		if(connections == null) {
			reloadConnections();
		}
	}
	
	private boolean checkInfoExists(IConnection connection) throws AgileException {
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		
		Collection<Info> infos = getBaseMgr().findByClass(connection, Info.class);
		// Fails only when more than one Info exists; zero Info still returns true.
		Assert.isLegal(infos.size() <= 1 , "Exactly one Info is allowed in repository");
		return true;
	}
	
	private void checkCurrentInfoWithDbTransactional(IConnection connection) 
			throws AgileDaoException, AgileException {
		// The transaction is opened before the check, so the Info read runs inside it.
		ITransaction transaction = getTransaction(connection);
		try {
			checkCurrentInfoWithDb(connection);
			transaction.commitTransaction();
		} catch (AgileException te) {
			// An AgileException from the check rolls back the transaction and is rethrown
			// unchanged.
			transaction.rollbackTransaction();
			throw te;
		}
	}
	/**
	 * @return the calendarMgr
	 */
	public ICalendarMgr getCalendarMgr() {
		return calendarMgr;
	}

	/**
	 * @param calendarMgr the calendarMgr to set
	 */
	public void setCalendarMgr(ICalendarMgr calendarMgr) {
		this.calendarMgr = calendarMgr;
	}

	private ILogProvider fetchLogProvider() {
		// The provider is looked up again on every call instead of being kept in a field.
		return LogUtil.getLogProvider(ConnectionMgr.class);
	}	

	/**
	 * Injected and null until set; used for persisting seed data and for Info lookups.
	 */
	private IBaseMgr baseMgr;

	/**
	 * @return the baseMgr
	 */
	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	/**
	 * @param baseMgr the baseMgr to set
	 */
	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

	/**
	 * Injected; used to create and check the base calendar.
	 */
	private ICalendarMgr calendarMgr;
	
	/**
	 * Injected; used only to persist the hour-minute data during seeding.
	 */
	private IReportingMgr reportingMgr;

	/**
	 * @return the reportingMgr
	 */
	public IReportingMgr getReportingMgr() {
		return reportingMgr;
	}

	/**
	 * @param reportingMgr the reportingMgr to set
	 */
	public void setReportingMgr(IReportingMgr reportingMgr) {
		this.reportingMgr = reportingMgr;
	}

	/**
	 * Injected; reads and writes the connections XML file at the context's path.
	 */
	private IXMLImportExportMgr xmlImportExportMgr;
	/**
	 * @return the xmlImportExportMgr
	 */
	public IXMLImportExportMgr getXMLImportExportMgr() {
		return xmlImportExportMgr;
	}

	/**
	 * @param xmlImportExportMgr the xmlImportExportMgr to set
	 */
	public void setXMLImportExportMgr(IXMLImportExportMgr xmlImportExportMgr) {
		this.xmlImportExportMgr = xmlImportExportMgr;
	}

}
