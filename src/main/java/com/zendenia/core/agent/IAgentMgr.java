/*
 * Declares the operations on agents and agent clusters that AgentMgr implements. These cover which
 * events and task definitions an agent controls, reading and deleting agents and clusters, and
 * persisting status, timestamps and action requests. They also cover the checks and steps for
 * starting, stopping and resetting an agent together with its services. Methods typed on
 * AbstractAgent accept both agents and clusters, while those typed on ObjAgent take single agents.
 */
package com.zendenia.core.agent;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.enumeration.EnmAgentAction;
import com.zendenia.core.enumeration.EnmAgentStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileResetAgentException;
import com.zendenia.core.exceptions.AgileStartAgentException;
import com.zendenia.core.exceptions.AgileStopAgentException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.service.bo.ObjService;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface IAgentMgr {

	public void addControlOn(AbstractAgent agent, ObjTaskDefinition<?> taskDefinition);
	public void removeControlOn(AbstractAgent agent, ObjTaskDefinition<?> taskDefinition);
	public Set<ObjTaskDefinition<?>> getManagedExecutionUnits(AbstractAgent agent);
	
	public void addControlOn(AbstractAgent agent, ObjEvent event);
	public void removeControlOn(ObjAgent agent, ObjEvent event);
	public java.util.Set<ObjEvent> getManagedEvents(AbstractAgent agent);

	public Set<ObjService> getManagedServices(ObjAgent agent) throws AgileException;
	
	/**
	 * Persists the new status and returns the same agent, so calls can be chained as resetAgent
	 * does.
	 */
	public ObjAgent setStatus(ObjAgent agent, EnmAgentStatus status) throws AgileException;

	public List<AbstractAgent> getAgentRoots(IConnection connection) throws AgileException;
	public void deleteCluster(ObjAgentCluster cluster, boolean isCascade) throws AgileException;
	public void deleteAgent(ObjAgent agent) throws AgileException;
	public AbstractAgent findByName(String name, IConnection connection) throws AgileException;

	public Collection<ObjAgentCluster> getAllClusters(IConnection connection) throws AgileException;
	public Collection<ObjAgent> getAllAgents(IConnection connection) throws AgileException;
	
	public ObjAgent updateTimestamp(ObjAgent agent) throws AgileException;
	public ObjAgent updateStartDate(ObjAgent agent) throws AgileException;
	/**
	 * A null action clears the pending request without any status check.
	 */
	public ObjAgent createAgentRequest(ObjAgent agent, EnmAgentAction action) throws AgileException;

	public <T extends AbstractAgent> T findByUuid(T agent) throws AgileNoResultException, AgileDaoException;
	public <T extends AbstractAgent> T initialize(T agent) throws AgileNoResultException, AgileDaoException;
	
	/**
	 * Signals a refusal by throwing rather than by a return value.
	 */
	public void checkCanStopAgent(ObjAgent agent, boolean refreshAgent) throws AgileNoResultException, AgileStopAgentException, AgileDaoException;
	public void checkCanStartAgent(ObjAgent agent) throws AgileStartAgentException;
	/**
	 * Never returns false: the result is true or an exception.
	 */
	public boolean checkCanResetAgent(ObjAgent agent) throws AgileNoResultException, AgileResetAgentException, AgileDaoException;
	
	/**
	 * Blocks the caller until the agent and its services report stopped, or throws on timeout.
	 */
	public void waitAgentAndServicesStop(ObjAgent agent) throws AgileException;
	public void startAgent(ObjAgent agent) throws AgileException;
	public void stopAgentServices(ObjAgent agent) throws AgileException;
	public void startAgentServices(ObjAgent agent) throws AgileException;
	public ObjAgent resetAgent(ObjAgent agent, boolean isCheckCanReset) throws AgileException;
	public int countAgents(ObjAgentCluster cluster) throws AgileDaoException;
	/**
	 * Acts only on a started agent that is no longer alive and is registered to the local host.
	 */
	public ObjAgent stopAgentAndServicesIfAlreadyStarted(ObjAgent agent) throws AgileException;
	public int countAgentsReservedThreads(IConnection connection) throws AgileException;
	public List<ObjAgent> getDispatcherAgents(IConnection connection) throws AgileDaoException;	
}
