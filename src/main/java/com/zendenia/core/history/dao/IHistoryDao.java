package com.zendenia.core.history.dao;

import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.bo.Instance;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * The Interface IHistoryDao.
 */
public interface IHistoryDao extends IBaseDao{
	
	/** The Constant ALL_ENTRIES. */
	public static final int ALL_ENTRIES = -1;
	
	/**
	 * Find all the {@link History} associated with the instance.
	 *
	 * @param instance the instance
	 * @param lastNumEntries the ammount of entries we want to recover
	 * @return the list
	 * @throws AgileException the agile exception
	 */
	public List<History> findHistoryWithInstance(Instance instance, int lastNumEntries) throws AgileException;
	
	/**
	 * Del histories.
	 *
	 * @param instantiable the instantiable
	 * @throws AgileDaoException the hibernate dao exception
	 */
	public void deleteHistories(ObjInstantiable instantiable) throws AgileDaoException;
	
	/**
	 * Gets the most recent date associated with the status.
	 *
	 * @param instantiable the instantiable
	 * @param status {@link EnmInstanceStatus}
	 * @return Date
	 * @throws AgileDaoException 
	 */
	public Date getDateOfMostRecentStatus(ObjInstantiable instantiable,
			EnmInstanceStatus status) throws AgileDaoException;
	
	
	
	/**
	 * Return all history items with their respective instance. 
	 * 
	 * @param filterDate Date
	 * @return Collection<Object[]>
	 * @throws AgileException
	 */
	public abstract Collection<Object[]> getHistoryWithInstance(
			Date filterDate) throws AgileDaoException;

}
