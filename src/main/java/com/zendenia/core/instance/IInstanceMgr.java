/*
 * Declares the contract for tracking run records (Instance, EventInstance and
 * ExecutionUnitInstance) against the definitions they belong to (ObjEvent, ObjExecutionUnit,
 * ObjGroup and ObjInstantiable). It covers status changes, group initialisation or bypass, links
 * between triggering and triggered records, lookups by definition, agent, status or date range,
 * and persistence. Many operations are overloaded by parameter type, so the compile-time type of
 * the argument decides which method runs. Nearly every method may throw AgileException, and the
 * data-access queries narrow this to AgileDaoException.
 */
package com.zendenia.core.instance;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.dispatcher.ExecutionContext;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.instance.bo.InstanceProperties;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.service.bo.ObjServiceExecution;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public interface IInstanceMgr {
	/**
	 * Sixty thousand milliseconds, which is one minute. As an interface field it is implicitly
	 * public, static and final, so every implementation shares the same value.
	 */
	public static final long EXPIRATION_TIMEOUT_MS = 60000;
	
	<T extends ObjEvent> T setStatus(T event, EnmInstanceStatus instanceStatus, Date instanceStatusDate) throws AgileException;

	/**
	 * Overload for EventInstance that returns an EventInstance, unlike the generic variant above.
	 * A call whose argument has static type EventInstance binds here.
	 */
	public EventInstance setStatus(EventInstance ins, EnmInstanceStatus instanceStatus, Date instanceStatusDate) throws AgileException;

	public void linkGroupInstances(ObjGroup group) throws AgileException;

	public void linkTriggerInstances(ObjExecutionUnit unit, ExecutionContext executionContext) throws AgileException;

	public void initializeGroup(ObjGroup group, ObjAgent objAgent, int loopCounter) throws AgileException;

	public void initializeGroupContent(ObjGroup group, ObjAgent objAgent, int loopCounter) throws AgileException;

	public void updateLoopCounter(ObjGroup group, int loopCounter) throws AgileException;

	public void bypassGroup(ObjGroup group) throws AgileException;

	public void bypassGroupContents(ObjGroup group) throws AgileException;

	public void updateUnitStatus(ObjExecutionUnit unit, EnmInstanceStatus instanceStatus, int retry) throws AgileException;

	public void updateEventStatus(ObjEvent event, EnmInstanceStatus instanceStatus) throws AgileException;

	/**
	 * Declares only AgileNoResultException and AgileDaoException, unlike the Instance overload. A
	 * caller holding an ObjInstantiable therefore handles those two exceptions rather than
	 * AgileException.
	 */
	public EnmInstanceStatus getStatus(ObjInstantiable instantiable) throws AgileNoResultException, AgileDaoException;

	/**
	 * Overloads differ only in whether the second argument is a predecessor unit or an ObjEvent.
	 * The static type chooses between them.
	 */
	public boolean alreadyRun(ObjExecutionUnit unit, ObjExecutionUnit predecessorObject) throws AgileException;
	
	public boolean alreadyRun(ObjExecutionUnit unit, ObjEvent event) throws AgileException;

	<T extends Instance> T merge(T instance) throws AgileException;

	/** 
	 * Get the list of {@link ObjTaskDefinition} assigned for execution by the specified agent 
	 * */
	List<ObjTaskDefinition> getTasksAssignedForExecution(ObjAgent agent) throws AgileException;
	
	/**
	 * Detach object from instance (disassociate)
	 * @return the disassociated object
	 */
	public ObjExecutionUnit clearInstance(ObjExecutionUnit executionUnit) throws AgileException;

	/**
	 * Implementations can compare against EXPIRATION_TIMEOUT_MS without any import, because the
	 * constant is declared on this interface.
	 */
	public boolean isInstanceExpired(Instance ins) throws AgileException;
	
	public void persist(Instance instance) throws AgileException;

	/**
	 * offset and limit page through the results, for example offset 20 with limit 10 for the third
	 * page of ten.
	 */
	public List<ExecutionUnitInstance> getInstanceEntries(ObjExecutionUnit unit, int offset, int limit) throws AgileException;

	/**
	 * The second argument is an int count of triggers to leave out, not a paging bound like the
	 * ExecutionUnit overload above.
	 */
	public List<EventInstance> getInstanceEntries(ObjEvent event, int nbTriggersNotToInclude) throws AgileException;
	
	/**
	 * The ThatTriggers and TriggeredBy pairs walk the trigger links in opposite directions. Each
	 * pair has one overload per instance type.
	 */
	public List<Instance> getInstanceEntriesThatTriggers(ExecutionUnitInstance instance) throws AgileException;

	public List<Instance> getInstanceEntriesThatTriggers(EventInstance instance) throws AgileException;

	public List<Instance> getInstanceEntriesTriggeredBy(ExecutionUnitInstance instance) throws AgileException;
	
	public List<Instance> getInstanceEntriesTriggeredBy(EventInstance instance) throws AgileException;

	<T extends Instance> T findByUuid(T instance) throws AgileException;

	public boolean isDispatched(ObjExecutionUnit obj) throws AgileException;

	public boolean isRunning(ObjExecutionUnit obj) throws AgileException;

	public boolean isWaiting(ObjExecutionUnit obj) throws AgileException;

	public EnmInstanceStatus getStatus(Instance instance) throws AgileException;

	<T extends Instance> T initialize(T instance) throws AgileException;
	
	public void setDependenciesReferences(ObjEventLogic eventLogic) throws AgileException;

	public EventInstance getLastInstance(ObjEvent event) throws AgileException;
	
	public ExecutionUnitInstance getLastInstance(ObjExecutionUnit unit) throws AgileException;

	/**
	 * Called with an argument whose static type is ObjInstantiable, this overload is used even
	 * when the object is an ObjEvent or ObjExecutionUnit.
	 */
	public Instance getLastInstance(ObjInstantiable object) throws AgileException;
	
	public void setLastInstance(ObjInstantiable objectDef, Instance lastInstance) throws AgileException;

	public void initializeEvent(ObjEvent event, int retry) throws AgileException;

	public void setDependenciesReferencesForInitialized(EventInstance instance, ObjEventLogic logic) throws AgileException;

	/**
	 * Acts on the repository reached through the given connection rather than on a single
	 * definition.
	 */
	public void deleteAllInstancesAndHistoryEntries(IConnection repositoryConnection) throws AgileException;

	/**
	 * With varargs a caller may pass no status at all, which arrives as an empty array, not null.
	 */
	public List<ExecutionUnitInstance> getTaskInstancesWithAgentAndStatus(ObjAgent agent, EnmInstanceStatus... status) throws AgileException;
	
	/**
	 * Count counterpart of the method above, taking the same agent and status arguments.
	 */
	public int getCountTaskInstancesWithAgentAndStatus(ObjAgent agent, EnmInstanceStatus... status) throws AgileException;

	public void unlinkInstances(ObjInstantiable instantiable) throws AgileException;

	public void unlinkAgentFromInstances(ObjAgent agent) throws AgileException;

	/**
	 * currInstancesNumber is the number of instances already running; at most the service
	 * execution's maximum number of threads minus it dispatched instances come back.
	 */
	public List<Instance> getDispatchedInstances(ObjAgent agent, ObjServiceExecution objServiceExecution, int currInstancesNumber) throws AgileException;

	/**
	 * A positive retryCount keeps only instances with that retry count; only instances whose status
	 * is in statuses and whose agent is in agents are returned.
	 */
	public List<ExecutionUnitInstance> getLastInstancesOfTasks(IConnection connection, List<ObjInstantiable> objectDefinitions, int retryCount, List<EnmInstanceStatus> statuses, List<ObjAgent> agents) throws AgileException;
	
	/**
	 * Unlike getLastInstancesOfTasks it takes no agent list, so results cannot be filtered by
	 * agent.
	 */
	public List<ExecutionUnitInstance> getLastInstancesOfGroups(IConnection connection, List<ObjInstantiable> objectDefinitions, int retryCount, List<EnmInstanceStatus> allowedStatusForExecution) throws AgileException;

	public void rerunExecutionUnit(ObjExecutionUnit object) throws AgileException;

	public void rerunEvent(ObjEvent object) throws AgileException;

	/**
	 * startIdx is the only paging input here, with no limit, alongside the date, status, agent and
	 * root-only filters.
	 */
	public List<ExecutionUnitInstance> getInstanceEntries(ObjExecutionUnit unit, Date startDate, Date endDate,
			int startIdx, List<EnmInstanceStatus> statuses, List<ObjAgent> agents, boolean rootInstancesOnly) throws AgileException;

	/**
	 * Declares AgileDaoException only, a narrower contract than the ExecutionUnit range query
	 * above.
	 */
	public List<EventInstance> getInstanceEntries(ObjEvent event, Date startDate, Date endDate, List<EnmInstanceStatus> statuses,
			List<ObjAgent> agents, boolean includeTriggers) throws AgileDaoException;

	public List<EventInstance> getLastInstanceForStatus(ObjEvent event, EnmInstanceStatus statWaiting) throws AgileDaoException;

	/**
	 * Overload for InstanceProperties, paired with getInstanceProperties below for reading them
	 * back.
	 */
	public void persist(InstanceProperties instanceProperties) throws AgileException;

	public InstanceProperties getInstanceProperties(Instance instance) throws AgileException;

	/**
	 * Returns untyped Object[] rows, so callers must know each column's position and type.
	 */
	Collection<Object[]> getInstancesSinceDate(IConnection connection, Date date) throws AgileException;
	
}
