/*
 * Stores, removes and looks up log entries tied to repository objects and instances. Writing,
 * deleting and uuid lookup of a single entry go through the injected base manager. Queries,
 * counts, bulk deletion and unlinking each get a log DAO from the DAO factory for the connection
 * that owns the object or instance, or for the connection the caller passes. addLog builds a new
 * entry, fills it in and then hands it to persist. Both injected managers must be set before the
 * methods that use them are called.
 */
package com.zendenia.core.log;

import com.zendenia.core.App;
import com.zendenia.core.Visitor;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.core.log.dao.ILogDao;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.Assert;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogMgr implements ILogMgr {

	/**
	 * Used by delete, persist and findByUuid; while it is null those calls throw
	 * NullPointerException.
	 */
	private IBaseMgr baseMgr;
	/**
	 * Resolves the IConnection that holds an object or instance for the find, count and unlink
	 * methods; addLog does not use it.
	 */
	private IConnectionMgr connectionMgr;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.log.ILogMgr#delete(com.zendenia.core.log.bo.ObjLogEntry)
	 */
	public void delete(ObjLogEntry Obj) throws AgileException {
		// A null entry is rejected before anything reaches the base manager.
		Assert.isNotNull(Obj);

		getBaseMgr().delete(Obj);
		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.log.ILogMgr#persist(com.zendenia.core.log.bo.ObjLogEntry)
	 */
	public void persist(ObjLogEntry Obj) throws AgileException {
		Assert.isNotNull(Obj);

		// Non-null text is passed back through setLogText before saving, so whatever that setter
		// does is applied to it; null text is left untouched.
		if (Obj.getLogText() != null) {
			Obj.setLogText(Obj.getLogText());
		}
		getBaseMgr().persist(Obj);
		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.log.ILogMgr#findByUuid(com.zendenia.core.log.bo.ObjLogEntry)
	 */
	public ObjLogEntry findByUuid(ObjLogEntry AgileObjectKey)
			throws AgileNoResultException, AgileDaoException {
		// The argument serves only as a key carrying the uuid; a missing entry comes back as
		// AgileNoResultException.
		Assert.isNotNull(AgileObjectKey);
		return getBaseMgr().findByUuid(AgileObjectKey);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.log.ILogMgr#findByObjReference(com.zendenia.core.base.bo.Obj)
	 */
	public Set<ObjLogEntry> findByObjReference(Obj agileObject)
			throws AgileException {
		Assert.isNotNull(agileObject);
		// Results are copied into a HashSet, so entries equal by equals/hashCode appear once and
		// DAO ordering is lost.
		Set<ObjLogEntry> returnSet = new HashSet<ObjLogEntry>();

		// The connection is taken from the object itself, so the query runs against the repository
		// that holds it.
		IConnection agileConnection = getConnectionMgr().getConnection(
				agileObject);
		ILogDao logDao = DAOFactory.getDAOFactory(agileConnection)
				.getDAOService(ILogDao.class);

		returnSet.addAll(logDao.findLogEntriesForObject(agileObject));

		return returnSet;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.log.ILogMgr#findByInstanceReference(com.zendenia.core.instance.bo.Instance)
	 */
	public Set<ObjLogEntry> findByInstanceReference(Instance agileInstance)
			throws AgileException {
		Assert.isNotNull(agileInstance);
		// Same pattern as findByObjReference, but the DAO filters entries by their instance
		// reference.
		Set<ObjLogEntry> returnSet = new HashSet<ObjLogEntry>();

		IConnection agileConnection = getConnectionMgr().getConnection(
				agileInstance);
		ILogDao logDao = DAOFactory.getDAOFactory(agileConnection)
				.getDAOService(ILogDao.class);

		returnSet.addAll(logDao.findLogEntriesForInstance(agileInstance));

		return returnSet;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.log.ILogMgr#addLog(com.zendenia.core.base.bo.Obj, java.lang.String, com.zendenia.core.instance.bo.Instance, java.util.Date,
	 *      com.zendenia.core.log.enumeration.EnmLogType)
	 */
	public void addLog(Obj agileObject, final String logText,
			Instance agileInstance, Date logDate, EnmLogType logType)
			throws AgileException {
		Assert.isNotNull(agileObject);
		Assert.isNotNull(logText);
		// check input
		if (logType == null)
			logType = EnmLogType.INFO;
		// get connection
		IConnection db = App.getConnectionMgr().getConnection(agileObject);
		// create new log
		ObjLogEntry log = new ObjLogEntry(agileObject, logType);
		// The connection comes from App's global connection manager rather than the injected one,
		// and is stored on the entry as its repository.
		log.setRepository(db);
		// Text is required; a null logType becomes INFO, and date and instance are set only when
		// non-null, so the values the constructor set remain otherwise.
		log.setLogText(logText);
		// set log date
		if (logDate != null)
			log.setLogDate(logDate);
		// set instance
		if (agileInstance != null)
			log.setInstanceReference(agileInstance);
		// add new log entry
		persist(log);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.log.ILogMgr#clearAllEntityLogDetails(com.zendenia.core.repository.bo.IConnection)
	 */
	public void clearAllEntityLogDetails(IConnection agileConnection)
			throws AgileException {
		// No null check is made here; the deletion covers the whole repository behind the
		// connection, not a single object.
		IDAOFactory daoFactory = DAOFactory.getDAOFactory(agileConnection);
		ILogDao logDao = daoFactory.getDAOService(ILogDao.class);
		logDao.deleteLogEntriesForAllNonInstances();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.log.ILogMgr#unlinkLogs(com.zendenia.core.base.bo.Obj)
	 */
	public void unlinkLogs(Obj Obj) throws AgileException {
		// The object's own entries are unlinked first, and then the visitor runs; since it
		// overrides only visitAgent, extra unlinking happens only when accept dispatches to it for
		// an ObjAgent.
		IConnection agileConnection = getConnectionMgr().getConnection(Obj);
		final ILogDao logDao = DAOFactory.getDAOFactory(
				agileConnection).getDAOService(ILogDao.class);
		logDao.unlinkLogEntriesForObject(Obj);
		// handle agents
		Obj.accept(new Visitor() {

			@Override
			public void visitAgent(ObjAgent objAgent) throws AgileException {
				// An agent's dispatcher, event and execution services have their entries unlinked
				// too, using the same DAO and connection as the agent.
				logDao.unlinkLogEntriesForObject(objAgent
						.getServiceDispatcher());
				logDao.unlinkLogEntriesForObject(objAgent.getServiceEvent());
				logDao.unlinkLogEntriesForObject(objAgent.getServiceExecution());
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.log.ILogMgr#countByInstanceReference(com.zendenia.core.instance.bo.Instance)
	 */
	public int countByInstanceReference(Instance agileInstance)
			throws AgileException {
		Assert.isNotNull(agileInstance, "Cannot have a null Obj as parameter");
		IConnection agileConnection = getConnectionMgr().getConnection(
				agileInstance);
		ILogDao dao = DAOFactory.getDAOFactory(agileConnection)
				.getDAOService(ILogDao.class);
		// The DAO counts the entries here; no entries are loaded.
		return dao.countByInstanceReference(agileInstance);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.log.ILogMgr#getLogForInstanceUuid(com.zendenia.core.repository.bo.IConnection, java.lang.String)
	 */
	public List<ObjLogEntry> getLogForInstanceUuid(
			IConnection agileConnection, String instanceUuid)
			throws AgileException {
		// The caller supplies the connection, because only a uuid string is given; neither
		// argument is null-checked.
		final ILogDao dao = DAOFactory.getDAOFactory(agileConnection)
				.getDAOService(ILogDao.class);
		return dao.getLogForInstanceUuid(instanceUuid);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.log.ILogMgr#countByInstanceReferenceContainingText(com.zendenia.core.instance.bo.Instance, java.lang.String)
	 */
	public int countByInstanceReferenceContainingText(
			Instance agileInstance, String logText) throws AgileException {
		// Both the instance and the search text are required; how text matching is done is left to
		// the DAO.
		Assert.isNotNull(agileInstance, "Cannot have a null Obj as parameter");
		Assert.isNotNull(logText, "Cannot have a null Obj as parameter");
		IConnection agileConnection = getConnectionMgr().getConnection(
				agileInstance);
		ILogDao dao = DAOFactory.getDAOFactory(agileConnection)
				.getDAOService(ILogDao.class);
		return dao.countByInstanceReferenceContainingText(agileInstance,
				logText);
	}

	// ===== Getters and Setters =====

	/**
	 * @return the baseMgr
	 */
	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	/**
	 * @param baseMgr
	 *            the baseMgr to set
	 */
	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

	/**
	 * @return the connectionMgr
	 */
	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}

	/**
	 * @param connectionMgr
	 *            the connectionMgr to set
	 */
	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}

	/**
	 * All three arguments must be non-null; whether the date bounds are inclusive is decided by
	 * the DAO query.
	 */
	public Collection<ObjLogEntry> getLogEntryBetweenDates(
			IConnection agileConnection, Date startDate, Date endDate)
			throws AgileException {
		Assert.isNotNull(agileConnection);
		Assert.isNotNull(startDate);
		Assert.isNotNull(endDate);
		ILogDao dao = DAOFactory.getDAOFactory(agileConnection)
				.getDAOService(ILogDao.class);
		return dao.getLogEntryBetweenDates(startDate, endDate);
	}

}
