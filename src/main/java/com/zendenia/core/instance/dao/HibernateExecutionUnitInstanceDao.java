/*
 * Runs Hibernate named queries that find tasks and execution-unit instances by agent and status.
 * Status values are bound through AgileEnumerationUserType, built each time from a Properties
 * object whose targetClass names EnmInstanceStatus, so enum parameters reach the database in that
 * type's form. The two status-filtered methods reject a null or empty status list with an
 * AgileException before any query runs. Storage failures become AgileDaoException, and each try
 * block closes its logging in finally.
 */
package com.zendenia.core.instance.dao;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.service.bo.ObjServiceExecution;
import com.zendenia.util.LogUtil;

import java.util.List;
import java.util.Properties;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;

/**
 * Implementation of the IExecutionUnitInstanceDao interface.
 */
public class HibernateExecutionUnitInstanceDao extends HibernateInstanceDao implements IExecutionUnitInstanceDao {

	/**
	 * These are query names looked up in the Hibernate mapping; getNamedQuery raises a
	 * HibernateException, wrapped below, when a name is unknown.
	 */
	private static final String SELECT_INSTANCE_WITH_AGENT_AND_STATUS_QUERY = "selectInstanceWithAgentAndStatus";
	private static final String COUNT_TASK_INSTANCES_WITH_STATUS_AND_AGENT_QUERY = "countTaskInstancesWithStatusAndAgent";
	private static final String SELECT_TASKS_WITH_INSTANCE_ON_AGENT = "selectTasksWithInstanceOnAgent";
	private static final String GET_TASKS_INSTANCES_READY_TO_EXECUTE = "getTasksInstancesReadyToExecute";

	public HibernateExecutionUnitInstanceDao(final IDAOFactory daoFactory) {
		super(daoFactory);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.zendenia.core.instance.dao.IExecutionUnitInstanceDao#getTasksAssignedForExecution(com.zendenia.core.agent.bo.ObjAgent)
	 */
	@SuppressWarnings("unchecked")
	public List<ObjTaskDefinition> getTasksAssignedForExecution(final ObjAgent agent) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(agent);
		try {
			Query query = this.getSession().getNamedQuery(SELECT_TASKS_WITH_INSTANCE_ON_AGENT);
			query.setParameter("agent", agent);
			// The raw list is returned as List<ObjTaskDefinition> under the unchecked suppression,
			// and its elements are not type-checked here.
			return query.list();
		} catch (HibernateException exc) {
			throw new AgileDaoException("Underlying storage error", exc);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.zendenia.core.instance.dao.IExecutionUnitInstanceDao#getDispatchedInstances(com.zendenia.core.agent.bo.ObjAgent,
	 *      com.zendenia.core.service.bo.ObjServiceExecution)
	 */
	@SuppressWarnings("unchecked")
	public List<Instance> getDispatchedInstances(final ObjAgent agent, final ObjServiceExecution serviceExecution)
			throws AgileDaoException {


		fetchLogProvider().logBeginMethod(agent);
		try {
			Properties properties = new Properties();
			// The canonical name of EnmInstanceStatus is passed to AgileEnumerationUserType as its
			// targetClass setting.
			properties.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());

			Query query = this.getSession().getNamedQuery(GET_TASKS_INSTANCES_READY_TO_EXECUTE);
			query.setParameter("agent", agent);

			// The status is fixed to DISPATCHED, so callers cannot choose it.
			query.setParameter("status", EnmInstanceStatus.DISPATCHED,
					Hibernate.custom(AgileEnumerationUserType.class, properties));

			// Binding with setTimestamp keeps the time of day along with the date of the service
			// execution start.
			query.setTimestamp("serviceExecutionStartDate", serviceExecution.getStartDate());

			return (query.list());
		} catch (HibernateException exc) {
			throw new AgileDaoException("Underlying storage error", exc);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.zendenia.core.instance.dao.IExecutionUnitInstanceDao#findEntriesWithAgentAndStatus(com.zendenia.core.agent.bo.ObjAgent,
	 *      com.zendenia.core.enumeration.EnmInstanceStatus[])
	 */
	@SuppressWarnings("unchecked")
	public List<ExecutionUnitInstance> findEntriesWithAgentAndStatus(final ObjAgent agent,
			final EnmInstanceStatus... statuses) throws AgileException {
		fetchLogProvider().logBeginMethod(agent, statuses);

		// This check runs before the try block, so the caller gets a plain AgileException rather
		// than an AgileDaoException.
		if (statuses == null || statuses.length <= 0) {
			// Not Allowed to query nothing !
			throw new AgileException("Should request Execution Units with a Status: please specify Status");
		}

		try {
			Properties properties = new Properties();
			properties.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());

			Query query = this.getSession().getNamedQuery(SELECT_INSTANCE_WITH_AGENT_AND_STATUS_QUERY);
			query.setParameter("agent", agent);
			if (statuses.length > 0) {
				// Binds every requested status to the statuses list parameter, each converted by
				// the custom enum type.
				query.setParameterList("statuses", statuses, Hibernate.custom(AgileEnumerationUserType.class,
						properties));
			}
			return query.list();
		} catch (HibernateException exc) {
			throw new AgileDaoException("Underlying storage error", exc);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see com.zendenia.core.instance.dao.IExecutionUnitInstanceDao#countTasksWithAgentAndStatus(com.zendenia.core.agent.bo.ObjAgent,
	 *      com.zendenia.core.enumeration.EnmInstanceStatus[])
	 */
	public int countTasksWithAgentAndStatus(final ObjAgent agent, final EnmInstanceStatus... statuses)
			throws AgileException {
		fetchLogProvider().logBeginMethod(agent, statuses);
		// This is the same guard as in findEntriesWithAgentAndStatus: a null or empty status list
		// throws before any query runs.
		if (statuses == null || statuses.length <= 0) {
			// Not Allowed to query nothing !
			throw new AgileException("Should request Execution Units with a Status: please specify Status");
		}
		try {
			Properties properties = new Properties();
			properties.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());

			Query query = this.getSession().getNamedQuery(COUNT_TASK_INSTANCES_WITH_STATUS_AND_AGENT_QUERY);
			query.setParameter("agent", agent);
			// groupType is bound to Enms.GROUP with the same custom type settings that are built
			// for the statuses.
			query.setParameter("groupType", Enms.GROUP,
					Hibernate.custom(AgileEnumerationUserType.class, properties));

			if (statuses.length > 0) {
				query.setParameterList("statuses", statuses, Hibernate.custom(AgileEnumerationUserType.class,
						properties));
			}
			// The count comes back as a Long and is narrowed with intValue; for example, three
			// matching rows give 3L, which is returned as 3.
			return ((Long) query.uniqueResult()).intValue();
		} catch (HibernateException exc) {
			throw new AgileDaoException("Underlying storage error", exc);
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	@Override
	public ILogProvider fetchLogProvider() {
		// Overrides the log provider so this DAO's entries are logged under its own class.
		return LogUtil.getLogProvider(HibernateExecutionUnitInstanceDao.class);
	}

}
