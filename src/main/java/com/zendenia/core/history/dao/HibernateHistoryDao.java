/*
 * A Hibernate implementation of the history DAO. It uses a criteria query for per-instance entries
 * and named queries for the most recent date of a status, bulk deletion, and history joined with
 * instances. Each method opens with a begin-log call, ends with an end-log call in finally, and
 * wraps any HibernateException in AgileDaoException.
 */
package com.zendenia.core.history.dao;

import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.dao.HibernateBaseDao;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * The Class HibernateHistoryDao.
 */
public  class HibernateHistoryDao extends HibernateBaseDao implements IHistoryDao{

	/**
	 * These are named-query names; the query text registered under each name must declare the
	 * parameters bound below (instantiable, status, startDate).
	 */
	private static final String DELETE_HISTORIES = "delete_histories_for_instantiable";
	private static final String SELECT_DATE_MOST_RECENT_STATUS = "selectDateOfMostRecentStatus";
	/** The Constant GET_HISTORY_WITH_INSTANCE. */
	private static final String GET_HISTORY_WITH_INSTANCE = "get_history_with_instance";


	/**
	 * Instantiates a new hibernate history dao.
	 *
	 * @param factory the factory
	 */
	public HibernateHistoryDao(IDAOFactory factory) {
		super(factory);
	}

	@Override
	public List<History> findHistoryWithInstance(Instance instance, int lastNumEntries) throws AgileDaoException {

		fetchLogProvider().logBeginMethod(instance, lastNumEntries);

		try {
			Criteria criteria = getSession().createCriteria(History.class);
			criteria.add(Restrictions.eq("instance", instance));
			// Descending start time means the row limit keeps the most recent entries.
			criteria.addOrder(Order.desc("historyStartDateTime"));
			// ALL_ENTRIES (-1) means no limit; a value of 3 returns only the three latest entries.
			if(lastNumEntries !=ALL_ENTRIES){
				criteria.setMaxResults(lastNumEntries);
			}

			return criteria.list();
		}
		catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
		finally{
			fetchLogProvider().logEndMethod();
		}

	}

	@Override
	public Date getDateOfMostRecentStatus(ObjInstantiable instantiable,
			EnmInstanceStatus status) throws AgileDaoException {

		fetchLogProvider().logBeginMethod();

		try {
			Query query = getSession().getNamedQuery(SELECT_DATE_MOST_RECENT_STATUS);
			query.setParameter("instantiable", instantiable);
			// The status is bound by its integer key, so the query compares against the stored
			// key.
			query.setInteger("status", status.getKey());
			// With at most one row, uniqueResult cannot fail on multiple matches; when no row
			// matches, it returns null.
			query.setMaxResults(1);

			return (Date) query.uniqueResult();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
		finally{
			fetchLogProvider().logEndMethod();
		}
	}

	@Override
	public void deleteHistories(ObjInstantiable instantiable)throws AgileDaoException {

		fetchLogProvider().logBeginMethod();

		try {
			Query query = getSession().getNamedQuery(DELETE_HISTORIES);
			query.setParameter("instantiable", instantiable);

			// This runs as a bulk statement in the database, so History objects already loaded in
			// the session are not updated by it.
			query.executeUpdate();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
		finally{
			fetchLogProvider().logEndMethod();
		}

	}

	@Override
	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(HibernateHistoryDao.class);
	}

	@Override
	public Collection<Object[]> getHistoryWithInstance(Date filterDate) throws AgileDaoException {
		fetchLogProvider().logBeginMethod();

		try {
			Query query = getSession().getNamedQuery(GET_HISTORY_WITH_INSTANCE);
			query.setParameter("startDate", filterDate);
			// Each element is an Object[] shaped by the named query's select list.
			return query.list();
		}
		catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		}
		finally{
			fetchLogProvider().logEndMethod();
		}
	}
}
