package com.zendenia.core.repository;

import com.zendenia.core.base.bo.Info;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.base.dao.ICoreDAO;
import com.zendenia.core.base.dao.ITransaction;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.repository.bo.Driver;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;

import java.util.List;

public interface IConnectionMgr {
	
		/**
	 * Get Connection object associated to an object
	 * 
	 * @param entity
	 * @return the IConnection object associated to the entity parameter
	 */
	public IConnection getConnection(AgileEntity entity);
		
	/**
	 * Get the DAO service implementation for requested type
	 * 
	 * @param daoServiceType the DAO service search type
	 * @return the implementation for requested type
	 */
	public <E> E getDAOService(IConnection connection,
			Class<E> daoServiceType);
		
	/**
	 * Returns connections currently configured
	 * 
	 * @return connections currently configured
	 */
	public List<IConnection> getConnections() throws AgileException;
	
	/**
	 * Returns the currently available drivers
	 * 
	 * @return currently available drivers
	 */
	public List<Driver> getDrivers() throws AgileException;		

	/**
	 * Returns the CoreDAO implementation
	 * 
	 * @param connection
	 */
	public ICoreDAO getCoreDAO(IConnection connection);
	public ITransaction getTransaction(IConnection iConn) throws AgileDaoException;
	
	/**
	 * Save the connection to application persistent location
	 * 
	 * @param connection the connection to be persisted
	 * @throws AgileException
	 */
	public void save(IConnection connection) throws AgileException;
	
	/**
	 * Delete the connection from persistent location and also Connections object
	 * 
	 * @param connection the connection to be deleted
	 * @throws AgileException
	 */
	public void delete(IConnection connection) throws AgileException;
	

	/**
	 * Connect to the specified repository
	 * 
	 * @param connection
	 * @throws AgileException
	 */
	public void connect(IConnection connection) throws AgileException;

	/**
	 * Validates the database configuration at connection
	 * 
	 * @param connection the connection object
	 * @throws AgileException
	 */
	public boolean validateConnectionForTablesMainDiagramAndBaseCalendar(
			IConnection connection) throws AgileException;

	/**
	 * Disconnects from the specified repository
	 * 
	 * @param connection
	 * @throws AgileException
	 */
	public void disconnect(IConnection connection) throws AgileException;

	/**
	 * Check if is connected to the specified repository
	 * 
	 * @param connection
	 */
	public boolean isConnected(IConnection connection);
	
	/**
	 * Returns a copy of the connection with the specified name
	 * @param name
	 */
	public IConnection getConnectionByName(String name)
			throws AgileNoResultException, AgileException;

	/**
	 * Creates and initializes the repository for specified connection
	 * 
	 * @param connection
	 * @throws AgileException
	 */
	public void createInitializedRepository(IConnection connection, String... licenseKey)
			throws AgileException;


	/**
	 * Creates the repository for specified connection
	 * 
	 * @param connection
	 * @throws AgileException
	 */
	public void createBaseRepository(IConnection connection)
			throws AgileException;

	/**
	 * Drops the repository with all it's content
	 * 
	 * @param connection
	 * @throws AgileException
	 */
	public void dropRepository(IConnection connection)
			throws AgileException;
	
	/**
	 * Get the script used for creating database structure
	 * 
	 * @param connection
	 * @throws AgileException
	 */
	public String[] getCreateScript(IConnection connection) throws AgileException;
	
	/**
	 * Get the script used for dropping database structure
	 * 
	 * @param connection
	 * @throws AgileException
	 */
	public String[] getDropScript(IConnection connection) throws AgileException;
	
	/**
	 * Get the script used for updating database structure which is specific to the schema
	 * 
	 * @param connection
	 * @throws AgileDaoException
	 */
	public String[] getSchemaUpdateScript(IConnection connection) throws AgileDaoException;
	
	public void executeScript(String element, IConnection connection) throws AgileException;

	/**
	 * Create base entries for specified connection
	 * 
	 * @param connection
	 * @throws AgileException 
	 */
	public void initRepositoryData(IConnection connection, 
			String... licenseKeys) throws AgileException;

	/**
	 * Creates a base DAO service for base tasks
	 * 
	 * @param entity
	 */
	public IBaseDao getBaseDao(AgileEntity entity);

	/**
	 * Connects to the specified repository and optionally checks the
	 * stored version Info
	 * 
	 * @param connection
	 * @param checkInfo check if Info is available
	 * @throws AgileException
	 */
	public void connectWithTimeout(IConnection connection, boolean checkInfo) 
			throws AgileException;

	public void checkCurrentInfoWithDb(IConnection connection)
			throws AgileException;

	public Info createAndPersistInfo(IConnection connection) throws AgileException;

	/**
	 * Create a Lookup for each registered enumeration
	 * 
	 * @param currentConn
	 * @throws AgileException
	 */
	public void createLookupIds(IConnection currentConn) throws AgileException;

	/**
	 * Creates the default administrator and guest users and the admin role
	 * on the provided repository
	 * 
	 * @param currentConn
	 * @throws AgileException
	 */
	public void createDefaultUser(IConnection currentConn,
			String adminPassword, String guestPassword) throws AgileException;

	public Driver getDriverById(String driverId)
			throws AgileException;

	void testSQLConnection(Driver driver, String url,
			String username, String password) throws AgileException;
}
