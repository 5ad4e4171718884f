package com.zendenia.core.instance.dao;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.instance.bo.InstanceProperties;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Persistence operations that are shared by all instance kinds: bulk deletes and unlinks,
 * last-instance lookups and loop-based lookups inside a group instance.
 */
public interface IInstanceDao extends IBaseDao {    
    /**
     * deletes all the entries from the Instance table, History and Instance log
     * @throws AgileDaoException 
     *      if a persistence error occurs
     */
    public void deleteAllInstancesAndHistoryEntries() throws AgileDaoException;

    /**
     * Unlink an agent from using it in all instances
     * 
     * @param agent
     *            the agent to unlink
     * @throws AgileDaoException
     *             underlying storage layer problem
     */
    public void unlinkAgentFromInstances(ObjAgent agent) throws AgileDaoException;

    /**
     * unlinks an instantiable object from all its instances
     * @param instantiable
     *      the object
     * @throws AgileDaoException
     *      underlying persistence error
     */
    public void unlinkInstances(ObjInstantiable instantiable) throws AgileDaoException;

    /**
     * gets a list containing the last instance of a certain definition (tasks
     * templates, tasks, groups, etc.) it may be filtered
     * 
     * @param objectDefinitions
     *            a list of template objects to find last instance from all
     * @param retryCount
     *            the count to filter by
     * @param statuses
     *            an array of possible statuses of instances to filter by
     * @param agents
     *            an array of possible instance agents to filter by
     * @return a List of Instances
     * @throws AgileException
     *             underlying error
     */
    public List<ExecutionUnitInstance> getLastInstancesOfTasks(List<ObjInstantiable> objectDefinitions, int retryCount, List<EnmInstanceStatus> statuses, List<ObjAgent> agents) throws AgileException;

    /**
     * @see IInstanceDao#getLastInstancesOfTasks(List, int, List, List)
     */
    public List<ExecutionUnitInstance> getLastInstancesOfGroups(List<ObjInstantiable> objectDefinitions, int retryCount, List<EnmInstanceStatus> statuses) throws AgileException;

    /**
     * gets the set of properties (if any) for the given instance
     * @param targetInstance
     *      the instance whose properties are sought
     * @return
     *      an {@link InstanceProperties}
     * @throws AgileDaoException
     *      if underlying error occurs while retrieving properties
     */
    public InstanceProperties findPropertiesForInstance(Instance targetInstance) throws AgileDaoException;
    
    /**
     * this method returns the count of instances developed by objectDefinition since a given instant of time. 
     * @param startDate
     *      the start date
     * @return
     *      the set element <0>the object definitions</0> and <1>counters of instances</1>
     * @throws AgileDaoException
     *      if a database error occurs
     */
    public Collection<Object[]> getInstancesSinceDate(Date startDate) throws AgileDaoException;

    /**
     * returns an ExecutionUnitInstance that belongs to a certain group
     * instance, with the same definition as unit and same loop counter as
     * indicated
     * 
     * @param unit
     *            an ObjExecutionUnit we have a match on
     * @param groupInstance
     *            where to look for units under a groupInstance
     * @param loopIndex
     *            the loop index to match
     * @return
     *            the first {@link ExecutionUnitInstance} matching the criteria
     * @throws AgileException
     *             if theres a problem searching
     */
    public ExecutionUnitInstance getExecutionUnitInstanceForLoop(ObjExecutionUnit unit, Instance groupInstance, int loopIndex)
    throws AgileException;

    /**
     * returns an EventInstance that belongs to a certain group instance, with
     * the same definition as unit and same loop counter as indicated
     * 
     * @param unit
     * @param groupInstance
     * @param loopCounter
     * @return
     * @throws AgileException
     */
    public EventInstance getEventInstanceForLoop(ObjEvent unit, Instance groupInstance, int loopCounter) throws AgileException;

}
