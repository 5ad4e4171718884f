/*
 * Declares what a manager of execution units offers: persisting and looking up units, walking the
 * group hierarchy of parents and children, handling the events a unit generates or is triggered
 * by, forced execution, and queries that pick groups and task definitions for dispatch or report
 * counts and times. The objects it returns, such as units, groups and events, are the same types
 * its other methods take back. For example, a group from getParent can be passed to getChildren,
 * countChildren or getChildrenWithStatus. Most methods declare AgileException or related
 * exceptions, so callers must handle repository failures at each call.
 */
package com.zendenia.core.executionUnit;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.enumeration.EnmForceCode;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.repository.bo.IConnection;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IExecutionUnitMgr {
	
	/**
	 * Interface fields are implicitly public, static and final, so these two strings are shared
	 * constants. forceExecutionUnitExecution is the only method here that takes a force code as a
	 * String; the others use EnmForceCode.
	 */
	public String FORCE_SINGLE_TASK = "forceSingleTask";
	public String FORCE_CASCADE_TASK = "forceCascadeTask";
	
	public boolean isParentRunning(ObjExecutionUnit child, ObjExecutionUnit parent)  throws AgileException;
	
	public boolean hasEvents(ObjGroup parent);
	
	public Collection<ObjEvent> getEvents(ObjGroup parent);
	
	public void persist(ObjExecutionUnit obj) throws AgileException;
	
	/**
	 * Generic in T, so the caller gets back the subtype it passed in, such as an ObjGroup in and
	 * an ObjGroup out, with no cast needed.
	 */
	public <T extends ObjExecutionUnit> T merge(T obj) throws AgileException;
	
	/**
	 * This overload adds a lock flag and declares the broader AgileException, while the one below
	 * declares only AgileDaoException besides the no-result case.
	 */
	public <T extends ObjExecutionUnit> T findByUuid(T obj, boolean lock)
			throws AgileNoResultException, AgileException;
	
	public <T extends ObjExecutionUnit> T findByUuid(T obj)
			throws AgileNoResultException, AgileDaoException;
	
	public Set<ObjExecutionUnit> getChildren(ObjGroup parent);
	
	public void addChild(ObjGroup parent, ObjExecutionUnit child);
	
	public void removeChild(ObjGroup parent, ObjExecutionUnit child);
	
	public ObjGroup getParent(ObjExecutionUnit child);
	
	public ObjEvent getTriggerBy(ObjExecutionUnit obj);
	
	/**
	 * Takes zero or more statuses as varargs and returns an event, whereas the overload below
	 * receives an event the caller already holds and returns nothing.
	 */
	public ObjEventExecutionUnit addGeneratedEvent(ObjExecutionUnit executionUnit, EnmInstanceStatus... status);
	
	public void addGeneratedEvent(ObjExecutionUnit executionUnit, ObjEventExecutionUnit event);
	
	public Set<ObjEventExecutionUnit> getGeneratedEvents(ObjExecutionUnit obj);
	
	public List<ObjEventExecutionUnit> getChildrenGeneratedEvents(ObjGroup parent) throws AgileNoResultException, AgileDaoException;
	
	/**
	 * The two removal overloads mirror the add overloads: one selects by status, the other by the
	 * event object.
	 */
	public void removeGeneratedEvent(ObjExecutionUnit obj, EnmInstanceStatus status);
	
	public void removeGeneratedEvent(ObjExecutionUnit obj, ObjEventExecutionUnit event);
	
	public AbstractAgent getAgent(ObjTaskDefinition<? extends TaskImplementation> av);
	
	public boolean hasParent(ObjExecutionUnit obj);
	
	public void setLastInstance(ObjExecutionUnit obj, ExecutionUnitInstance i) throws AgileException;
	
	public ObjExecutionUnit getExecutionUnitGeneratingEvent(ObjEventExecutionUnit eventExecutionUnit);
	
	public void deleteGroup(ObjGroup group, boolean withChildren) throws AgileException;
	
	public void deleteExecutionUnit(ObjExecutionUnit executionUnit) throws AgileException;
	
	public Collection<ObjEventExecutionUnit> getValidEventsExecutionUnit(ObjExecutionUnit task) throws AgileException;
	
	public ObjExecutionUnit initialize(ObjExecutionUnit executionUnit) throws AgileNoResultException, AgileDaoException;
	
	public List<Instance> getInstancesToCancel(Collection<Instance> instances) throws AgileException;
	
	public Collection<ObjGroup> getAllGroups(IConnection connection) throws AgileException;
	
	public Collection<ObjGroup> getAllTopGroups(IConnection connection) throws AgileException;
	
	public Collection<ObjGroup> getSubGroupsToDispatch(IConnection connection) throws AgileException;
	
	public Collection<ObjTaskDefinition> getTasksToDispatch(IConnection connection) throws AgileException;
	
	public boolean isTopGroup(ObjExecutionUnit obj);
	
	public boolean hasChildren(ObjGroup parent);
	
	public boolean isGroupWithChildren(ObjExecutionUnit executionUnit);
	
	public void deleteAssociatedForcedExecutionIfExists(ObjGroup g) throws AgileException;
	
	/**
	 * The varargs overload narrows the check to the given force codes; the overload below takes no
	 * codes at all.
	 */
	public boolean isExecutionUnitInForcedExecution(ObjExecutionUnit obj, EnmForceCode... codes) throws AgileException;
	
	public boolean isExecutionUnitInForcedExecution(ObjExecutionUnit obj) throws AgileException;
	
	public EnmForceCode getForceCode(ObjExecutionUnit obj) throws AgileException;
	
	public void forceExecutionUnitExecution(ObjExecutionUnit obj, String code) throws AgileException;
	
	/**
	 * Accepts raw ObjTaskDefinition elements and returns a list typed with a TaskImplementation
	 * bound, so callers get typed elements back.
	 */
	public List<ObjTaskDefinition<? extends TaskImplementation>> sortForExecution(Collection<ObjTaskDefinition> elements);
	
	public int getCountForDispatchedOrRunningTasks(ObjAgent agent) throws AgileException;
	
	public Set<ObjExecutionUnit> getAllChildren(ObjGroup parent) throws AgileNoResultException, AgileDaoException, AgileException;
	
	public List<ObjTaskDefinition<? extends TaskImplementation>> getWaitingTasks(IConnection connection) throws AgileException;
	
	public int countChildren(ObjGroup parent) throws AgileException;
	
	public List<ObjEvent> getExecutionUnitsWithParent(IConnection connection, ObjGroup parent) throws AgileException;
	
	/**
	 * Returns lists of units keyed by String; the keys are not fixed by this signature.
	 */
	public Map<String, List<ObjExecutionUnit>> getTopGroupAndParents(ObjExecutionUnit obj) throws AgileNoResultException, AgileDaoException;
	
	public Set<ObjExecutionUnit> getDescendants(Obj topElement) throws AgileNoResultException, AgileDaoException;
	
	/**
	 * The value type is a raw Set, so callers must cast the elements they read.
	 */
	public Map<String, Set> getChainedContainedDescendants(ObjInstantiable context) throws AgileNoResultException, AgileDaoException, AgileException;
	
	public List<ObjExecutionUnit> getChildrenWithStatus(ObjGroup parent, EnmInstanceStatus... statuses) throws AgileException;
	
	public List<ObjTaskDefinition<? extends TaskImplementation>> getTasksWithStatus(IConnection connection, ObjGroup parent, EnmInstanceStatus... statuses) throws AgileException;
	
	public int countForcedTasks(AbstractAgent agent) throws AgileException;
	
	/**
	 * Rows come back as untyped Object arrays, so callers must know the position and type of each
	 * column.
	 */
	public Collection<Object[]> getExecutionUnitsWithGroup(IConnection connection) throws AgileException;
	
	/**
	 * Both durations are returned as long values computed from one ExecutionUnitInstance.
	 */
	public long getWaitTime(ExecutionUnitInstance ei) throws AgileException ;
	
	public long getExecutionTime(ExecutionUnitInstance ei) throws AgileException;
	
}
