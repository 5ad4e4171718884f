/*
 * Default visitor in which each typed callback forwards its argument to the callback for a more
 * general type, and visitEntity, the root, does nothing. Visiting any object therefore climbs a
 * fixed chain, for example visitTask to visitExecutionUnit, visitInstantiable, visitObjDE,
 * visitObj and visitEntity. A subclass overrides one level to handle that type and everything
 * routed through it. An override that does not call super stops the climb there, and one that
 * calls back down to a more specific method with the same object would recurse without end.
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

/**
 * Being abstract, the class must be subclassed even though no method is left unimplemented.
 */
public abstract class Visitor implements IVisitor {

	@Override
	public void visitUser(User user) throws AgileException {
		// Passing a User to visitObj compiles only because User is an Obj; users reach visitObj
		// directly, without passing through visitObjDE.
		visitObj(user);
	}

	@Override
	public void visitRole(Role role) throws AgileException {
		visitObj(role);
	}

	@Override
	public void visitPermission(Permission permission) throws AgileException {
		// Permissions and connections bypass visitObj, so an override of visitObj never sees them.
		visitEntity(permission);
	}

	@Override
	public void visitConnection(Connection connection) throws AgileException {
		visitEntity(connection);
	}
	@Override
	public void visitAgent(ObjAgent agent) throws AgileException {
		// Agents and clusters meet in visitAbstractAgent, which continues to visitObjDE and then
		// to visitObj.
		visitAbstractAgent(agent);
	}

	@Override
	public void visitCluster(ObjAgentCluster cluster) throws AgileException {
		visitAbstractAgent(cluster);
	}

	@Override
	public void visitCalendar(final ObjCalendar calendar) throws AgileException {
		visitObj(calendar);
	}

	@Override
	public void visitEventInstance(EventInstance obj) throws AgileException {
		// Instances go to visitInstance and then straight to visitEntity, outside the Obj chain.
		visitInstance(obj);
	}

	@Override
	public void visitExecutionUnitInstance(ExecutionUnitInstance obj) throws AgileException {
		visitInstance(obj);
	}

	@Override
	public void visitEventExecutionUnit(ObjEventExecutionUnit obj) throws AgileException {
		// All five concrete event kinds converge on visitEvent, which hands them to
		// visitInstantiable alongside execution units.
		visitEvent(obj);
	}

	@Override
	public void visitEventExternal(ObjEventExternal obj) throws AgileException {
		visitEvent(obj);
	}

	@Override
	public void visitEventTime(ObjEventTime obj) throws AgileException {
		visitEvent(obj);
	}

	@Override
	public void visitLogicEvent(ObjEventLogic obj) throws AgileException {
		visitEvent(obj);
	}

	@Override
	public void visitUDEvent(ObjUDEvent obj) throws AgileException {
		visitEvent(obj);
	}

	@Override
	public void visitEvent(ObjEvent obj) throws AgileException {
		visitInstantiable(obj);
	}

	/**
	 * Because the root is empty, an object that no override handles is accepted silently rather
	 * than rejected.
	 */
	@Override
	public void visitEntity(AgileEntity obj) throws AgileException {
	}

	@Override
	public void visitTask(ObjTaskDefinition<? extends TaskImplementation> obj) throws AgileException {
		// A task climbs five steps: execution unit, instantiable, ObjDE, Obj and entity.
		visitExecutionUnit(obj);
	}

	@Override
	public void visitObjDE(ObjDE obj) throws AgileException {
		visitObj(obj);
	}

	@Override
	public void visitInstantiable(ObjInstantiable obj) throws AgileException {
		// visitInstantiable is the common point for events and execution units before both pass to
		// visitObjDE.
		visitObjDE(obj);
	}

	@Override
	public void visitExecutionUnit(ObjExecutionUnit obj) throws AgileException {
		visitInstantiable(obj);
	}

	@Override
	public void visitGroup(ObjGroup obj) throws AgileException {
		// Groups reuse the execution unit route, so an override of visitExecutionUnit handles both
		// tasks and groups.
		visitExecutionUnit(obj);
	}

	@Override
	public void visitAbstractAgent(AbstractAgent obj) throws AgileException {
		visitObjDE(obj);
	}

	@Override
	public void visitInstance(Instance obj) throws AgileException {
		visitEntity(obj);
	}

	@Override
	public void visit(History obj) throws AgileException {
		visitEntity(obj);
	}

	@Override
	public void visitResource(ObjResource obj) throws AgileException {
		visitObj(obj);
	}

	@Override
	public void visitResourceSlot(ResourceSlot obj) throws AgileException {
		visitEntity(obj);
	}

	@Override
	public void visitServiceEvent(ObjServiceEvent objServiceEvent) throws AgileException {
		// Service event, dispatcher, execution and report callbacks all pass through visitService
		// before visitObj.
		visitService(objServiceEvent);
	}


	@Override
	public void visitService(ObjService objService) throws AgileException {
		visitObj(objService);
	}

	@Override
	public void visitServiceDispatcher(ObjServiceDispatcher objServiceDispatcher) throws AgileException {
		visitService(objServiceDispatcher);
	}

	@Override
	public void visitServiceExecution(ObjServiceExecution objServiceExecution) throws AgileException {
		visitService(objServiceExecution);
	}
	
	@Override
	public void visitConfiguration(AbstractConfiguration abstractConfiguration) throws AgileException {
		visitObj(abstractConfiguration);
	}
	
	@Override
	public void visitEntry(Entry entry) throws AgileException {
		visitObj(entry);
		
	}
	
	@Override
	public void visitStaticEntry(StaticEntry entry) throws AgileException {
		// Static and dynamic entries both reach visitEntry, so it is the single place to handle
		// plain, static and dynamic entries.
		visitEntry(entry);
		
	}

	@Override
	public void visitDynamicEntry(DynamicEntry entry) throws AgileException {
		visitEntry(entry);
	}
	
	@Override
	public void visitLogEntry(ObjLogEntry obj) throws AgileException {
		// Log entries, keys, info objects and task implementations go straight to the root, like
		// history and resource slots.
		visitEntity(obj);
		
	}

	@Override
	public void visitKey(Key obj) throws AgileException {
		visitEntity(obj);
	}

	@Override
	public void visitObj(Obj obj) throws AgileException {
		// The shared step before the root for users, roles, calendars, resources, services,
		// configurations, entries, list generators, categories and the whole ObjDE chain.
		visitEntity(obj);
	}

	@Override
	public void visitInfo(Info obj) throws AgileException {
		visitEntity(obj);
	}

	@Override
	public void visitListGenerator(ListGenerator obj) throws AgileException {
		visitObj(obj);
	}

	@Override
	public void visitTaskImplementation(TaskImplementation obj) throws AgileException {
		visitEntity(obj);
	}

	@Override
	public void visitCategory(ObjCategory obj) throws AgileException {
		visitObj(obj);
	}
	
	@Override
	public void visitServiceReport(ObjServiceReport objServiceReport) throws AgileException {
		visitService(objServiceReport);
	}
}
