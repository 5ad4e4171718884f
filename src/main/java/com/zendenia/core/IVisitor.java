/*
 * Declares one callback per core model type, from users, roles and agents through events,
 * execution units, instances, services and variable entries, so code can act on each type with its
 * own method. Every method returns nothing and may throw AgileException. The abstract Visitor in
 * this package implements them all by passing each object on to the callback for a more general
 * type, ending in visitEntity, so a subclass overrides only the levels it cares about.
 */
package com.zendenia.core;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.bo.Info;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjDE;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.category.bo.ObjCategory;
import com.zendenia.core.configuration.bo.AbstractConfiguration;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.event.bo.ObjUDEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.executionUnit.list.ListGenerator;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.key.bo.Key;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.core.repository.bo.Connection;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.service.bo.ObjServiceDispatcher;
import com.zendenia.core.service.bo.ObjServiceEvent;
import com.zendenia.core.service.bo.ObjServiceExecution;
import com.zendenia.core.service.bo.ObjServiceReport;
import com.zendenia.core.variable.bo.DynamicEntry;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.core.variable.bo.StaticEntry;

public interface IVisitor {

	/**
	 * In the default Visitor, User and Role are treated as Obj, while Permission goes straight to
	 * visitEntity.
	 */
	public void visitUser(User user) throws AgileException;

	public void visitRole(Role role) throws AgileException;

	public void visitPermission(Permission permission) throws AgileException;
	
	public void visitConnection(Connection connection) throws AgileException;

	/**
	 * Agents and clusters share visitAbstractAgent in the default Visitor, which then treats them
	 * as ObjDE.
	 */
	public void visitAgent(ObjAgent agent) throws AgileException;

	public void visitCluster(ObjAgentCluster cluster) throws AgileException;
	
	public void visitCalendar(ObjCalendar calendar) throws AgileException;
	
	/**
	 * The two instance callbacks meet in visitInstance, which skips the Obj branch and reaches
	 * visitEntity directly.
	 */
	public void visitEventInstance(EventInstance obj) throws AgileException;
	
	public void visitExecutionUnitInstance(ExecutionUnitInstance obj) throws AgileException;
	
	/**
	 * The five event callbacks below all funnel into visitEvent and from there into
	 * visitInstantiable.
	 */
	public void visitEventExecutionUnit(ObjEventExecutionUnit obj) throws AgileException;
	
	public void visitEventExternal(ObjEventExternal obj) throws AgileException;
	
	public void visitEventTime(ObjEventTime obj) throws AgileException;
	
	public void visitLogicEvent(ObjEventLogic obj) throws AgileException;
	
	public void visitUDEvent(ObjUDEvent obj) throws AgileException;
	
	public void visitEvent(ObjEvent obj) throws AgileException;
	
	/**
	 * The most general callback: in the default Visitor every other method ends up here, and its
	 * body there is empty.
	 */
	public void visitEntity(AgileEntity obj) throws AgileException;

	/**
	 * The wildcard accepts a task definition with any TaskImplementation type argument.
	 */
	public void visitTask(ObjTaskDefinition<? extends TaskImplementation> obj) throws AgileException;

	public void visitObjDE(ObjDE obj) throws AgileException;

	public void visitInstantiable(ObjInstantiable obj) throws AgileException;

	public void visitExecutionUnit(ObjExecutionUnit obj) throws AgileException;

	public void visitGroup(ObjGroup obj) throws AgileException;

	public void visitAbstractAgent(AbstractAgent obj) throws AgileException;

	public void visitInstance(Instance obj) throws AgileException;

	/**
	 * Unlike the others, this callback is named plain visit, so callers select it only by its
	 * History argument type.
	 */
	public void visit(History obj) throws AgileException;
	
	public void visitResource(ObjResource obj) throws AgileException;
	
	public void visitResourceSlot(ResourceSlot obj) throws AgileException;
	
	/**
	 * The service event, dispatcher, execution and report callbacks all route to visitService in
	 * the default Visitor.
	 */
	public void visitServiceEvent(ObjServiceEvent objServiceEvent) throws AgileException;

	public void visitService(ObjService objService) throws AgileException;

	public void visitServiceDispatcher(ObjServiceDispatcher objServiceDispatcher) throws AgileException;

	public void visitServiceExecution(ObjServiceExecution objServiceExecution) throws AgileException;

	public void visitConfiguration(AbstractConfiguration abstractConfiguration) throws AgileException;
	
	/**
	 * Static and dynamic entries pass through visitEntry before they reach visitObj.
	 */
	public void visitEntry(Entry entry) throws AgileException;
	
	public void visitStaticEntry(StaticEntry entry) throws AgileException;

	public void visitDynamicEntry(DynamicEntry entry) throws AgileException;

	public void visitLogEntry(ObjLogEntry obj) throws AgileException;
	
	public void visitKey(Key obj) throws AgileException;

	/**
	 * visitObj forwards to visitEntity; it is reached by the user, calendar, resource, service,
	 * configuration, entry, list generator and category callbacks and by the whole ObjDE chain.
	 */
	public void visitObj(Obj obj) throws AgileException;

	public void visitInfo(Info obj) throws AgileException;

	public void visitListGenerator(ListGenerator obj) throws AgileException;

	/**
	 * TaskImplementation objects go straight to visitEntity, apart from the task definitions that
	 * use them as a type argument.
	 */
	public void visitTaskImplementation(TaskImplementation obj) throws AgileException;

	public void visitCategory(ObjCategory objCategory) throws AgileException;

	public void visitServiceReport(ObjServiceReport objServiceReport) throws AgileException;
	
}
