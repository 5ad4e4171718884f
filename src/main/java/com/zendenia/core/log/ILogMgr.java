package com.zendenia.core.log;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.repository.bo.IConnection;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Stores, finds, counts and unlinks log entries kept against Obj and Instance objects in a
 * repository.
 */
public interface ILogMgr {

	/**
	 * Stores the log entry
	 * 
	 * @param logEntry
	 *            The log entry to store
	 * @throws AgileException
	 *             If an error occurs
	 */
	public void persist(ObjLogEntry logEntry) throws AgileException;

	/**
	 * Deletes a log entry
	 * 
	 * @param logEntry
	 *            The log entry to delete
	 * @throws AgileException
	 *             If an error occurs
	 */
	public void delete(ObjLogEntry logEntry) throws AgileException;

	/**
	 * Finds a log entry by the uuid of the given entry.
	 * 
	 * @param logEntry
	 *            The log entry holding the uuid to search on
	 * @return The found log entry
	 * @throws AgileNoResultException
	 *             If no results are found
	 * @throws AgileDaoException
	 *             If an error occurs
	 */
	public ObjLogEntry findByUuid(ObjLogEntry logEntry)
			throws AgileNoResultException, AgileDaoException;

	/**
	 * Finds the log entries referencing the given Obj
	 * 
	 * @param agileObject
	 *            The Obj referenced by the log entries
	 * @return The log entries referencing the Obj
	 * @throws AgileException
	 *             If an error occurs
	 */
	public Set<ObjLogEntry> findByObjReference(final Obj agileObject)
			throws AgileException;

	/**
	 * Finds the log entries referencing the given Instance
	 * 
	 * @param agileInstance
	 *            The Instance referenced by the log entries
	 * @return The log entries referencing the Instance
	 * @throws AgileException
	 *             If an error occurs
	 */
	public Set<ObjLogEntry> findByInstanceReference(final Instance agileInstance)
			throws AgileException;

	/**
	 * Creates and stores a log entry for the given Obj. A null log type falls back to INFO, a null
	 * date keeps the creation time and a null instance leaves the entry unlinked.
	 */
	public void addLog(Obj obj, String logText, Instance instance,
			Date logDate, EnmLogType logType) throws AgileException;

	/**
	 * Deletes the log entries that the log DAO for the given connection treats as not belonging to
	 * an instance; entries tied to an instance are kept.
	 */
	public void clearAllEntityLogDetails(IConnection connection)
			throws AgileException;

	/**
	 * Removes the links between the log entries and the given Obj
	 * 
	 * @throws AgileException
	 */
	public void unlinkLogs(Obj obj) throws AgileException;

	/**
	 * Counts the log entries that reference the given Instance, looked up on the repository
	 * connection of that Instance.
	 */
	public int countByInstanceReference(final Instance agileInstance)
			throws AgileException;

	/**
	 * Returns the log entries for an instance identified only by its uuid, so the caller names the
	 * connection to search.
	 */
	public List<ObjLogEntry> getLogForInstanceUuid(IConnection agileConnection,
			String instanceUuid) throws AgileException;

	/**
	 * Counts the log entries of the given Instance whose text matches the given text, as the log
	 * DAO defines the match.
	 */
	public int countByInstanceReferenceContainingText(
			Instance agileInstance, String logText) throws AgileException;

	/**
	 * Returns the log entries dated between the two dates on the given connection; all three
	 * arguments must be non-null.
	 */
	public Collection<ObjLogEntry> getLogEntryBetweenDates(
			IConnection agileConnection, Date startDate, Date endDate)
			throws AgileException;
}
