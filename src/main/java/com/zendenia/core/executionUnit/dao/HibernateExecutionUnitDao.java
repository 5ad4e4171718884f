/*
 * Reads scheduling data about execution units, groups, task definitions and forced executions from
 * a Hibernate session, using either Criteria queries or named queries looked up by name. Each
 * method takes its session from getSession() inherited from HibernateBaseDao and turns any
 * HibernateException into an AgileDaoException. Queries that filter on EnmInstanceStatus bind the
 * enum values through the AgileEnumerationUserType custom type, configured by a Properties object
 * whose targetClass names the enum class. Calls are bracketed by logBeginMethod and logEndMethod
 * on the provider returned by fetchLogProvider, but some methods reach logEndMethod only on
 * success.
 */
package com.zendenia.core.executionUnit.dao;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.dao.HibernateBaseDao;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.enumeration.EnmForceCode;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.runtime.ForcedExecution;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

/**
 * Stateless apart from the inherited DAO factory, so each call opens its own query on the current
 * session and keeps nothing between calls.
 */
public class HibernateExecutionUnitDao extends HibernateBaseDao implements IExecutionUnitDao {
    /**
     * Names passed to getNamedQuery; each must match a named query registered with the Hibernate
     * configuration, or the lookup fails with a HibernateException.
     */
    private static final String CONST_COUNT_TASKS_DISPATCHED_RUNNING_WITH_AGENT = "countTasksDispatchedRunningWithAgent";
    private static final String CONST_COUNT_GROUP_CHILDREN = "countGroupChildren";
    private static final String CONST_GET_CHILDREN_WITH_STATUS = "getChildrenWithStatus";
    private static final String CONST_GET_TOP_GROUPS = "getTopGroups";
    private static final String CONST_COUNT_FORCED_TASKS = "countForcedTasks";
    private static final String CONST_GET_EXECUTION_UNIT_WITH_GROUP = "get_execution_unit_with_group";

    /**
     * The factory is only handed to HibernateBaseDao, which supplies getSession().
     */
    public HibernateExecutionUnitDao(IDAOFactory daoFactory) {
        super(daoFactory);
    }

    @Override
    public ForcedExecution findForcedExecution(String uuid) throws AgileException {
        fetchLogProvider().logBeginMethod(uuid);
        ForcedExecution result = null;
        try {
            Criteria criteria = getSession().createCriteria(ForcedExecution.class);
            criteria.add(Restrictions.eq("executionUnitUuid", uuid));
            result = (ForcedExecution) criteria.uniqueResult();
        } catch (HibernateException e) {
            e.printStackTrace();
            throw new AgileDaoException("Underlying storage error", e);
        }

        // If there are no instances
        if (result == null) {
            throw new AgileNoResultException();
        }
        fetchLogProvider().logEndMethod();
        return result;
    }

    @Override
    public ForcedExecution findForcedExecution(String uuid, EnmForceCode... forceCode) throws AgileException {
        fetchLogProvider().logBeginMethod(uuid, forceCode);
        ForcedExecution result = null;
        try {
            Criteria criteria = getSession().createCriteria(ForcedExecution.class);
            criteria.add(Restrictions.eq("executionUnitUuid", uuid));
            // The varargs array is passed straight to an SQL IN clause, so a row matches when its
            // forceCode equals any element.
            criteria.add(Restrictions.in("forceCode", forceCode));
            result = (ForcedExecution) criteria.uniqueResult();
        } catch (HibernateException e) {
            e.printStackTrace();
            throw new AgileDaoException("Underlying storage error", e);
        }

        // If there are no instances
        if (result == null) {
            throw new AgileNoResultException();
        }
        fetchLogProvider().logEndMethod();
        return result;
    }

    @Override
    public List<ForcedExecution> findForcedExecutionWithTopGroup(String uuid) throws AgileException {
        fetchLogProvider().logBeginMethod(uuid);
        List<ForcedExecution> result = null;
        try {
            Criteria criteria = getSession().createCriteria(ForcedExecution.class);
            criteria.add(Restrictions.eq("topGroupUuid", uuid));
            // Hibernate returns an empty list, not null, when no rows match, so an empty list
            // reaches the caller.
            result = criteria.list();
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        }
        // If there are no instances
        if (result == null) {
            throw new AgileNoResultException();
        }
        fetchLogProvider().logEndMethod();
        return result;
    }

    @Override
    public List<ObjGroup> getSubGroupsToDispatch() throws AgileException {
        fetchLogProvider().logBeginMethod();
        try {
            // Here we use a custom type to retrieve from the DB the
            // enumeration objets EnmInstanceStatus
            Set<ObjGroup> subgroups = new HashSet<ObjGroup>();
            // One Properties object is shared by every custom-type binding below; targetClass
            // tells AgileEnumerationUserType which enum to convert.
            Properties properties = new Properties();
        	properties.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());
        	// Each named query declares its own status parameters, and every name set here must
        	// exist in that query or Hibernate rejects the binding.
        	Query query = getSession().getNamedQuery("getRunningSubGroupsToDispatch");
        	query.setParameter("initialized", EnmInstanceStatus.INITIALIZED, Hibernate.custom(AgileEnumerationUserType.class, properties));
            query.setParameter("running", EnmInstanceStatus.RUNNING, Hibernate.custom(AgileEnumerationUserType.class, properties));
            query.setParameter("dispatched", EnmInstanceStatus.DISPATCHED, Hibernate.custom(AgileEnumerationUserType.class, properties));
            query.setParameter("waiting", EnmInstanceStatus.WAITING, Hibernate.custom(AgileEnumerationUserType.class, properties));
            query.setParameter("ready", EnmInstanceStatus.READY, Hibernate.custom(AgileEnumerationUserType.class, properties));
            query.setParameter("recovered", EnmInstanceStatus.RECOVERED, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	subgroups.addAll(query.list());

        	// Second source of subgroups, this one also matching RERUN.
        	query = getSession().getNamedQuery("getInitializedSubGroupsToDispatch");
        	query.setParameter("initialized", EnmInstanceStatus.INITIALIZED, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	query.setParameter("rerun", EnmInstanceStatus.RERUN, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	query.setParameter("running", EnmInstanceStatus.RUNNING, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	subgroups.addAll(query.list());

        	query = getSession().getNamedQuery("getTriggeredInitializedSubGroupsToDispatch");
        	query.setParameter("initialized", EnmInstanceStatus.INITIALIZED, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	query.setParameter("running", EnmInstanceStatus.RUNNING, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	subgroups.addAll(query.list());

        	// Fourth source; its results are added to the same set as the others.
        	query = getSession().getNamedQuery("getForcedSubGroupsToDispatch");
        	query.setParameter("initialized", EnmInstanceStatus.INITIALIZED, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	query.setParameter("running", EnmInstanceStatus.RUNNING, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	subgroups.addAll(query.list());
        	
        	ArrayList<ObjGroup> rez = new ArrayList<ObjGroup>(subgroups);
        	// Sort is descending and case-insensitive by name: for names "Alpha" and "beta" the
        	// comparison is "beta" against "Alpha", which is positive for o1 = Alpha, so "beta"
        	// comes first; a null name throws NullPointerException.
        	Collections.sort(rez, new Comparator<ObjGroup>(){
				@Override
				public int compare(ObjGroup o1, ObjGroup o2) {
					return (o2.getName().compareToIgnoreCase(o1.getName()));
				}});

            return rez;
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            // In finally so the end of the call is logged on success and on failure alike.
            fetchLogProvider().logEndMethod();
        }
    }

    @Override
    public List<ObjTaskDefinition> getTasksToDispatch() throws AgileException {
        fetchLogProvider().logBeginMethod();
        try {
            // Here we use a custom type to retrieve from the DB the
            // enumeration objets EnmInstanceStatus
            Properties properties = new Properties();
        	properties.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());
        	Query query = getSession().getNamedQuery("getTasksToDispatch");
        	query.setParameter("running", EnmInstanceStatus.RUNNING, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	query.setParameter("recovered", EnmInstanceStatus.RECOVERED, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	query.setParameter("initialized", EnmInstanceStatus.INITIALIZED, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	query.setParameter("ready", EnmInstanceStatus.READY, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	query.setParameter("waiting", EnmInstanceStatus.WAITING, Hibernate.custom(AgileEnumerationUserType.class, properties));
        	query.setParameter("dispatched", EnmInstanceStatus.DISPATCHED, Hibernate.custom(AgileEnumerationUserType.class, properties));

            return query.list();
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }

    @Override
    public List<ObjGroup> getAllTopGroups() throws AgileException {
        fetchLogProvider().logBeginMethod();
        try {
            Query query = getSession().getNamedQuery(CONST_GET_TOP_GROUPS);
            return query.list();
        } catch (HibernateException e) {
            // The stack trace is printed before wrapping, in addition to the exception carried by
            // AgileDaoException.
            e.printStackTrace();
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public int countTasksWithAgentAndStatus(ObjAgent agent, EnmInstanceStatus... status) throws AgileException {
        fetchLogProvider().logBeginMethod(agent, status);
        // A null or empty status array is rejected before any query runs, and the end-of-method
        // log is then not written because the finally sits inside this branch.
        if (status != null && status.length > 0) {
            try {
                // Here we use a custom type to retrieve from the DB the
                // enumeration objets EnmInstanceStatus
                Properties properties = new Properties();
            	properties.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());

            	Query query = getSession().getNamedQuery(CONST_COUNT_TASKS_DISPATCHED_RUNNING_WITH_AGENT);
            	query.setParameter("agent", agent);
            	if (status.length > 0) {
            		// setParameterList expands the array into the query's list parameter,
            		// converting each element with the custom enum type.
            		query.setParameterList("statuses", status, Hibernate.custom(AgileEnumerationUserType.class, properties));
            	}
                // The count arrives as a Long and is narrowed with intValue, so a count above
                // Integer.MAX_VALUE would wrap to a negative int.
                return ((Long) query.uniqueResult()).intValue();
            } catch (HibernateException e) {
                throw new AgileDaoException("Underlying storage error", e);
            } finally {
                fetchLogProvider().logEndMethod();
            }
        } else {
            throw new AgileException("Should request Execution Units with a Status: please specify Status");
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public List<ObjTaskDefinition<? extends TaskImplementation>> getTasksWithStatus(Collection<ObjGroup> groups, EnmInstanceStatus... status) throws AgileException {
        fetchLogProvider().logBeginMethod();
        if (status != null) {
            // Each requested status is traced individually before validation, so even a call about
            // to be rejected leaves its statuses in the trace.
            for (EnmInstanceStatus s : status) {
                fetchLogProvider().trace(s);
            }
        }
        if (status != null && status.length > 0) {
            try {
                Properties properties = new Properties();
            	properties.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());
                
                Criteria criteria = getSession().createCriteria(ObjTaskDefinition.class);
                // createAlias joins with an inner join by default, so task definitions without a
                // lastInstanceRef or without a lastHistoryEntry never appear in the result.
                criteria.createAlias("lastInstanceRef", "ins");
                criteria.createAlias("ins.lastHistoryEntry", "his");
                criteria.add(Restrictions.in("his.status", status));
                // A null or empty groups collection means no group filter, so tasks from all
                // groups are returned.
                if (groups != null && groups.size() > 0) {
                    criteria.add(Restrictions.in("group", groups));
                }
                return criteria.list();
            } catch (HibernateException e) {
                throw new AgileDaoException("Underlying storage error", e);
            } finally {
                fetchLogProvider().logEndMethod();
            }
        } else {
            throw new AgileException("Should request Execution Units with a Status: please specify Status");
        }
    }

    @Override
    public int countChildren(ObjGroup group) throws AgileException {
        fetchLogProvider().logBeginMethod(group);
        try {
            Query query = getSession().getNamedQuery(CONST_COUNT_GROUP_CHILDREN);
            query.setParameter("group", group);
            return ((Long) query.uniqueResult()).intValue();
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public List<ObjEvent> getExecutionUnitsWithParent(ObjGroup parent) throws AgileException {
        fetchLogProvider().logBeginMethod(parent);

        Properties properties = new Properties();
    	properties.setProperty("targetClass", ObjExecutionUnit.class.getCanonicalName());
        
        try {
            Criteria criteria = getSession().createCriteria(ObjExecutionUnit.class);
            // A null parent needs isNull because an eq restriction against null would not match
            // rows whose group column is null.
            if (parent != null){
            	criteria.add(Restrictions.eq("group", parent));
            } else {
            	criteria.add(Restrictions.isNull("group"));
            }
            return criteria.list();
        } catch (HibernateException e) {
        	// Unlike most methods here, the failure is also logged through the log provider before
        	// being wrapped.
        	fetchLogProvider().logError(e);
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }

    @SuppressWarnings("deprecation")@Override
    public List<ObjExecutionUnit> getChildrenWithStatus(ObjGroup group, EnmInstanceStatus... status) throws AgileException {
        fetchLogProvider().logBeginMethod(group, status);
        if (status != null && status.length > 0) {
            try {
                // Here we use a custom type to retrieve from the DB the
                // enumeration objets EnmInstanceStatus
                Properties properties = new Properties();
            	properties.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());
            	Query query = getSession().getNamedQuery(CONST_GET_CHILDREN_WITH_STATUS);
                query.setParameter("group", group);
                if (status.length > 0) {
                    query.setParameterList("statuses", status, Hibernate.custom(AgileEnumerationUserType.class, properties));
                }
                return query.list();
            } catch (HibernateException e) {
                throw new AgileDaoException("Underlying storage error", e);
            } finally {
                fetchLogProvider().logEndMethod();
            }
        } else {
            throw new AgileException("Should request Execution Units with a Status: please specify Status");
        }
    }

    @Override
    public int countForcedTasks(AbstractAgent agent) throws AgileException {
        fetchLogProvider().logBeginMethod(agent);
        try {
            Query query = getSession().getNamedQuery(CONST_COUNT_FORCED_TASKS);
            query.setParameter("agent", agent);
            return ((Long) query.uniqueResult()).intValue();
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }
    
    @Override
    public ILogProvider fetchLogProvider() {
        return LogUtil.getLogProvider(HibernateExecutionUnitDao.class);
    }



	@Override
	public Collection<Object[]> getExecutionUnitsWithGroup() throws AgileException {
		fetchLogProvider().logBeginMethod();
        try {
            Query query = getSession().getNamedQuery(CONST_GET_EXECUTION_UNIT_WITH_GROUP);
            return query.list();
        } catch (HibernateException e) {
            e.printStackTrace();
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
	}
}
