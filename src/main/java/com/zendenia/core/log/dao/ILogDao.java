package com.zendenia.core.log.dao;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.bo.ObjLogEntry;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Interface that handles DAO operations on log.
 */
public interface ILogDao extends IBaseDao {

	/**
	 * Returns the log entries related with pObject.
	 * 
	 * @param pObject the object to search in.
	 * 
	 * @return a java.util.List with all recovered log entries.
	 * 
	 * @throws AgileException when a DAO exception arises.
	 */
	List<ObjLogEntry> findLogEntriesForObject(Obj pObject)
			throws AgileException;

	/**
	 * Returns the log entries related with pInstance instance.
	 * 
	 * @param pInstance the instance to search in.
	 * 
	 * @return a java.util.List with all recovered log entries.
	 * 
	 * @throws AgileDaoException when a DAO exception arises.
	 */
	List<ObjLogEntry> findLogEntriesForInstance(Instance pInstance)
			throws AgileDaoException;

	/**
	 * Deletes any log entries that are not ordered for an instance.
	 * 
	 * @throws AgileDaoException when a DAO exception arises.
	 */
	void deleteLogEntriesForAllNonInstances() throws AgileDaoException;

	/**
	 * Unlinks the log entries of the specified object.
	 * 
	 * @param pObject the object whose log entries are unlinked.
	 * 
	 * @throws AgileDaoException when a DAO exception arises.
	 */
	void unlinkLogEntriesForObject(Obj pObject) throws AgileDaoException;

	/**
	 * Returns how many log entries are related with the instance.
	 * 
	 * @param pInstance the instance you are looking for.
	 * 
	 * @return a number with the amount of log entries related with the
	 *         instance.
	 * 
	 * @throws AgileDaoException in
	 *             case of infrastructure exception.
	 */
	int countByInstanceReference(Instance pInstance) throws AgileDaoException;

	/**
	 * Returns the log entries related with the instance uuid.
	 * 
	 * @param pUuid the uuid of the instance you are looking for.
	 * 
	 * @return a java.util.List that has all the log entries related with
	 *         the instance.
	 * 
	 * @throws AgileDaoException in
	 *             case of infrastructure exception.
	 */
	List<ObjLogEntry> getLogForInstanceUuid(String pUuid) throws AgileDaoException;

	/**
	 * Returns how many log entries related with the instance contain the text.
	 * 
	 * @param pInstance the instance you are looking for.
	 * @param pLogText the text to search in.
	 * 
	 * @return the amount of matching log entries related with the instance.
	 * 
	 * @throws AgileDaoException in
	 *             case of infrastructure exception.
	 */
	int countByInstanceReferenceContainingText(Instance pInstance,
			String pLogText) throws AgileDaoException;

	/**
	 * Returns the log entries between a specified date range.
	 * 
	 * @param startDate the start date.
	 * @param endDate the end date.
	 * 
	 * @return A collection with all log entries between the range.
	 * 
	 * @throws AgileDaoException if something goes wrong at database level,
	 *             exception will be raised.
	 */
	Collection<ObjLogEntry> getLogEntryBetweenDates(Date startDate, Date endDate)
			throws AgileDaoException;

}
