/*
 * Manages execution units, meaning tasks and groups, arranged in a tree where groups hold units
 * and events, and units emit generated events for chosen instance statuses. Persisting, merging
 * and deleting a unit cascade through its generated events and context entries, with all storage
 * going through the injected base manager. Forcing an execution checks authorization, locates the
 * top group, checks agent status, and then stores one ForcedExecution record for every unit under
 * that top group. Queries are delegated to an IExecutionUnitDao built per connection by
 * DAOFactory. Timing helpers derive wait and execution times from an instance's history entries.
 */
package com.zendenia.core.executionUnit;

import com.zendenia.core.Visitor;
import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.aspects.auth.AuthorizationAspect;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.businesslogic.IBusinessLogic;
import com.zendenia.core.enumeration.EnmAgentStatus;
import com.zendenia.core.enumeration.EnmForceCode;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.event.IEventMgr;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.exceptions.TopGroupException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.executionUnit.dao.IExecutionUnitDao;
import com.zendenia.core.factory.IObjFactory;
import com.zendenia.core.factory.IObjFactoryTypes;
import com.zendenia.core.history.IHistoryMgr;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.ForcedExecution;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.validation.IValidationMgr;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.runtime.reflect.Factory;

/**
 * Apart from the injected collaborators, the only state is the static join point part, so
 * instances can be shared once all setters have been called.
 */
public class ExecutionUnitMgr implements IExecutionUnitMgr {
	
	/**
	 * Collaborators are injected through the setters near the end of the class and stay null until
	 * set.
	 */
	private IBaseMgr baseMgr;
	
	private IEventMgr eventMgr;

	private IHistoryMgr historyMgr;

	private IInstanceMgr instanceMgr;

	private IObjFactory objectFactory;

	private IConnectionMgr connectionMgr;

	private IValidationMgr validationMgr;

	private IBusinessLogic businessLogic;

	/**
	 * Key in the map from getTopGroupAndParents for a one-element list holding the unit itself.
	 */
	public static final String SELF = "Self";

	/**
	 * Key for a list that holds exactly one element, the top group found by walking up;
	 * forceExecutionUnitExecution reads its first element.
	 */
	public static final String TOP_GROUP = "Top Group";

	/**
	 * Key for the ancestors of the unit, nearest first; it is empty for a top-level unit.
	 */
	public static final String PARENTS = "Parents";

	/**
	 * Keys of the map returned by getChainedContainedDescendants.
	 */
	public static final String EXECUTION_UNITS = "Execution Units";

	public static final String EVENTS = "Events";

	/**
	 * Built once in the static initializer and reused on every call to forceExecutionUnitExecution
	 * to build the join point that the authorization aspect checks.
	 */
	private static StaticPart forceExecutionStaticPart;

	static {
		initJoinPointStaticParts();
	}
	
	@Override
	public boolean hasEvents(ObjGroup group) {
		Collection<ObjEvent> events = getEvents(group);
		return !events.isEmpty();
	}
	
	@Override
	public Collection<ObjEvent> getEvents(ObjGroup group) {
		return group.getEvents();
	}

	@Override
	public void persist(ObjExecutionUnit executionUnit) throws AgileException {
		Assert.isNotNull(executionUnit);
		// Each generated event gets the unit's current group and a recomputed name, then is
		// persisted without a check; merge instead chooses between persist and merge.
		for (ObjEventExecutionUnit event : getGeneratedEvents(executionUnit)) {
			event.setGroup(executionUnit.getGroup());
			event.setName(event.createName());
			getBaseMgr().persist(event);
		}
		// Context entries may already exist, so checkPersisted decides between persist and merge.
		for (StaticEntry entry : executionUnit.getContextEntries()) {
			if (!entry.checkPersisted()) {
				getBaseMgr().persist(entry);
			} else {
				getBaseMgr().merge(entry);
			}
		}
		// The unit is stored last, after the events and entries it refers to.
		getBaseMgr().persist(executionUnit);
	}

	@Override
	public <T extends ObjExecutionUnit> T merge(T executionUnit) throws AgileException {
		Assert.isNotNull(executionUnit);
		for (ObjEventExecutionUnit event : getGeneratedEvents(executionUnit)) {
			event.setGroup(executionUnit.getGroup());
			event.setName(event.createName());
			if (event.checkPersisted()) {
				getBaseMgr().merge(event);
			} else {
				getBaseMgr().persist(event);
			}
		}
		for (StaticEntry entry : executionUnit.getContextEntries()) {
			if (entry.checkPersisted()) {
				getBaseMgr().merge(entry);
			} else {
				getBaseMgr().persist(entry);
			}
		}
		// Returns the object given back by the base manager's merge, so callers should use the
		// return value, not the argument.
		return getBaseMgr().merge(executionUnit);
	}
	
	@Override
	public Set<ObjExecutionUnit> getChildren(ObjGroup parent) {
		Assert.isNotNull(parent);
		parent.getExecutionUnits().size();
		return parent.getExecutionUnits();
	}
	
	@Override
	public void addChild(ObjGroup parent, ObjExecutionUnit child) {
		Assert.isNotNull(parent);
		Assert.isNotNull(child);
		parent.addExecutionUnit(child);
	}

	@Override
	public void removeChild(ObjGroup parent, ObjExecutionUnit child) {
		Assert.isNotNull(parent);
		Assert.isNotNull(child);
		parent.removeExecutionUnit(child);
	}

	@Override
	public ObjGroup getParent(ObjExecutionUnit child) {
		Assert.isNotNull(child);
		return child.getGroup();
	}

	@Override
	public ObjEvent getTriggerBy(ObjExecutionUnit executionUnit) {
		Assert.isNotNull(executionUnit);
		return executionUnit.getTriggeredBy();
	}

	@Override
	public ObjEventExecutionUnit addGeneratedEvent(ObjExecutionUnit executionUnit, EnmInstanceStatus... statuses) {
		Assert.isNotNull(executionUnit);
		List<EnmInstanceStatus> statusesList = Arrays.asList(statuses);
		// Rejects a request whose statuses are all covered by one existing event; for example, an
		// event for [FAILURE, RUNNING] blocks a new request for [FAILURE].
		for (Object element : getGeneratedEvents(executionUnit)) {
			ObjEventExecutionUnit event = (ObjEventExecutionUnit) element;
			Assert.isTrue(!event.getExecutionUnitStatuses().containsAll(statusesList), "Object is corrupted");
		}
		IConnection connection = getConnectionMgr().getConnection(executionUnit);
		// The new event is created through the factory on the unit's own connection; it is only
		// attached here, and is stored later when persist or merge is called for the unit.
		ObjEventExecutionUnit eventExecutionUnit = (ObjEventExecutionUnit) getObjectFactory().createNewObject(IObjFactoryTypes.GENERATED_EVENT, connection);
		executionUnit.addGeneratedEvent(eventExecutionUnit);
		eventExecutionUnit.setExecutionUnitStatuses(statusesList);
		eventExecutionUnit.setName(eventExecutionUnit.createName());
		eventExecutionUnit.setGroup(executionUnit.getGroup());
		return eventExecutionUnit;
	}

	@Override
	public void addGeneratedEvent(ObjExecutionUnit unit, ObjEventExecutionUnit event) {
		Assert.isNotNull(unit);
		Assert.isNotNull(event);
		// Rejects an event equal to one already attached; no storage is touched.
		for (ObjEventExecutionUnit gen : unit.getGeneratedEvents()) {
			Assert.isTrue(!gen.equals(event), "Object is corrupted");
		}
		unit.addGeneratedEvent(event);
	}

	@Override
	public Set<ObjEventExecutionUnit> getGeneratedEvents(ObjExecutionUnit executionUnit) {
		Assert.isNotNull(executionUnit);
		return executionUnit.getGeneratedEvents();
	}

	@Override
	public List<ObjEventExecutionUnit> getChildrenGeneratedEvents(ObjGroup group) throws AgileNoResultException, AgileDaoException {
		// Flattens the generated events of every member of the group, including the unit that
		// asks, into one list.
		Assert.isNotNull(group);
		List<ObjEventExecutionUnit> events = new ArrayList<ObjEventExecutionUnit>();
		for (ObjExecutionUnit element : group.getExecutionUnits()) {
			// Each member is reloaded through the base manager before its generated events are
			// read, and the reloaded object is what gets read.
			ObjExecutionUnit initializedElement = getBaseMgr().initialize(element);
			events.addAll(initializedElement.getGeneratedEvents());
		}
		return events;
	}

	@Override
	public void removeGeneratedEvent(ObjExecutionUnit executionUnit, EnmInstanceStatus executionUnitStatus) {
		Assert.isNotNull(executionUnit);
		Assert.isNotNull(executionUnitStatus);
		for (ObjEventExecutionUnit event : executionUnit.getGeneratedEvents()) {
			if (event.getExecutionUnitStatuses().size() == 1
					&& event.getExecutionUnitStatuses().contains(executionUnitStatus)) {
				executionUnit.removeGeneratedEvent(event);
			}
		}
	}

	@Override
	public void removeGeneratedEvent(ObjExecutionUnit executionUnit, 
					ObjEventExecutionUnit eventExecutionUnit) {
		// Detaches the event from the unit only; removing it from storage is left to persist,
		// merge or deleteEvent.
		fetchLogProvider().logBeginMethod(executionUnit, eventExecutionUnit);
		Assert.isNotNull(executionUnit);
		Assert.isNotNull(eventExecutionUnit);
		executionUnit.removeGeneratedEvent(eventExecutionUnit);
	}

	@Override	
	public AbstractAgent getAgent(ObjTaskDefinition<? extends TaskImplementation> taskDefinition) {
		Assert.isNotNull(taskDefinition);
		return taskDefinition.getAbstractAgent();
	}

	@Override
	public boolean hasParent(ObjExecutionUnit executionUnit) {
		// A unit has a parent when its group reference is set; units without one are top-level, as
		// isTopGroup relies on.
		if (getParent(executionUnit) != null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean hasChildren(ObjGroup group) {
		Set<ObjExecutionUnit> children = getChildren(group);
		return !children.isEmpty();
	}
	
	@Override
	public void setLastInstance(ObjExecutionUnit objExecutionUnit, ExecutionUnitInstance entry) throws AgileException {
		getInstanceMgr().setLastInstance(objExecutionUnit, entry);
	}
	
	@Override
	public ObjExecutionUnit getExecutionUnitGeneratingEvent(ObjEventExecutionUnit generatedEvent){
		Assert.isNotNull(generatedEvent);
		return generatedEvent.getExecutionUnit();
	}

	@Override
	public void deleteGroup(final ObjGroup group, boolean cascade) throws AgileException {
		fetchLogProvider().logBeginMethod(group, cascade);
		Assert.isNotNull(group);
		// Collects the group's direct execution units and its events into one set, so that one
		// visitor can handle each kind.
		Set<ObjInstantiable> allChildren = new HashSet<ObjInstantiable>();
		allChildren.addAll(getChildren(group));
		allChildren.addAll(getEventMgr().getChildren(group));
		if (cascade) {
			for (ObjInstantiable instantiable : allChildren) {
				instantiable.accept(new Visitor() {
					@Override
					public void visitEvent(ObjEvent event) throws AgileException {
						super.visitEvent(event);
						// Events are deleted through the event manager and then dissociated from
						// their relations.
						getEventMgr().deleteEvent(event);
						event.dissociate();
					}
					@Override
					public void visitGroup(ObjGroup g) throws AgileException {
						super.visitGroup(group);
						// Subgroups recurse with cascade on, so their whole subtree is deleted
						// before they are.
						deleteGroup(g, true);
						g.dissociate();
					}

					@Override
					public void visitTask(ObjTaskDefinition<? extends TaskImplementation> task) throws AgileException {
						super.visitTask(task);
						// Tasks go through deleteExecutionUnit, which also removes their generated
						// events, context entries and instance links.
						deleteExecutionUnit(task);
						task.dissociate();
					}
				});
			}
		} else {
			allChildren = new HashSet<ObjInstantiable>(allChildren);
			for (ObjInstantiable instantiable : allChildren) {
				instantiable.accept(new Visitor() {
					@Override
					public void visitEvent(ObjEvent event) throws AgileException {
						super.visitEvent(event);
						// Without cascade an event moves to the parent group; under a top group it
						// is removed and attached nowhere.
						group.removeEvent(event);
						if (group.getGroup() != null) {
							group.getGroup().addEvent(event);
						}
					}

					@Override
					public void visitGroup(ObjGroup g) throws AgileException {
						super.visitGroup(group);
						group.removeExecutionUnit(g);
						if (group.getGroup() != null) {
							group.getGroup().addExecutionUnit(g);
						}
					}

					@Override
					public void visitTask(ObjTaskDefinition<? extends TaskImplementation> t)
							throws AgileException {
						super.visitTask(t);
						// A top group has nowhere to move tasks to, so any task among its children
						// makes the non-cascading delete fail with a validation exception.
						if (group.getGroup() == null) {
							throw new AgileValidationException("Cannot delete without cascade because the group contains tasks.");
						}
						group.removeExecutionUnit(t);
						if (group.getGroup() != null) {
							group.getGroup().addExecutionUnit(t);
						}
					}
				});
			}
		}
		// Permissions are deleted before the group row, which is deleted last through
		// deleteExecutionUnit.
		for (Permission permission : group.getPermissions()) {
			getBaseMgr().delete(permission);
		}
		deleteExecutionUnit(group);
	}

	@Override
	public void deleteExecutionUnit(ObjExecutionUnit unit) throws AgileException {
		fetchLogProvider().logBeginMethod(unit);
		for (ObjEventExecutionUnit event : unit.getGeneratedEvents()) {
			getEventMgr().deleteEvent(event);
		}
		// Loops over a copy because removeContextEntry changes the unit's own set during the loop.
		Set<StaticEntry> contextEntries = new HashSet<StaticEntry>(unit.getContextEntries());
		for (StaticEntry entry : contextEntries) {
			unit.removeContextEntry(entry);
			getBaseMgr().delete(entry);
		}
		getInstanceMgr().unlinkInstances(unit);
		getBaseMgr().delete(unit);
	}

	@Override
	public Collection<ObjEventExecutionUnit> getValidEventsExecutionUnit(ObjExecutionUnit executionUnit) throws AgileException {
		Assert.isNotNull(executionUnit);
		Collection<ObjEventExecutionUnit> retainEventsExecutionUnit = new HashSet<ObjEventExecutionUnit>();
		ObjGroup parent = getParent(executionUnit);
		if (parent != null) {
			retainEventsExecutionUnit.addAll(getChildrenGeneratedEvents(parent));
		}
		Set<?> self = getGeneratedEvents(executionUnit);
		retainEventsExecutionUnit.removeAll(self);
		return retainEventsExecutionUnit;
	}
	
	@Override
	public <T extends ObjExecutionUnit> T findByUuid(T executionUnit) throws AgileNoResultException, AgileDaoException {
		return getBaseMgr().findByUuid(executionUnit);
	}

	@Override
	public <T extends ObjExecutionUnit> T findByUuid(T executionUnit, boolean lock) throws AgileNoResultException, AgileException {
		return getBaseMgr().findByUuid(executionUnit, lock);
	}

	@Override
	public ObjExecutionUnit initialize(ObjExecutionUnit executionUnit) throws AgileNoResultException, AgileDaoException {
		return getBaseMgr().initialize(executionUnit);
	}
	
	/**
	 * Returns true only for READY, WAITING, DISPATCHED or RUNNING; every other status, and a unit
	 * that has no instance, gives false.
	 */
	public boolean ignoreBusyOrFinalTasks(ObjExecutionUnit unit) throws AgileException {
		EnmInstanceStatus status;
		try {	
			status = getInstanceMgr().getStatus(unit);
		} catch (AgileNoResultException e) {
			return false;
		}
		if (!EnmInstanceStatus.READY.equals(status) 
						&& !EnmInstanceStatus.WAITING.equals(status)
						&& !EnmInstanceStatus.DISPATCHED.equals(status)
						&& !EnmInstanceStatus.RUNNING.equals(status)) {
			return false;
		}
		return true;
	}
	
	/**
	 * True only when the unit's current instance status is RECOVERED; a unit with no instance
	 * gives false.
	 */
	public boolean isRecovered(ObjExecutionUnit unit) throws AgileException {
		EnmInstanceStatus status;
		try {	
			status = getInstanceMgr().getStatus(unit);
		} catch (AgileNoResultException e) {
			return false;
		}
		return EnmInstanceStatus.RECOVERED.equals(status);
	}
	
	@Override
	public boolean isParentRunning(ObjExecutionUnit unit, ObjExecutionUnit parent) throws AgileException {
		return getInstanceMgr().isRunning(parent);
	}

	@Override
	public boolean isExecutionUnitInForcedExecution(ObjExecutionUnit executionUnit, EnmForceCode... forceCode) throws AgileException{
		Assert.isNotNull(executionUnit, "Cannot have a null Obj as parameter");
		Assert.isNotNull(forceCode, "Cannot have a null Obj as parameter");
		try{
			IConnection connection = getConnectionMgr().getConnection(executionUnit);
			IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
			dao.findForcedExecution(executionUnit.getUuid(), forceCode);
			return true;
		}catch(AgileNoResultException e){
			return false;
		}
	}

	@Override
	public boolean isExecutionUnitInForcedExecution(ObjExecutionUnit executionUnit) throws AgileException{
		Assert.isNotNull(executionUnit, "Cannot have a null Obj as parameter");
		try{
			IConnection connection = getConnectionMgr().getConnection(executionUnit);
			IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
			dao.findForcedExecution(executionUnit.getUuid());	
			return true;
		}catch(AgileNoResultException e){
			return false;
		}
	}

	@Override
	public EnmForceCode getForceCode(ObjExecutionUnit executionUnit) throws AgileException{
		Assert.isNotNull(executionUnit, "Cannot have a null Obj as parameter");

		IConnection connection = getConnectionMgr().getConnection(executionUnit);
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		ForcedExecution forcedExec = dao.findForcedExecution(executionUnit.getUuid());	
		
		return forcedExec.getForceCode();
	}

	@Override
	public void deleteAssociatedForcedExecutionIfExists(ObjGroup topGroup) throws AgileException {
		Assert.isNotNull(topGroup, "Cannot have a null Obj as parameter");
		try{
			IConnection connection = getConnectionMgr().getConnection(topGroup);
			IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
			List<ForcedExecution> forcedList = dao.findForcedExecutionWithTopGroup(topGroup.getUuid());
			for(ForcedExecution fe : forcedList){
				getBaseMgr().delete(fe);
			}
		}catch(AgileNoResultException e){
		}
	}

	@Override
	public List<Instance> getInstancesToCancel(Collection<Instance> instances) throws AgileException {
		Assert.isNotNull(instances, "Cannot have a null Obj as parameter");
		List<Instance> returnList = new LinkedList<Instance> ();
		for (Instance instance: instances) {	
			ObjExecutionUnit refreshedTask = initialize(new EntityVisitor(instance.getObjectDefinition()).getExecutionUnit());
			if (getInstanceMgr().getStatus(refreshedTask).equals(EnmInstanceStatus.ABORTED)) {
				returnList.add(instance);
			}
			EnmInstanceStatus refreshedTaskStatus = getInstanceMgr().getStatus(refreshedTask);
			if (refreshedTaskStatus.equals(EnmInstanceStatus.RUNNING)) {
				Date startDateTime = getInstanceMgr().getLastInstance(refreshedTask).getStartDateTime();
				long elapsed = System.currentTimeMillis() - startDateTime.getTime();
				// Units without a maxDuration are never cancelled for running time.
				if (refreshedTask.getMaxDuration() != null && elapsed >= refreshedTask.getMaxDuration()) {
					returnList.add(instance);
				}				
			}			
		}
		return returnList;
	}
	
	@Override
	public Collection<ObjGroup> getAllGroups(IConnection connection) throws AgileException {
		Assert.isNotNull(connection);
		return getBaseMgr().findByClass(connection, ObjGroup.class);
	}

	@Override
	public Collection<ObjGroup> getAllTopGroups(IConnection connection) throws AgileException {
		Assert.isNotNull(connection);
		// Each query here gets a DAO for the connection from DAOFactory; the selection rules live
		// in the DAO.
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		return dao.getAllTopGroups();

	}

	@Override
	public Collection<ObjGroup> getSubGroupsToDispatch(IConnection connection) throws AgileException {
		Assert.isNotNull(connection);
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		return dao.getSubGroupsToDispatch();
	}
	
	@Override
	public Collection<Object[]> getExecutionUnitsWithGroup(IConnection connection) throws AgileException {
		Assert.isNotNull(connection);
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		return dao.getExecutionUnitsWithGroup();
	}

	@Override
	public Collection<ObjTaskDefinition> getTasksToDispatch(IConnection connection) throws AgileException {
		Assert.isNotNull(connection);
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		return dao.getTasksToDispatch();
	}

	/**
	 * Rejects a unit whose trigger is one of its own generated events. Only generated-event
	 * triggers are inspected, and a unit without a trigger passes.
	 */
	public void validateExecutionUnitTriggering(final ObjExecutionUnit executionUnit) throws AgileException{
		Assert.isNotNull(executionUnit, "Cannot have a null Obj as parameter");	
		ObjEvent event = executionUnit.getTriggeredBy();
		if(event == null){
			return;
		}
		event.accept(new Visitor(){
			@Override
			public void visitEventExecutionUnit(ObjEventExecutionUnit event)throws AgileException{
				if(event.getExecutionUnit().equals(executionUnit)){
					throw new AgileValidationException("The Execution Unit cannot be triggered by one of its own generated events.");
				}	
			}
		});	
	}
	
	/**
	 * Applies only to top groups: a top group whose trigger has type EVENT_EXECUTION raises
	 * TopGroupException, while nested groups and untriggered ones pass.
	 */
	public void validateTopGroupTriggering(final ObjGroup group) throws AgileException{
		Assert.isNotNull(group, "Cannot have a null Obj as parameter");	
		if(group.getGroup()!=null){
			return;
		}
		ObjEvent trigger = group.getTriggeredBy();
		if(trigger==null){
			return;
		}
		if(trigger.getObjType().equals(Enms.EVENT_EXECUTION)){
			throw new TopGroupException("A Top Group cannot be triggered by a Generated Event");
		}	
	}

	@Override
	public void forceExecutionUnitExecution(ObjExecutionUnit unit, String forceMethod) throws AgileException {	
		// authorization check for forcing an execution
		JoinPoint joinPoint = Factory.makeJP(forceExecutionStaticPart, this, this, unit, forceMethod);
		AuthorizationAspect.aspectOf().authorizeExecuteExecutionUnitForce(joinPoint);
		Assert.isNotNull(unit, "Cannot have a null Obj as parameter");
		IConnection connection = getConnectionMgr().getConnection(unit);
		// For a unit that is itself top-level, the TOP_GROUP list holds the unit, so the unit is
		// its own top group.
		Map electedAndTopGroup = getTopGroupAndParents(unit);
		ObjGroup topGroup = (ObjGroup) ((List) electedAndTopGroup.get(TOP_GROUP)).iterator().next();
		List<ObjExecutionUnit> elected = (List<ObjExecutionUnit>) electedAndTopGroup.get(PARENTS);
		List<ObjExecutionUnit> self = (List<ObjExecutionUnit>) electedAndTopGroup.get(SELF);
		// All members of the top group's subtree plus the top group, which is the set that
		// receives records below.
		Set<ObjExecutionUnit> allUnits = getAllChildren(topGroup);
		allUnits.add(topGroup);	

		Assert.isTrue(allUnits.containsAll(elected), "Execution Units forced to execute should be between the current Top Group children");
		// electedDescendants also follows trigger chains through generated events, while
		// childrenDescendants covers only the members of a group and is empty for a task.
		Set<ObjExecutionUnit> electedDescendants = getDescendants(unit);
		Set<ObjExecutionUnit> childrenDescendants = getChildrenDescendants(unit);
		// A top group that has never run, or whose last instance has no status, passes this check;
		// otherwise its status must be final.
		if(topGroup.getLastInstanceRef()!=null && topGroup.getLastInstanceRef().retrieveStatus()!=null){
			if(!topGroup.getLastInstanceRef().retrieveStatus().isFinalStatus()){
				throw new AgileException("A Top Group should have a final status in order to force the execution of one of its children");
			}			
		}
		// Each agent is checked before any record is written; units without an agent are skipped,
		// and one STOPPED agent aborts the whole call.
		for(ObjExecutionUnit eu : allUnits){
			AbstractAgent abstractAgent = eu.getAbstractAgent();
			if(abstractAgent != null){
				EnmAgentStatus status = getStatus(abstractAgent);
				if(EnmAgentStatus.STOPPED.equals(status)){
					throw new AgileException("At least one agent required for force execution is not started");
				}
			}
		}
		// Later ifs override earlier ones, so precedence is ELECTED over ELECTED_PARENT over
		// ELECTED_DESCENDANT over NOT_ELECTED. For a task T in group G under top group P, G and P
		// get ELECTED_PARENT, T gets ELECTED, and other units get NOT_ELECTED.
		if("forceSingleTask".equals(forceMethod)){
			for(ObjExecutionUnit eu : allUnits){		
				checkIsNotAlreadyForced(eu);
				EnmForceCode forceCode = EnmForceCode.NOT_ELECTED;
				if(childrenDescendants.contains(eu)){
					forceCode = EnmForceCode.ELECTED_DESCENDANT;
				}
				if(elected.contains(eu)){
					forceCode = EnmForceCode.ELECTED_PARENT;
				}
				if(self.contains(eu)){
					forceCode = EnmForceCode.ELECTED;		
				}
				ForcedExecution forcedExecution = new ForcedExecution(eu.getUuid(), connection, forceCode, topGroup.getUuid());
				getBaseMgr().persist(forcedExecution);
			}
		}else if("forceCascadeTask".equals(forceMethod)){
			// Cascade mode differs only in also marking, as ELECTED_DESCENDANT, units reached
			// through the unit's generated events, if they lie under the same top group.
			for(ObjExecutionUnit eu : allUnits){		
				checkIsNotAlreadyForced(eu);
				EnmForceCode forceCode = EnmForceCode.NOT_ELECTED;
				if(electedDescendants.contains(eu)){
					forceCode = EnmForceCode.ELECTED_DESCENDANT;
				}
				if(childrenDescendants.contains(eu)){
					forceCode = EnmForceCode.ELECTED_DESCENDANT;
				}
				if(elected.contains(eu)){
					forceCode = EnmForceCode.ELECTED_PARENT;
				}
				if(self.contains(eu)){
					forceCode = EnmForceCode.ELECTED;		
				}
				ForcedExecution forcedExecution = new ForcedExecution(eu.getUuid(), connection, forceCode, topGroup.getUuid());
				getBaseMgr().persist(forcedExecution);
			}
		}
	}

	/**
	 * Uses the lookup without codes, so a record with any code counts as already forced.
	 */
	public void checkIsNotAlreadyForced(ObjExecutionUnit executionUnit) throws AgileException {
		if(isExecutionUnitInForcedExecution(executionUnit)){
			throw new AgileException("This Object is already in Forced Execution");
		}
	}
	
	/**
	 * For an AGENT, returns that agent's status. For a CLUSTER, returns STARTED if any member
	 * agent is started, otherwise STOPPED. For any other type it stays STOPPED.
	 */
	private EnmAgentStatus getStatus(AbstractAgent abstractAgent) throws AgileException {
		try {
			IConnection connection = getConnectionMgr().getConnection(abstractAgent);
			EnmAgentStatus status = EnmAgentStatus.STOPPED;
			if (Enms.AGENT.equals(abstractAgent.getObjType())) {
				List<ObjAgent> agents = getBaseMgr().findByName(abstractAgent.getName(), ObjAgent.class, connection);
				// At most one agent or cluster may carry a given name on the connection, and the
				// assertion enforces this before the first entry is read.
				Assert.isTrue(agents.size() <= 1, "An Agent or Cluster name is unique in a repository");
				ObjAgent agent = agents.get(0);
				status = agent.getStatus();
				
			} else if (Enms.CLUSTER.equals(abstractAgent.getObjType())) {
				List<ObjAgentCluster> clusters = getBaseMgr().findByName(abstractAgent.getName(), ObjAgentCluster.class, connection);
				Assert.isTrue(clusters.size() <= 1, "An Agent or Cluster name is unique in a repository");
				ObjAgentCluster cluster = clusters.get(0);
				for (ObjAgent agent: cluster.getChildren()) {					
					if (EnmAgentStatus.STARTED.equals(agent.getStatus())) {
						status = EnmAgentStatus.STARTED;
						break;										
					}
				}
			}
			fetchLogProvider().logReturnValue(status);
			return status;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * For a group, returns its members and each member's full descendants; for any other unit,
	 * only visitGroup is overridden, so the set stays empty.
	 */
	private Set<ObjExecutionUnit> getChildrenDescendants(ObjExecutionUnit executionUnit) throws AgileException, AgileDaoException {
		final Set<ObjExecutionUnit> returnValue = new HashSet<ObjExecutionUnit>();
		executionUnit.accept(new Visitor() {
			@Override
			public void visitGroup(ObjGroup group) throws AgileException {
				for (ObjExecutionUnit child : getChildren(group)) {
					returnValue.add(child);
					returnValue.addAll(getDescendants(child));
				}
			}
		});
		return returnValue;
	}

	@Override
	public int getCountForDispatchedOrRunningTasks(ObjAgent agent)throws AgileException{
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		IConnection connection = getConnectionMgr().getConnection(agent);
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		return dao.countTasksWithAgentAndStatus(agent, EnmInstanceStatus.DISPATCHED, EnmInstanceStatus.RUNNING);			
	}

	@Override
	public boolean isTopGroup(ObjExecutionUnit executionUnit){
		return !hasParent(executionUnit);
	}
	
	@Override
	public boolean isGroupWithChildren(ObjExecutionUnit objExecutionUnit) {
		if (objExecutionUnit instanceof ObjGroup && hasChildren((ObjGroup) objExecutionUnit)) {
			return true;
		}
		return false;
	}

	@Override
	public Map<String, List<ObjExecutionUnit>> getTopGroupAndParents(ObjExecutionUnit unit) throws AgileNoResultException, AgileDaoException{
		Assert.isNotNull(unit, "Cannot have a null Obj as parameter");
		List<ObjExecutionUnit> topGroup = new ArrayList<ObjExecutionUnit>();
		List<ObjExecutionUnit> parents = new ArrayList<ObjExecutionUnit>();
		List<ObjExecutionUnit> self = new ArrayList<ObjExecutionUnit>();
		self.add(unit);
		if(unit.getGroup()==null){
			topGroup.add(unit);

		}
		ObjGroup parent = null;
		if(unit.getGroup()!=null){
			IConnection connection = getConnectionMgr().getConnection(unit);
			// Only the direct parent is reloaded by uuid on the unit's connection; higher
			// ancestors are read through getGroup on the loaded objects.
			parent = getBaseMgr().findByUuid(unit.getGroup(),connection);
		}
		while(parent!=null){
			parents.add(parent);				
			ObjGroup grandpa = parent.getGroup();
			if(grandpa==null){
				topGroup.add(parent);
			}
			parent = grandpa;
		}

		Map<String, List<ObjExecutionUnit>> returnValue = new HashMap<String, List<ObjExecutionUnit>>();
		returnValue.put(SELF, self);
		returnValue.put(TOP_GROUP, topGroup);
		returnValue.put(PARENTS, parents);
		return returnValue;
	}

	@Override
	public Set<ObjExecutionUnit> getAllChildren(ObjGroup group) throws AgileNoResultException, AgileDaoException, AgileException {
		Assert.isNotNull(group, "Cannot have a null Obj as parameter");
		final Set<ObjExecutionUnit> children = new HashSet<ObjExecutionUnit>();
		try{
			ObjGroup refreshedGroup = (ObjGroup) initialize(group);
			Set<ObjExecutionUnit> groupChildren = getChildren(refreshedGroup);
			children.addAll(groupChildren);		
			for(ObjExecutionUnit child : groupChildren){
				child.accept(new Visitor(){
					@Override
					public void visitGroup(ObjGroup group){
						// Errors while loading a nested subgroup are printed or ignored, and that
						// subtree is left out of the result instead of failing the call.
						try {
							children.addAll(getAllChildren(group));
						} catch (AgileNoResultException e) {//Do nothing
						} catch (AgileDaoException e) {
							e.printStackTrace();
						} catch (AgileException e) {
							e.printStackTrace();
						}
					}
				});		
			}	
			return children;
		}catch(AgileNoResultException e){
		}
		return children;
	}

	/**
	 * Descendants include group members, units triggered by any event that a unit generates, and
	 * units reached through event participations, followed transitively. The object itself is
	 * included only when a trigger cycle leads back to it. A visited set stops the walk at
	 * objects already reached, so trigger cycles end.
	 */
	@Override
	public Set<ObjExecutionUnit> getDescendants(Obj obj) throws AgileNoResultException, AgileDaoException{
		return getDescendants(obj, new HashSet<Obj>());
	}

	/**
	 * The visited set is shared by the whole walk and checked after reloading, so each object is
	 * expanded at most once.
	 */
	private Set<ObjExecutionUnit> getDescendants(Obj obj, Set<Obj> visited) throws AgileNoResultException, AgileDaoException{
		Assert.isNotNull(obj, "Cannot have a null Obj as parameter");
		final Set<ObjExecutionUnit> descendants = new HashSet<ObjExecutionUnit> ();
		Obj refreshedObj = getBaseMgr().initialize(obj);
		if(!visited.add(refreshedObj)){
			return descendants;
		}
		// A group is also an execution unit, so it passes both this test and the next one,
		// contributing its generated events as well as its members.
		if(refreshedObj instanceof ObjExecutionUnit){
			Set<ObjEventExecutionUnit> generated = getGeneratedEvents((ObjExecutionUnit)refreshedObj);
			for(ObjEventExecutionUnit generatedEvent : generated){
				descendants.addAll(getDescendants(generatedEvent, visited));
			}
		}
		if(refreshedObj instanceof ObjGroup){
			Set<ObjExecutionUnit> children = getChildren((ObjGroup)refreshedObj);
			descendants.addAll(children);
			for(ObjExecutionUnit child : children){
				descendants.addAll(getDescendants(child, visited));
			}
		}
		// Events are not added to the result, only the units they trigger; participations are
		// followed as further events.
		if(refreshedObj instanceof ObjEvent){
			Set<ObjExecutionUnit> triggered = getEventMgr().getTriggers((ObjEvent)refreshedObj); 
			descendants.addAll(triggered);
			for(ObjExecutionUnit triggeredExecutionUnit : triggered){
				descendants.addAll(getDescendants(triggeredExecutionUnit, visited));
			}	
			Set<ObjEventLogic>participations = getEventMgr().getParticipations((ObjEvent)refreshedObj);
			for(ObjEventLogic participation : participations){
				descendants.addAll(getDescendants(participation, visited));	
			}
		}
		return descendants;
	}

	//Get the direct children that are in error status and do it recursively
	@Override
	public Map<String, Set> getChainedContainedDescendants(ObjInstantiable instantiable) throws AgileException {
		Assert.isNotNull(instantiable, "Cannot have a null Obj as parameter");
		final Set<ObjEvent> eventDescendants = new HashSet<ObjEvent>();
		final Set<ObjExecutionUnit> executionUnitDescendants = new HashSet<ObjExecutionUnit>();
		Obj refreshedObj = getBaseMgr().initialize(instantiable);
		refreshedObj.accept(new Visitor() {
			@Override
			public void visitExecutionUnit(ObjExecutionUnit executionUnit) throws AgileException {	
				super.visitExecutionUnit(executionUnit);
				Set<ObjEventExecutionUnit> generated = getGeneratedEvents(executionUnit);
				eventDescendants.addAll(generated);
				for(ObjEventExecutionUnit generatedEvent : generated){
					putChainedContainedDescendants(eventDescendants, executionUnitDescendants, generatedEvent);
				}
			}

			@Override
			public void visitEvent(ObjEvent event) throws AgileException {
				super.visitEvent(event);
				Set<ObjExecutionUnit> triggered = getEventMgr().getTriggers(event); 
				executionUnitDescendants.addAll(triggered);
				for(ObjExecutionUnit triggeredExecutionUnit : triggered){
					putChainedContainedDescendants(eventDescendants, executionUnitDescendants, triggeredExecutionUnit);	
				}
				Set<ObjEventLogic>participations = getEventMgr().getParticipations(event);
				eventDescendants.addAll(participations);
				for(ObjEventLogic participation : participations){
					putChainedContainedDescendants(eventDescendants, executionUnitDescendants, participation);	
				}	
			}

			@Override
			public void visitGroup(ObjGroup group) throws AgileException {
				super.visitGroup(group);
				Set<ObjExecutionUnit> executionUnitChildren = getChildren(group);
				for(ObjExecutionUnit child : executionUnitChildren){
					// Only members whose last history status is FAILURE are included for a group.
					if(EnmInstanceStatus.FAILURE.equals(child.getLastInstanceRef().getLastHistoryEntry().getStatus())){
						executionUnitDescendants.add(child);	
						putChainedContainedDescendants(eventDescendants, executionUnitDescendants, child);			
					}
				}
				Set<ObjEvent> eventChildren = group.getEvents();
				for(ObjEvent child : eventChildren){
					// Group events count only when their last status is FALSE and they are neither
					// logic events nor generated events.
					if(EnmInstanceStatus.FALSE.equals(child.getLastInstanceRef().getLastHistoryEntry().getStatus()) 
									&& ! Enms.EVENT_LOGIC.equals(child.getObjType()) && ! Enms.EVENT_EXECUTION.equals(child.getObjType())){
						eventDescendants.add(child);
						putChainedContainedDescendants(eventDescendants, executionUnitDescendants, child);
					}
				}
			}
		});
		Map<String, Set> descendants = new HashMap<String, Set> ();
		descendants.put(EXECUTION_UNITS, executionUnitDescendants);
		descendants.put(EVENTS, eventDescendants);
		return descendants;
	}

	/**
	 * Merges one recursive result into the shared sets; if the recursion fails, the error is
	 * printed and that branch is left out.
	 */
	private void putChainedContainedDescendants(Set<ObjEvent> eventDescendants,	Set<ObjExecutionUnit> executionUnitDescendants, ObjInstantiable instantiable) throws AgileException{
		try {	
			Map<String, Set> chainedContainedDescendants = getChainedContainedDescendants(instantiable);
			executionUnitDescendants.addAll(chainedContainedDescendants.get(EXECUTION_UNITS));
			eventDescendants.addAll(chainedContainedDescendants.get(EVENTS));
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public List<ObjTaskDefinition<? extends TaskImplementation>> sortForExecution(Collection<ObjTaskDefinition> tasks) {
		fetchLogProvider().logBeginMethod(tasks);
		// A priority outside 0 to 99 indexes past this array and throws; tasks whose agent has any
		// type other than AGENT or CLUSTER fall into no bucket and are dropped.
		List[][] priorities = new ArrayList[100][3];
		for(ObjTaskDefinition<? extends TaskImplementation> task : tasks) {
			List[] buckets = priorities[task.getPriority()];
			if (task.getAbstractAgent() == null) {			
				if (buckets[2] == null) {
					buckets[2] = new ArrayList();
				}			
				buckets[2].add(task);					
			}else if (task.getAbstractAgent().getObjType().equals(Enms.CLUSTER)) {		
				if (buckets[1] == null) {
					buckets[1] = new ArrayList();
				}				
				buckets[1].add(task);					
			} else if (task.getAbstractAgent().getObjType().equals(Enms.AGENT)) {		
				if (buckets[0] == null) {
					buckets[0] = new ArrayList();
				}				
				buckets[0].add(task);					 					 
			}
		}
		Comparator<ObjTaskDefinition> comparator = new Comparator<ObjTaskDefinition>() {
			@Override
			public int compare(ObjTaskDefinition td0, ObjTaskDefinition td1) {
				Assert.isNotNull(td0);
				Assert.isNotNull(td1);
				return td0.getName().compareToIgnoreCase(td1.getName());
			}
		};
		List<ObjTaskDefinition<? extends TaskImplementation>> sorted = new ArrayList<ObjTaskDefinition<? extends TaskImplementation>>();
		for (int i = priorities.length - 1; i >= 0; i--) {
			List[] buckets = priorities[i];
			if (buckets[0] != null) {
				Collections.sort(buckets[0], comparator);
				sorted.addAll(buckets[0]);
			}
			if (buckets[1] != null) {
				Collections.sort(buckets[1], comparator);
				sorted.addAll(buckets[1]);		
			}
			if (buckets[2] != null) {
				Collections.sort(buckets[2], comparator);
				sorted.addAll(buckets[2]);		
			}
		}
		fetchLogProvider().logEndMethod();
		return sorted;
	}

	@Override
	public List<ObjTaskDefinition<? extends TaskImplementation>> getWaitingTasks(IConnection connection) throws AgileException {
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		return dao.getTasksWithStatus(null, EnmInstanceStatus.WAITING);
	}

	@Override
	public int countChildren(ObjGroup group) throws AgileException{
		Assert.isNotNull(group, "Cannot have a null Obj as parameter");
		IConnection connection = getConnectionMgr().getConnection(group);
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		return dao.countChildren(group);	
	}
	
	@Override
	public List<ObjEvent> getExecutionUnitsWithParent(IConnection connection, ObjGroup parent) throws AgileException {
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		return dao.getExecutionUnitsWithParent(parent);
	}
	
	@Override
	@SuppressWarnings(value="unchecked")
	public List<ObjExecutionUnit> getChildrenWithStatus(ObjGroup group, EnmInstanceStatus... statuses) throws AgileException {
		Assert.isNotNull(group, "Cannot have a null Obj as parameter");
		IConnection connection = getConnectionMgr().getConnection(group);
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		return dao.getChildrenWithStatus(group, statuses);
	}

	@Override
	@SuppressWarnings(value="unchecked")
	public List<ObjTaskDefinition<? extends TaskImplementation>> getTasksWithStatus(IConnection connection, ObjGroup topGroup ,EnmInstanceStatus... statuses) throws AgileException {		
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		Assert.isNotNull(statuses, "Cannot have a null Obj as parameter");
		Set<ObjGroup> inGroups = new HashSet<ObjGroup>();
		if(topGroup!= null){
			// The top group and its nested groups are passed on as filters.
			inGroups.add(topGroup);
			Set<ObjExecutionUnit> children = getAllChildren(topGroup);
			for(ObjExecutionUnit child : children){
				// Only members typed GROUP become filters; tasks found in the subtree are not
				// added.
				if(Enms.GROUP.equals(child.getObjType())){
					inGroups.add((ObjGroup)child);
				}
			}
		}
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		return dao.getTasksWithStatus(inGroups, statuses);
	}

	@Override
	public int countForcedTasks(AbstractAgent agent) throws AgileException{
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		IConnection connection = getConnectionMgr().getConnection(agent);
		IExecutionUnitDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitDao.class);
		return dao.countForcedTasks(agent);	
	}
	
	@Override
	public long getWaitTime(ExecutionUnitInstance instance) throws AgileException {
		History last = instance.getLastHistoryEntry();
		if (last == null) {
			return -1;
		}
		EnmInstanceStatus lastStatus = last.getStatus();
		if (lastStatus == null) {
			return -1;
		}
		if(EnmInstanceStatus.INITIALIZED.equals(lastStatus)){
			return System.currentTimeMillis() - last.getHistoryStartDateTime().getTime();
		}
		EnmInstanceStatus statusTarget;
		// Final and RUNNING instances measure up to the RUNNING entry; READY instances measure up
		// to the READY entry.
		if (lastStatus.isFinalStatus() || EnmInstanceStatus.RUNNING.equals(lastStatus)) {
			statusTarget = EnmInstanceStatus.RUNNING;
		} else if(EnmInstanceStatus.READY.equals(lastStatus)){
			statusTarget = EnmInstanceStatus.READY;
		} else {
			return -1;
		}
		// elapsed time between initialization and reaching the target status
		History initial = null;
		History historyTarget = null;
		List<History> entries = new ArrayList<History>(instance.getHistories());
		// Later matching entries replace earlier ones, so the latest INITIALIZED and the latest
		// target entry are used. For example, INITIALIZED at 1000 ms and RUNNING at 5500 ms gives
		// 4500.
		for (History entry : entries) {
			if (EnmInstanceStatus.INITIALIZED.equals(entry.getStatus())) {
				initial = entry;
			} else if(statusTarget.equals(entry.getStatus())){
				historyTarget = entry;
			}
		}
		if (historyTarget != null && initial != null) {
			return historyTarget.getHistoryStartDateTime().getTime() - initial.getHistoryStartDateTime().getTime();
		}
		// Returns 0 when either entry is missing.
		return 0;
	}

	@Override
	public long getExecutionTime(ExecutionUnitInstance instance) throws AgileException {
		History last = instance.getLastHistoryEntry();
		if (last == null) {
			return -1;
		}
		EnmInstanceStatus lastStatus = last.getStatus();
		if (lastStatus == null) {
			return -1;
		}
		// The running branch applies only when the instance's definition resolves to a task;
		// running groups fall through to -1.
		if(EnmInstanceStatus.RUNNING.equals(lastStatus) && new EntityVisitor(instance.getObjectDefinition()).getTaskNullable() != null){
			ObjAgent agent =getBaseMgr().initialize(instance.getAgent());
			ObjService service = agent.getServiceExecution();
			return service.getLastAliveDate().getTime() - last.getHistoryStartDateTime().getTime();
		}else if(lastStatus.isFinalStatus()){
			History running = null;
			List<History> entries = new ArrayList<History>(instance.getHistories());
			// Takes the first RUNNING entry; for example, RUNNING at 2000 ms and a final FAILURE
			// entry at 9000 ms give 7000, and no RUNNING entry gives 0.
			for (History entry : entries) {	
				if(EnmInstanceStatus.RUNNING.equals(entry.getStatus())){
					running = entry;
					break;
				}
			}
			if(last != null && running != null){
				return last.getHistoryStartDateTime().getTime() - running.getHistoryStartDateTime().getTime();		
			}
			return 0;
		}
		return -1;
	}
	
	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}

	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}

	public IInstanceMgr getInstanceMgr() {
		return instanceMgr;
	}

	public void setInstanceMgr(IInstanceMgr instanceMgr) {
		this.instanceMgr = instanceMgr;
	}

	public IEventMgr getEventMgr() {
		return eventMgr;
	}

	public void setEventMgr(IEventMgr eventMgr) {
		this.eventMgr = eventMgr;
	}

	public IObjFactory getObjectFactory() {
		return objectFactory;
	}

	/**
	 * Injection must call setObjectFactoryMgr; there is no setObjectFactory.
	 */
	public void setObjectFactoryMgr(IObjFactory objectFactory) {
		this.objectFactory = objectFactory;
	}

	public IValidationMgr getValidationMgr() {
		return validationMgr;
	}

	public void setValidationMgr(IValidationMgr validationMgr) {
		this.validationMgr = validationMgr;
	}

	public IHistoryMgr getHistoryMgr() {
		return historyMgr;
	}

	public void setHistoryMgr(IHistoryMgr historyMgr) {
		this.historyMgr = historyMgr;
	}

	public IBusinessLogic getBusinessLogic() {
		return businessLogic;
	}

	public void setBusinessLogic(IBusinessLogic businessLogic) {
		this.businessLogic = businessLogic;
	}
	
	/**
	 * The provider is looked up again on every call instead of being kept in a field.
	 */
	private ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(ExecutionUnitMgr.class);
	}

	/**
	 * The signature strings are fixed text describing forceExecutionUnitExecution, so they are not
	 * updated when that method's parameters change.
	 */
	private static void initJoinPointStaticParts() {
		Factory factory = new Factory("ExecutionUnitMgr.java", ExecutionUnitMgr.class);
		forceExecutionStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "forceExecutionUnitExecution",
				"com.zendenia.core.executionUnit.ExecutionUnitMgr",
				"com.zendenia.core.executionUnit.bo.ObjExecutionUnit:java.lang.String", "unit:forceMethod",
				"com.zendenia.core.exceptions.AgileException", "void"), 626);
	}
		
}
