/*
 * Reads resource usage through named Hibernate queries, keeping only work whose instance status is
 * DISPATCHED or RUNNING. Each method gets its query from the current session and binds the status
 * list through the custom enumeration user type. It returns the raw list of results. Any
 * HibernateException is wrapped in AgileDaoException. Begin and end logging pair up through the
 * finally block, which runs even when the query fails.
 */
package com.zendenia.core.resource.dao;

import com.zendenia.core.base.dao.HibernateBaseDao;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;

/**
 * Hibernate implementation of persistence layer for Resource facet
 * 
 */
public class HibernateResourceDao extends HibernateBaseDao implements IResourceDao {

	/* names of queries defined in mapping file */
	private static final String CURRENTLY_USED_RESOURCES = "currently_used_resources";
	/**
	 * The string must match a query name known to the session, or getNamedQuery fails at run time.
	 */
	private static final String TASKS_USED_RESOURCES = "tasks_used_resources";

	public HibernateResourceDao(IDAOFactory factory) {
		super(factory);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<Object[]> getCurrentResourceUsage() throws AgileException {
		this.fetchLogProvider().logBeginMethod();
		try {
			Query qry = this.getSession().getNamedQuery(CURRENTLY_USED_RESOURCES);

			// The filter holds exactly two statuses; another status that should count as in use
			// must be added here and at the second site below.
			List<EnmInstanceStatus> statuses = new ArrayList<EnmInstanceStatus>();
			statuses.add(EnmInstanceStatus.DISPATCHED);
			statuses.add(EnmInstanceStatus.RUNNING);

			Properties parameters = new Properties();
			// The user type is given the enum class to convert, so the status values are bound the
			// way that type maps them.
			parameters.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());
			qry.setParameterList("statuses", statuses, Hibernate.custom(AgileEnumerationUserType.class, parameters));

			// Each row is an Object[] whose columns are set by the named query, not by this
			// method.
			return qry.list();
		} catch (HibernateException hex) {
			throw new AgileDaoException("Underlying storage error", hex);
		} finally {
			this.fetchLogProvider().logEndMethod();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<ObjTaskDefinition<?>> getTasksDispatchedRunningOnResource(ObjResource resource)
			throws AgileException {
		this.fetchLogProvider().logBeginMethod();
		try {
			Query qry = this.getSession().getNamedQuery(TASKS_USED_RESOURCES);

			// The resource entity itself is bound, so the query compares by the entity rather than
			// by a uuid string.
			qry.setParameter("resource", resource);

			List<EnmInstanceStatus> statuses = new ArrayList<EnmInstanceStatus>();
			statuses.add(EnmInstanceStatus.DISPATCHED);
			statuses.add(EnmInstanceStatus.RUNNING);

			Properties parameters = new Properties();
			parameters.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());
			qry.setParameterList("statuses", statuses, Hibernate.custom(AgileEnumerationUserType.class, parameters));

			return qry.list();
		} catch (HibernateException hex) {
			throw new AgileDaoException("Underlying storage error", hex);
		} finally {
			this.fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * A provider is looked up on every call, so each query method does two lookups, one at start
	 * and one in finally.
	 */
	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(HibernateResourceDao.class);
	}

}
