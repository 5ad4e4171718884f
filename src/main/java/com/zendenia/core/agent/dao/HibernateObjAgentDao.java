/*
 * Writes agent state changes and runs agent lookups through Hibernate, using the session supplied
 * by HibernateBaseDao. Each update method binds fields of the given ObjAgent to a named query that
 * matches on the agent's uuid, and returns the row count from executeUpdate. The count and list
 * methods run named queries or a Criteria without changing data. Every method wraps its work in
 * logBeginMethod/logEndMethod and turns any HibernateException into an AgileDaoException, so
 * callers only deal with the DAO exception type.
 */
package com.zendenia.core.agent.dao;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.dao.HibernateBaseDao;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.enumeration.EnmAgentAction;
import com.zendenia.core.enumeration.EnmAgentStatus;
import com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

import java.util.List;
import java.util.Properties;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

public class HibernateObjAgentDao extends HibernateBaseDao implements IAgentDao {

	// Queries
	private static final String UPDATE_TIMESTAMP_QUERY = "updateAgentTimestamp";
	/**
	 * Each constant must match a named query registered with Hibernate, or getNamedQuery fails
	 * with a HibernateException; the update queries expect :uuid plus the parameter names bound in
	 * their methods below.
	 */
	private static final String UPDATE_STATUS_QUERY = "updateAgentStatus";
	private static final String UPDATE_ACTION_REQUEST_QUERY = "updateAgentActionRequest";
	private static final String UPDATE_START_DATE_QUERY = "updateAgentStartDate";

	/**
	 * countAgents binds :cluster, the reserved-threads query takes no parameters, and both must
	 * return a single Long.
	 */
	private static final String COUNT_AGENTS_QUERY = "countAgents";
	private static final String COUNT_AGENTS_RESERVED_THREADS_QUERY = "countAgentsReservedThreads";
	private static final String SELECT_DISPATCHER_AGENTS = "selectDispatcherAgents";

	/**
	 * The factory goes straight to HibernateBaseDao, which provides getSession.
	 */
	public HibernateObjAgentDao(IDAOFactory factory) {
		super(factory);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zendenia.core.agent.dao.IAgentDao#updateActionRequest(com.zendenia.
	 * core.agent.bo.ObjAgent)
	 */
	@Override
	public int updateActionRequest(ObjAgent agent) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(agent);
		try {
			// Tells AgileEnumerationUserType which enum class it maps, so actionRequest is bound
			// through that custom type and not Hibernate's default enum handling.
			Properties params = new Properties();
			params.setProperty("targetClass",
					EnmAgentAction.class.getCanonicalName());
			Query query = getSession().getNamedQuery(
					HibernateObjAgentDao.UPDATE_ACTION_REQUEST_QUERY);
			query.setParameter(
					"actionRequest",
					agent.getActionRequest(),
					Hibernate.custom(AgileEnumerationUserType.class, params));
			query.setParameter("uuid", agent.getUuid());
			// A count of 0 means no agent row matched the uuid; that case returns normally and
			// does not throw.
			int nbEntries = query.executeUpdate();
			return nbEntries;
		} catch (HibernateException e) {
			throw new AgileDaoException(
					"An exception was returned by Hibernate in the DAO", e);
		} finally {
			// Runs on success and on failure, so every logBeginMethod gets its matching
			// logEndMethod.
			fetchLogProvider().logEndMethod();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zendenia.core.agent.dao.IAgentDao#updateStatus(com.zendenia.core.agent
	 * .bo.ObjAgent)
	 */
	@Override
	public int updateStatus(ObjAgent agent) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(agent);
		try {
			Properties params = new Properties();
			// Same custom-type setup as updateActionRequest, with EnmAgentStatus as the target
			// enum.
			params.setProperty("targetClass",
					EnmAgentStatus.class.getCanonicalName());
			Query query = getSession().getNamedQuery(
					HibernateObjAgentDao.UPDATE_STATUS_QUERY);
			query.setParameter("status", agent.getStatus(),
					Hibernate.custom(AgileEnumerationUserType.class, params));
			query.setParameter("uuid", agent.getUuid());
			int nbEntries = query.executeUpdate();
			return nbEntries;
		} catch (HibernateException e) {
			throw new AgileDaoException(
					"An exception was returned by Hibernate in the DAO", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.agent.dao.IAgentDao#updateTimestamp(com.
	 * zendenia.core.agent.bo.ObjAgent)
	 */
	@Override
	public int updateTimestamp(ObjAgent agent) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(agent);
		try {
			Query query = getSession().getNamedQuery(
					HibernateObjAgentDao.UPDATE_TIMESTAMP_QUERY);
			// Only lastAliveDate is written; every other field of the agent is ignored.
			query.setParameter("timestamp", agent.getLastAliveDate());
			query.setParameter("uuid", agent.getUuid());
			int nbEntries = query.executeUpdate();
			return nbEntries;
		} catch (HibernateException e) {
			throw new AgileDaoException(
					"An exception was returned by Hibernate in the DAO", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	@Override
	public int updateStartDate(ObjAgent agent) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(agent);
		try {
			Query query = getSession().getNamedQuery(
					HibernateObjAgentDao.UPDATE_START_DATE_QUERY);
			// Start date and hostname are set in one statement, so both change together.
			query.setParameter("startDate", agent.getStartDate());
			query.setParameter("hostname", agent.getHostname());
			query.setParameter("uuid", agent.getUuid());
			return query.executeUpdate();
		} catch (HibernateException e) {
			throw new AgileDaoException(
					"An exception was returned by Hibernate in the DAO", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.agent.dao.IAgentDao#countAgents(com.zendenia.core.
	 * agent.bo.ObjAgentCluster)
	 */
	@Override
	public int countAgents(ObjAgentCluster cluster) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(cluster);
		try {
			Query query = getSession().getNamedQuery(
					HibernateObjAgentDao.COUNT_AGENTS_QUERY);
			query.setParameter("cluster", cluster);
			// The count comes back as a Long and is narrowed to int. For example, 3 matching
			// agents returns 3.
			return ((Long) query.uniqueResult()).intValue();
		} catch (HibernateException e) {
			throw new AgileDaoException(
					"An exception was returned by Hibernate in the DAO", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	@Override
	public List<ObjAgent> getAgentsWithNoParent() throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			Criteria criteria = getSession().createCriteria(ObjAgent.class);
			// Selects agents whose parent property is null, which becomes an IS NULL condition in
			// SQL; the raw list is returned unchecked as ObjAgent.
			criteria.add(Restrictions.isNull("parent"));
			return criteria.list();
		} catch (HibernateException e) {
			throw new AgileDaoException(
					"An exception was returned by Hibernate in the DAO", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	@Override
	public int countAgentsReservedThreads() throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			Query query = getSession().getNamedQuery(
					HibernateObjAgentDao.COUNT_AGENTS_RESERVED_THREADS_QUERY);
			// Same Long-to-int narrowing as countAgents, over all agents because no filter is
			// bound.
			return ((Long) query.uniqueResult()).intValue();
		} catch (HibernateException e) {
			throw new AgileDaoException(
					"An exception was returned by Hibernate in the DAO", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	@Override
	public List<ObjAgent> getDispatcherAgents() throws AgileDaoException {
		fetchLogProvider().logBeginMethod();
		try {
			Query query = getSession().getNamedQuery(
					HibernateObjAgentDao.SELECT_DISPATCHER_AGENTS);
			// Returns whatever rows the named query selects, or an empty list if none match.
			return query.list();
		} catch (HibernateException e) {
			throw new AgileDaoException(
					"An exception was returned by Hibernate in the DAO", e);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	@Override
	public ILogProvider fetchLogProvider() {
		// The provider is looked up again on each call, so begin and end logging both go through
		// LogUtil.
		return LogUtil.getLogProvider(HibernateObjAgentDao.class);
	}
}
