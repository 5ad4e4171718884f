package com.zendenia.core.instance.dao;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.service.bo.ObjServiceExecution;

import java.util.List;

/**
 * Instance DAO with queries that are specific to execution unit instances and their agents.
 */
public interface IExecutionUnitInstanceDao extends IInstanceDao {
    /**
     * retrieves all the ExecutionUnitInstances for a specified agent with the given status
     * @param agent
     *      the agent to use
     * @param status
     *      the status to filter by
     * @return
     *      a List of {@link ExecutionUnitInstance ExecutionUnitInstances}
     * @throws AgileDaoException
     *      if an internal error occurs
     * @throws AgileException
     *      if the criteria fails
     */
    public List<ExecutionUnitInstance> findEntriesWithAgentAndStatus(ObjAgent agent, EnmInstanceStatus... status) throws AgileDaoException, AgileException;

    /**
     * how many instances with a specified agent exists?
     * 
     * @param agent
     *            see {@link ObjAgent}
     * @param status
     *            see {@link EnmInstanceStatus}
     * @return a number of Instance that are bound by an agent
     * @throws AgileException
     *             if a criteria fails
     */
    public int countTasksWithAgentAndStatus(ObjAgent agent, EnmInstanceStatus...status) throws AgileException;

    /**
     * Retrieves tasks that are waiting to be executed by a specific agent
     * 
     * @param agent
     *            the agent to execute you task
     * @return a List of Task Templates
     */
    public List<ObjTaskDefinition> getTasksAssignedForExecution(ObjAgent agent) throws AgileDaoException;

    /**
     * gets a list of instances being dispatched
     * @param dispatchAgent
     *      the agent performing the dispatch execution
     * @param serviceExecution
     *      the service execution object in service
     * @return 
     *      a List of (executing) {@link Instance Instances}
     * @throws AgileDaoException 
     *      if internal err occurs
     */
    public List<Instance> getDispatchedInstances(ObjAgent dispatchAgent, ObjServiceExecution serviceExecution) throws AgileDaoException;

}
