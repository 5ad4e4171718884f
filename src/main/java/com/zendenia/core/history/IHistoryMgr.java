package com.zendenia.core.history;

import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.history.dao.IHistoryDao;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.repository.bo.IConnection;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The Interface IHistoryMgr.
 */
public interface IHistoryMgr {
	
	/** The Constant ALL_ENTRIES. */
	public static final int ALL_ENTRIES = IHistoryDao.ALL_ENTRIES;
	
	/**
	 * Peristence method for History. Its used to keep track of status transition on Instances.
	 *
	 * @param history the history
	 * @throws AgileException the agile exception
	 */
	void persist(History history) throws AgileException;
	
	/**
	 * Gets the {@link History} entries associated with an {@link Instance}.
	 *
	 * @param instance
	 * @param numberOfEntries
	 * @return {@link List}<{@link History}>
	 * @throws AgileException
	 */
	List<History> getHistoryEntries(Instance instance, int numberOfEntries) throws AgileException;
	
	
	/**
	 * Creates an instance of History with the parameters.
	 *
	 * @param instance Instance with will create the History for
	 * @param status {@link EnmInstanceStatus}
	 * @return the created instance of history
	 */
	History createHistory(Instance instance, EnmInstanceStatus status);
	
	/**
	 * This method will create an History entry for the {@param instance} on status {@link EnmInstanceStatus}.
	 * And method will associate this history with the current {@param instance}
	 *
	 * @param instance Instance with will create the History for
	 * @param status {@link EnmInstanceStatus}
	 * 
	 */
	void createAssociateAndPersistHistory(Instance instance, EnmInstanceStatus status) throws AgileException;
	
	/**
	 * Gets the history entries.
	 *
	 * @param instantiable the instantiable
	 * @param lastNumEntries the last num entries
	 * @return the history entries
	 * @throws AgileException the agile exception
	 */
	List<History> getHistoryEntries(ObjInstantiable instantiable,
			int lastNumEntries) throws AgileException;
	
	/**
	 * Get the date of the most recent history for the provided parameters.
	 *
	 * @param taskDefinition {@link ObjTaskDefinition}
	 * @param status {@link EnmInstanceStatus}
	 * @throws AgileException the agile exception
	 */
	Date getDateOfMostRecentStatus(ObjTaskDefinition<?> taskDefinition,
			EnmInstanceStatus status) throws AgileException;
	
	
	
	/**
	 * Return all history items with their respective instance. 
	 * 
	 * @param connection IConnection
	 * @param filterDate Date
	 * @return Collection<Object[]>
	 * @throws AgileException
	 */
	public abstract Collection<Object[]> getHistoryWithInstance(
			IConnection connection, Date filterDate) throws AgileException;

}
