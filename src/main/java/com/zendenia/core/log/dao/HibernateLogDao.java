package com.zendenia.core.log.dao;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.dao.HibernateBaseDao;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

/**
 * Data access for log entries; every method wraps HibernateException in AgileDaoException and
 * brackets its work with begin/end trace calls, the end call running in finally so it is logged on
 * failure too.
 */
public class HibernateLogDao extends HibernateBaseDao implements ILogDao {

	/**
	 * Names of Hibernate named queries; each must match a query defined in the mapping or
	 * getNamedQuery fails at runtime.
	 */
	private static final String UNLINK_LOGS = "unlink_logs";

	private static final String DELETE_ALL_NON_INSTANCE_LOGLIST = "delete_all_non_instance_loglist";

	private static final String DELETE_ALL_NON_INSTANCE_ENTRIES = "delete_all_non_instance_log_entries";

	private static final String COUNT_LOGS_BY_INSTANCE_REF_QUERY = "count_logs_by_instance_query";

	private static final String GET_LOGS_FOR_INSTANCE_UUID = "get_logs_for_instance_uuid";

	private static final String COUNT_LOGS_FOR_INSTANCE_CONTAINING_TEXT_QUERY = "count_logs_for_instance_containing_text";

	private static final String GET_LOG_ENTRY_BETWEEN_DATES = "get_log_entry_between_dates";

	/**
	 * Constructor.
	 * 
	 * @param pFactory the factoy that builds this object.
	 */
	public HibernateLogDao(IDAOFactory pFactory) {
		super(pFactory);
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ObjLogEntry> findLogEntriesForObject(Obj pObject)
			throws AgileDaoException {
		// The begin trace runs before the try, so a failure here skips the finally and no end
		// trace is written.
		fetchLogProvider().logBeginMethod(pObject);
		try {
			

			final Criteria lCriteria = this.getSession().createCriteria(
					ObjLogEntry.class);
			// Matches on the mapped object reference; a null pObject gives an equality test
			// against null rather than an "is null" match.
			lCriteria.add(Restrictions.eq("objReference", pObject));

			return lCriteria.list();
		} catch (final HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public List<ObjLogEntry> findLogEntriesForInstance(Instance pInstance)
			throws AgileDaoException {
		fetchLogProvider().logBeginMethod(pInstance);
		try {
			

			final Criteria lCriteria = this.getSession().createCriteria(
					ObjLogEntry.class);
			lCriteria.add(Restrictions.eq("instanceReference", pInstance));

			return lCriteria.list();
		} catch (final HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteLogEntriesForAllNonInstances() throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {

			// The loglist delete runs before the entries delete; keep this order, since the first
			// statement may depend on rows the second removes.
			Query query = this.getSession().getNamedQuery(
					DELETE_ALL_NON_INSTANCE_LOGLIST);
			query.executeUpdate();
			// Traces the Query object itself, not the number of rows affected.
			fetchLogProvider().trace("delete_all_non_instance_loglist: " + query);

			query = this.getSession().getNamedQuery(
					DELETE_ALL_NON_INSTANCE_ENTRIES);
			query.executeUpdate();
			fetchLogProvider().trace("delete_all_non_instance_log_entries: " + query);

		} catch (final HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void unlinkLogEntriesForObject(Obj pObject) throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			final Query query = getSession().getNamedQuery(UNLINK_LOGS);
			// Parameter name "obj" must match the placeholder in the unlink_logs query.
			query.setParameter("obj", pObject);
			query.executeUpdate();
		} catch (final HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Returns how many log entries are related with the pInstance instance.
	 * 
	 * @param pInstance the instance you are looking for.
	 * 
	 * @return a number with the amount of log entries related with the instance.
	 * 
	 * @throws AgileDaoException in case of infrastructure exception.
	 */
	public int countByInstanceReference(Instance pInstance)
			throws AgileDaoException {
		fetchLogProvider().logBeginMethod(pInstance);
		try {
			final Query query = this.getSession().getNamedQuery(
					COUNT_LOGS_BY_INSTANCE_REF_QUERY);
			query.setParameter("instance", pInstance);
			// Hibernate returns the count as Long; intValue truncates counts above
			// Integer.MAX_VALUE.
			return ((Long) query.uniqueResult()).intValue();
		} catch (final HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Returns the log entries related with the instance uuid.
	 * 
	 * @param pUuid the uuid of the instance you are looking for.
	 * 
	 * @return a java.util.List that has all the log entries related with the
	 *         instance.
	 * 
	 * @throws AgileDaoException in case of infrastructure exception.
	 */
	@SuppressWarnings("unchecked")
	public List<ObjLogEntry> getLogForInstanceUuid(String pUuid)
			throws AgileDaoException {
		fetchLogProvider().logBeginMethod(pUuid);
		try {
			final Query query = this.getSession().getNamedQuery(
					GET_LOGS_FOR_INSTANCE_UUID);
			query.setParameter("instanceUuid", pUuid);
			return query.list();
		} catch (final HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Returns how many log entries related with the instance contain the text.
	 * 
	 * @param pInstance the instance you are looking for.
	 * @param pLogText the text to search in.
	 * 
	 * @return the amount of matching log entries related with the instance.
	 * 
	 * @throws AgileDaoException in case of infrastructure exception.
	 */
	public int countByInstanceReferenceContainingText(Instance pInstance,
			String pLogText) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(pInstance);
		try {
			final Query query = this.getSession().getNamedQuery(
					COUNT_LOGS_FOR_INSTANCE_CONTAINING_TEXT_QUERY);
			query.setParameter("instance", pInstance);
			// Wraps the text for a LIKE match anywhere in the entry, so "err" becomes "%err%"; a
			// null pLogText becomes "%null%", and % or _ inside the text act as wildcards.
			query.setParameter("logText", "%" + pLogText + "%");
			return ((Long) query.uniqueResult()).intValue();
		} catch (final HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	@Override
	public ILogProvider fetchLogProvider() {
		// Looks up the provider on every call instead of caching it in a field.
		return LogUtil.getLogProvider(HibernateLogDao.class);
	}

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
	@SuppressWarnings("unchecked")
	public Collection<ObjLogEntry> getLogEntryBetweenDates(Date startDate,
			Date endDate) throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			final Query query = this.getSession().getNamedQuery(
					GET_LOG_ENTRY_BETWEEN_DATES);
			// Whether the bounds are inclusive depends on the named query; both dates are bound as
			// given, with no check that start precedes end.
			query.setParameter("startDate", startDate);
			query.setParameter("endDate", endDate);
			return query.list();
		} catch (HibernateException e) {
			throw new AgileDaoException("Underlying storage error", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

}
