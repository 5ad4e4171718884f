/*
 * Provides Hibernate data access for instance records: bulk removal of every instance with its
 * histories, logs, parameter and list-value rows; unlinking an agent or a definition from
 * instances; and lookups of the latest task or group instances, instance properties,
 * per-definition counts since a date, and per-loop child instances. Each method logs entry, works
 * on the session from the base DAO through a named query, an HQL string built on the spot or a
 * Criteria, and logs exit in a finally block. Any HibernateException is wrapped in an
 * AgileDaoException. Nothing here commits or flushes, so the changes belong to whatever
 * transaction surrounds the session.
 */
package com.zendenia.core.instance.dao;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.dao.HibernateBaseDao;
import com.zendenia.core.base.dao.IDAOFactory;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.hibernate.AgileEnumerationUserType;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.instance.bo.InstanceProperties;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Restrictions;

/**
 * @see IInstanceDao
 */
@SuppressWarnings("unchecked")
public class HibernateInstanceDao extends HibernateBaseDao implements IInstanceDao {
    
    /**
     * constructor
     * 
     * @param daoFactory
     *            {@link IDAOFactory}
     */
    public HibernateInstanceDao(IDAOFactory daoFactory) {
        // Only forwards the factory to the base DAO. The class keeps no state of its own beyond
        // the query-name constants below.
        super(daoFactory);
    }
    
    /**
     * Keys of named queries resolved through getSession().getNamedQuery. A key that no mapping
     * declares makes that lookup throw a HibernateException, which the calling method wraps like
     * any other storage error.
     */
    private static final String setLastInstanceNullForInstantiable = "setLastInstanceNullForInstantiable";
    private static final String setLastHistoryNullForInstance = "set_last_history_null_for_instance";
    private static final String deleteHistories = "deleteHistories";
    private static final String deleteLogList = "delete_all_instance_loglist";
    private static final String deleteLogs = "delete_all_instance_log_entries";
    private static final String setNullExecutionUnitInstanceReferences = "setNullExecutionUnitInstanceReferences";
    private static final String setNullEventInstanceReferences = "setNullEventInstanceReferences";
    /**
     * This key, DELETE_PAR_REFS and deleteListInstanceValue are cast to SQLQuery further down, so
     * their mappings must be native SQL queries. An HQL mapping would raise a ClassCastException,
     * which the catch block does not handle.
     */
    private static final String DELETE_PAR_INS_TABLE = "delete_par_ins_table";
    private static final String DELETE_PAR_REFS = "delete_par_refs";
    private static final String deleteExecutionUnitInstances = "deleteExecutionUnitInstances";
    private static final String deleteEventInstances = "deleteEventInstances";
    private static final String deleteInstances = "deleteInstances";
    private static final String UNLINK_AGENT_FROM_INSTANCES = "unlink_agent_from_instances";
    private static final String UNLINK_INSTANCES = "unlink_instances";
    /**
     * Its query must declare a startDate parameter, because getInstancesSinceDate binds that name.
     */
    private static final String INSTANCES_SINCE_DATE = "get_instances_since_date";
    private static final String deleteListInstanceValue = "delete_list_instance_value";

    /**
     * @see IInstanceDao#deleteAllInstancesAndHistoryEntries()
     */
    public void deleteAllInstancesAndHistoryEntries() throws AgileDaoException {
        // Empties the instance store in one pass of bulk updates. Reference-clearing updates run
        // before the deletes of the rows they point at, and children such as histories, logs,
        // parameters and list values go before instances. Every named query is resolved before the
        // first update, so a bad key fails before any data changes.
        fetchLogProvider().logBeginMethod();
        try {
            // get the statements
            org.hibernate.Query qSetInstantiableInstanceNull = getSession().getNamedQuery(setLastInstanceNullForInstantiable);
            org.hibernate.Query qSetHistoryInstanceNull = getSession().getNamedQuery(setLastHistoryNullForInstance);
            org.hibernate.Query qDeleteHistory = getSession().getNamedQuery(deleteHistories);
            org.hibernate.Query qDeleteLogList = getSession().getNamedQuery(deleteLogList);
            org.hibernate.Query qDeleteLogs = getSession().getNamedQuery(deleteLogs);
            org.hibernate.Query qNullExecutionUnitInstanceRef = getSession().getNamedQuery(setNullExecutionUnitInstanceReferences);
            org.hibernate.Query qNullEventInstanceRef = getSession().getNamedQuery(setNullEventInstanceReferences);
            SQLQuery qDeleteParamInstances = (SQLQuery)getSession().getNamedQuery(DELETE_PAR_INS_TABLE);
            SQLQuery qDeleteParamRefs = (SQLQuery)getSession().getNamedQuery(DELETE_PAR_REFS);
            org.hibernate.Query qDeleteExecutionUnitInstances = getSession().getNamedQuery(deleteExecutionUnitInstances);
            org.hibernate.Query qDeleteEventInstances = getSession().getNamedQuery(deleteEventInstances);
            org.hibernate.Query qDeleteInstances = getSession().getNamedQuery(deleteInstances);
            SQLQuery qDeleteListInstanceValue = (SQLQuery)getSession().getNamedQuery(deleteListInstanceValue);
            
            // perform
            int rowsUpdate = 0;

            // set a null reference for any instantiable with instance
            rowsUpdate = qSetInstantiableInstanceNull.executeUpdate();
            // Each row count is only traced. Zero rows is not an error, so running this against an
            // empty store just logs zeros.
            fetchLogProvider().trace("setLastInstanceNullForInstantiable: " + rowsUpdate);

            // set a null reference for last history from any instance
            rowsUpdate = qSetHistoryInstanceNull.executeUpdate();
            fetchLogProvider().trace("setLastHistoryNullForInstance: " + rowsUpdate);

            // delete all instance histories
            rowsUpdate = qDeleteHistory.executeUpdate();
            // Histories are deleted only after both references to them and to instances have been
            // nulled above. Moving this delete earlier would leave rows still pointing at
            // histories being removed.
            fetchLogProvider().trace("deleteHistories: " + rowsUpdate);
            
            // set a null log list reference for logs
            rowsUpdate = qDeleteLogList.executeUpdate();
            // The trace label differs from the query key, so search the logs by this label.
            fetchLogProvider().trace("setLogListNullforLog: " + rowsUpdate);
            
            // delete all instance log entries
            rowsUpdate = qDeleteLogs.executeUpdate();
            fetchLogProvider().trace("deleteLogs: " + rowsUpdate);

            // set null reference the instances (contained by instance) from any executionUnit
            rowsUpdate = qNullExecutionUnitInstanceRef.executeUpdate();
            fetchLogProvider().trace("setNullExecutionUnitInstanceReferences: " + rowsUpdate);

            // set null reference the instances (contained by instance) from any event
            rowsUpdate = qNullEventInstanceRef.executeUpdate();
            fetchLogProvider().trace("setNullEventInstanceReferences: " + rowsUpdate);

            // delete all entries in parameters instances table
            rowsUpdate = qDeleteParamInstances.executeUpdate();
            fetchLogProvider().trace("deleteParInsTable: " + rowsUpdate);

            // delete all references in parameters
            rowsUpdate = qDeleteParamRefs.executeUpdate();
            fetchLogProvider().trace("deleteParRefs: " + rowsUpdate);

            // delete all references in list instances
            rowsUpdate = qDeleteListInstanceValue.executeUpdate();
            // Parameter rows and list values are cleared before the instance rows they belong to
            // are deleted next.
            fetchLogProvider().trace("deleteListInstanceValue: " + rowsUpdate);

            // delete all instances
            rowsUpdate = qDeleteInstances.executeUpdate();
            fetchLogProvider().trace("deleteInstances: " + rowsUpdate);

            // delete all execution unit instances
            rowsUpdate = qDeleteExecutionUnitInstances.executeUpdate();
            // Execution-unit and event instances are deleted after the generic instance rows, and
            // after their references were nulled by the two earlier updates.
            fetchLogProvider().trace("deleteExecutionUnitInstances: " + rowsUpdate);
            
            // delete all event instances
            rowsUpdate = qDeleteEventInstances.executeUpdate();
            fetchLogProvider().trace("deleteEventInstances: " + rowsUpdate);
            
        } catch (HibernateException e) {
            // The stack trace goes to standard error and is also chained into the thrown
            // exception.
            e.printStackTrace();
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            // Runs on success and on failure, so begin and end log entries always pair up.
            fetchLogProvider().logEndMethod();
        }
    }

    /**
     * @see IInstanceDao#unlinkAgentFromInstances(ObjAgent)
     */
    public void unlinkAgentFromInstances(ObjAgent agent) throws AgileDaoException {
        // Clears the agent link on all instances matching the named query's condition for this
        // agent. The affected-row count is discarded.
        fetchLogProvider().logBeginMethod();
        try {
            // prepare
            org.hibernate.Query query = getSession().getNamedQuery(UNLINK_AGENT_FROM_INSTANCES);
            // The mapping must declare a parameter named "agent". The entity is bound as given,
            // with no null check here.
            query.setParameter("agent", agent);
            // perform
            query.executeUpdate();
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }

    /**
     * @see IInstanceDao#unlinkInstances(ObjInstantiable)
     */
    public void unlinkInstances(ObjInstantiable instantiable) throws AgileDaoException {
        // Works like unlinkAgentFromInstances but binds the definition object to the parameter
        // named "instantiable". The update count is ignored.
        fetchLogProvider().logBeginMethod();
        try {
            // prepare
            org.hibernate.Query query = getSession().getNamedQuery(UNLINK_INSTANCES);
            query.setParameter("instantiable", instantiable);
            // perform
            query.executeUpdate();
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }

    /**
     * @see IInstanceDao#getLastInstancesOfTasks(List, int, List, List)
     */
    public List<ExecutionUnitInstance> getLastInstancesOfTasks(List<ObjInstantiable> objectDefinitions, int retryCount, List<EnmInstanceStatus> statuses, List<ObjAgent> agents) throws AgileException {
        // Builds the HQL text clause by clause. Each filter is added only when its list is
        // non-empty or retryCount is positive, so an empty list means no filtering on that field.
        // A null list throws a NullPointerException, which is not wrapped.
        fetchLogProvider().logBeginMethod();
        
        try {
            // properties added as the enum is a generic type
            Properties params = new Properties();
            // Passed to the custom enumeration type when the statuses list is bound, so the type
            // knows which enum class it handles.
            params.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());
            
            // The join restricts results to instances that some task definition references as its
            // last instance, with h fixed to that instance's last history entry.
            String query = "select distinct i from ObjTaskDefinition t, ExecutionUnitInstance i, History h ";
            // The fetch join loads each instance's histories eagerly. Without distinct, an
            // instance would appear once per history row.
            query += "left join fetch i.histories ";
            query += "where t.lastInstanceRef = i ";
            query += "and h = i.lastHistoryEntry ";
            if(objectDefinitions.size() > 0) query += "and i.objectDefinition in (:objectDefinitions) ";
            // The int is concatenated as a literal, so only digits enter the query. For example,
            // retryCount 2 appends "and i.retry = 2 ", while 0 or a negative value adds nothing.
            if(retryCount > 0) query += "and i.retry = " + retryCount + " ";
            if(agents.size() > 0) query += "and i.agent in (:agents) ";
            // Filters on the status of the last history entry only, so older statuses of the same
            // instance never match.
            if(statuses.size() > 0) query += "and h.status in (:statuses) ";
            // Newest start first. Ties keep whatever order the database returns.
            query += "order by i.startDateTime desc ";
            
            // create query
            Query c = getSession().createQuery(query);
            
            // fill parameters
            if(objectDefinitions.size() > 0) c.setParameterList("objectDefinitions", objectDefinitions);
            // Parameters are bound under exactly the same conditions that appended their clauses.
            // Binding a name absent from the text, or skipping one that is present, makes
            // Hibernate throw.
            if(agents.size() > 0) c.setParameterList("agents", agents);
            if(statuses.size() > 0) c.setParameterList("statuses", statuses, Hibernate.custom(AgileEnumerationUserType.class, params));
            
            // Returns a possibly empty list, never null. The cast is unchecked.
            return (List<ExecutionUnitInstance>)c.list();
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }

    /**
     * @see IInstanceDao#getLastInstancesOfGroups(java.util.List, int,
     *      java.util.List)
     */
    public List<ExecutionUnitInstance> getLastInstancesOfGroups(List<ObjInstantiable> groups, int retryCount, List<EnmInstanceStatus> statuses) throws AgileException {
        // Mirrors getLastInstancesOfTasks but joins ObjGroup instead of task definitions and has
        // no agent filter. The groups list is bound under the parameter name objectDefinitions.
        fetchLogProvider().logBeginMethod();
        
        try {
            // properties added as the enum is a generic type
            Properties params = new Properties();
            params.setProperty("targetClass", EnmInstanceStatus.class.getCanonicalName());
            String query = "select distinct i from ObjGroup t, ExecutionUnitInstance i, History h ";
            query += "left join fetch i.histories ";
            query += "where t.lastInstanceRef = i ";
            query += "and h = i.lastHistoryEntry ";
            if (groups.size() > 0)
                query += "and i.objectDefinition in (:objectDefinitions) ";
            if (retryCount > 0)
                query += "and i.retry = " + retryCount + " ";
            if (statuses.size() > 0)
                query += "and h.status in (:statuses) ";
            query += "order by i.startDateTime desc ";
            // create query
            Query c = getSession().createQuery(query);
            // fill parameters
            if (groups.size() > 0)
                c.setParameterList("objectDefinitions", groups);
            // Bound only when the status clause was appended above, keeping text and parameters in
            // step.
            if (statuses.size() > 0)
                c.setParameterList("statuses", statuses, Hibernate.custom(AgileEnumerationUserType.class, params));
            return (List<ExecutionUnitInstance>) c.list();
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }

    /**
     * @see IInstanceDao#findPropertiesForInstance(Instance)
     */
    public InstanceProperties findPropertiesForInstance(Instance instance)
    throws AgileDaoException {
        // Matches on the instance's UUID. uniqueResult gives null when no properties row exists,
        // and throws when more than one matches, which ends up wrapped. A null instance fails with
        // a NullPointerException before the try body can catch anything.
        fetchLogProvider().logBeginMethod(instance);
        try {
            Criteria criteria = getSession().createCriteria(InstanceProperties.class);
            criteria.add(Restrictions.eq("instanceUuid",instance.getUuid()));
            return (InstanceProperties) criteria.uniqueResult();
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }       
    }
    
    /**
     * @see IInstanceDao#fetchLogProvider()
     */
    public ILogProvider fetchLogProvider() {
        // A logger is looked up again on every call; entry and exit logging each trigger their own
        // lookup.
        return LogUtil.getLogProvider(HibernateInstanceDao.class);
    }
    
    /**
     * 
     * @see IInstanceDao#getInstancesSinceDate(java.util.Date)
     */
    public Collection<Object[]> getInstancesSinceDate(Date startDate) throws AgileDaoException {
        // The named query decides the shape of each Object[] row. The unchecked cast only assumes
        // list elements are arrays, and a row that is not fails later at the caller.
        fetchLogProvider().logBeginMethod();
        try {
            org.hibernate.Query namedQuery = getSession().getNamedQuery(INSTANCES_SINCE_DATE);
            namedQuery.setParameter("startDate", startDate);
            return (Collection<Object[]>)namedQuery.list();
        } catch (HibernateException e) {
            e.printStackTrace();
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }

    /**
     * @see IInstanceDao#getExecutionUnitInstanceForLoop(ObjExecutionUnit,
     *      Instance, int)
     */
    public ExecutionUnitInstance getExecutionUnitInstanceForLoop(ObjExecutionUnit unit, Instance groupInstance, int loopIndex) throws AgileDaoException {
        // Three equality restrictions must all hold: definition UUID, containing group instance
        // UUID, and loop counter. For example, loopIndex 2 matches only the child whose
        // loopCounter is 2 under that group instance. The lookup returns null when none matches
        // and a wrapped error when several do.
        fetchLogProvider().logBeginMethod(unit, loopIndex);
        
        try {
            Criteria criteria = getSession().createCriteria(ExecutionUnitInstance.class);
            criteria.add(Restrictions.eq("oId", unit.getUuid()));
            criteria.add(Restrictions.eq("euContainedBy", groupInstance.getUuid()));
            criteria.add(Restrictions.eq("loopCounter", loopIndex));
            
            return (ExecutionUnitInstance) criteria.uniqueResult();
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }
    
    /**
     * @see IInstanceDao#getEventInstanceForLoop(ObjEvent, Instance, int)
     */
    public EventInstance getEventInstanceForLoop(ObjEvent unit,
            Instance groupInstance, int loopIndex) throws AgileDaoException {
        // Same lookup as getExecutionUnitInstanceForLoop, but against EventInstance rows and using
        // the event's UUID.
        fetchLogProvider().logBeginMethod(unit, loopIndex);
        
        try {
            Criteria criteria = getSession().createCriteria(EventInstance.class);
            criteria.add(Restrictions.eq("oId", unit.getUuid()));
            criteria.add(Restrictions.eq("euContainedBy", groupInstance.getUuid()));
            criteria.add(Restrictions.eq("loopCounter", loopIndex));
            
            // Returns null when no event instance exists for this loop iteration.
            return (EventInstance) criteria.uniqueResult();
        } catch (HibernateException e) {
            throw new AgileDaoException("Underlying storage error", e);
        } finally {
            fetchLogProvider().logEndMethod();
        }
    }
}
