/*
 * Tracks the run-time instances of events and execution units (tasks and groups). It creates and
 * persists instance records, moves them through statuses, links each instance to its containing
 * group, generating unit and triggering event, and answers instance queries through DAOs chosen
 * per connection. Every status change follows one path: the state manager checks the transition,
 * the history manager records a history entry, and the base manager merges the instance. Event
 * changes then also notify the dispatcher through the messaging aspect. Group initialization runs
 * units in trigger order, and both public rerun methods pass an authorization check before any
 * status change.
 */
package com.zendenia.core.instance;

import com.zendenia.core.Visitor;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.services.IServiceTimerMgr;
import com.zendenia.core.aspects.auth.AuthorizationAspect;
import com.zendenia.core.aspects.messaging.MessagingToDispatcherAspect;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.base.dao.ICoreDAO;
import com.zendenia.core.dispatcher.ExecutionContext;
import com.zendenia.core.dispatcher.IDispatcherMgr;
import com.zendenia.core.enumeration.EnmForceCode;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.event.IEventMgr;
import com.zendenia.core.event.ITimeMgr;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.IExecutionUnitMgr;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.history.IHistoryMgr;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.instance.bo.InstanceProperties;
import com.zendenia.core.instance.dao.IEventInstanceDao;
import com.zendenia.core.instance.dao.IExecutionUnitInstanceDao;
import com.zendenia.core.instance.dao.IInstanceDao;
import com.zendenia.core.log.ILogMgr;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.service.bo.ObjServiceExecution;
import com.zendenia.core.state.IStateMgr;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Keeps no per-call state. Its only fields are the injected managers and three static join point
 * parts built once in the static block and shared by every instance of the class.
 */
public class InstanceMgr implements IInstanceMgr {

	/**
	 * Collaborating managers are injected through the setters near the end of the class. Every use
	 * goes through the matching getter, so a manager must be set before any method that calls its
	 * getter runs.
	 */
	private ILogMgr logMgr;
	private IBaseMgr baseMgr;
	private ITimeMgr timeMgr;
	private IEventMgr eventMgr;
	private IStateMgr stateMgr;
	private IHistoryMgr historyMgr;
	private IConnectionMgr connectionMgr;
	private IExecutionUnitMgr executionUnitMgr;
	private IDispatcherMgr dispatcherMgr;
	private IServiceTimerMgr serviceTimerMgr;

	/**
	 * Takes the event's fully loaded copy from the store and picks the instance that will receive
	 * the status. The current last instance is reused only while it is still INITIALIZED;
	 * otherwise a new one is created. The EventInstance overload then applies the status, and the
	 * retrieved copy is returned rather than the argument. Time events follow their own reuse
	 * rule.
	 */
	public <T extends ObjEvent> T setStatus(T objEvent, EnmInstanceStatus desiredStatus, Date timeStamp) throws AgileException {
		Assert.isNotNull(objEvent);
		Assert.isNotNull(desiredStatus);

		// Time events reuse any last instance whose status is not final, so they are handled
		// separately.
		if (objEvent instanceof ObjEventTime) {
			return (T) setEventTimeStatus((ObjEventTime) objEvent, desiredStatus, timeStamp);
		}
		// we must be sure that the event is fully initialized
		T objEventRetrieved = getBaseMgr().findByUuid(objEvent, true);
		// Calling size() forces the categories collection to load now, so nothing needs it loaded
		// lazily later.
		objEventRetrieved.getCategories().size();
		EventInstance persistedLastInstanceRef;
		try {
			persistedLastInstanceRef = getLastInstance(objEventRetrieved);
			EnmInstanceStatus retrieveStatus = persistedLastInstanceRef.retrieveStatus();
			// Example: a last instance in TRUE, or one with no status at all (null never equals
			// INITIALIZED), gets a fresh EventInstance that becomes the event's last instance.
			if (!EnmInstanceStatus.INITIALIZED.equals(retrieveStatus)) {
				persistedLastInstanceRef = createInstance(objEventRetrieved);
			}
		} catch (AgileNoResultException e) {
			persistedLastInstanceRef = createInstance(objEventRetrieved);
		}

		// The overload validates the transition, persists or merges the instance, writes the
		// history entry and messages the dispatcher.
		setStatus(persistedLastInstanceRef, desiredStatus, timeStamp);

		return objEventRetrieved;
	}

	// Get the last instance entry, and if there is none or it is in a final status, create it.
	private ObjEventTime setEventTimeStatus(ObjEventTime objEvent, EnmInstanceStatus desiredStatus, Date timeStamp) throws AgileException {
		// A null timestamp becomes the current time, so the start date and the end date written
		// later are never left unset by this path.
		if (timeStamp == null) {
			timeStamp = new Date();
		}
		// we must be sure that the event is fully initialized
		ObjEventTime objEventRetrieved = getBaseMgr().findByUuid(objEvent, true);
		objEventRetrieved.getCategories().size();

		EventInstance lastInstance;
		try {
			lastInstance = getLastInstance(objEventRetrieved);
			EnmInstanceStatus retrieveStatus = lastInstance.retrieveStatus();
			// Example: a last instance in RUNNING is reused; one in a final status is replaced by
			// a new instance.
			if (retrieveStatus.isFinalStatus()) {
				lastInstance = createInstance(objEventRetrieved);
			}
			// The start date is reset on each call that finds an existing last instance, including
			// one just created in the line above.
			lastInstance.setStartDateTime(timeStamp);
		} catch (AgileNoResultException e) {
			lastInstance = createInstance(objEventRetrieved);
			// createInstance has already made the new entry the last instance of the retrieved
			// copy. This also records it on the caller's object.
			objEvent.addLastInstance(lastInstance);
		}

		setStatus(lastInstance, desiredStatus, timeStamp);

		return objEventRetrieved;
	}

	@Override
	public void setDependenciesReferences(ObjEventLogic objEventLogic) throws AgileException {
		Instance instance = objEventLogic.getLastInstanceRef();
		
		// Held in a HashSet, so a participant instance reached twice is added only once, judged by
		// its equals.
		final Set<EventInstance> toUpdate = new HashSet<EventInstance>();
		for (ObjEvent participant : getEventMgr().getParticipants(objEventLogic)) {
			EventInstance lastInstanceRef;
			try {
				lastInstanceRef = getLastInstance(participant);
			} catch (AgileNoResultException e) {
				continue;
			}
			toUpdate.add(lastInstanceRef);
		}

		instance.accept(new Visitor() {
	
			public void visitEventInstance(EventInstance instance) {
				// Iterates over a copy of the current participants while removing them from the
				// instance.
				Set<EventInstance> toRemove = new HashSet<EventInstance>(instance.getParticipants());
				for (EventInstance participant : toRemove) {
					instance.removeParticipant(participant);
				}
				for (EventInstance participant : toUpdate) {
					instance.addParticipant(participant);
				}
			}
		});

		// Merging stores the replaced participant links.
		merge(instance);
	}

	@Override
	public void setDependenciesReferencesForInitialized(EventInstance previousInstance, ObjEventLogic eventLogic) throws AgileException {
		EventInstance instance = getLastInstance(eventLogic);
		Collection<EventInstance> previousParticipantInstances = previousInstance.getParticipants();
		for (EventInstance previousEventInstance : previousParticipantInstances) {
			instance.addParticipant(previousEventInstance);
		}
		merge(instance);
	}

	/**
	 * Derives TRUE or FALSE for an event generated by an execution unit from the unit's last
	 * instance status. It returns early when the event is already final or the unit has no status.
	 * Example: the unit is in FAILURE and FAILURE is in the event's execution unit statuses, so
	 * the event becomes TRUE. If FAILURE is not listed and is final, the event becomes FALSE; a
	 * unit in a listed-nowhere, non-final status leaves the event unchanged. Unlike
	 * updateEventStatus, this path neither checks the transition nor messages the dispatcher.
	 */
	private void updateGeneratedEventStatus(ObjEventExecutionUnit event) throws AgileException {

		if (event.getLastInstanceRef().retrieveStatus().isFinalStatus()) {
			return;
		}

		new EntityVisitor(event.getLastInstanceRef());
		EnmInstanceStatus lastUnitStatus = event.getExecutionUnit().getLastInstanceRef().retrieveStatus();
		if (lastUnitStatus == null)
			return;
		
		//restore Agent after processing History
		ObjAgent agent = event.getExecutionUnit().getLastInstanceRef().getAgent();

		// The configured statuses are checked first, so a final unit status that is also listed
		// gives TRUE, not FALSE.
		if (event.getExecutionUnitStatuses().contains(lastUnitStatus)) {
			getHistoryMgr().createAssociateAndPersistHistory(event.getLastInstanceRef(), EnmInstanceStatus.TRUE);
			event.getLastInstanceRef().setAgent(agent);
			getBaseMgr().merge(event.getLastInstanceRef());
		} else if (lastUnitStatus.isFinalStatus()) {
			getHistoryMgr().createAssociateAndPersistHistory(event.getLastInstanceRef(), EnmInstanceStatus.FALSE);
			event.getLastInstanceRef().setAgent(agent);
			getBaseMgr().merge(event.getLastInstanceRef());
		}
	}

	// the body runs through the around advice of the messaging aspect
	protected boolean sendMessageToDispatcher(ObjEvent event, ObjAgent agent) throws AgileDaoException {
		try {
			JoinPoint joinPoint = Factory.makeJP(sendMessageJoinPoint, this, this, event, agent);
			MessagingToDispatcherAspect aspect = MessagingToDispatcherAspect.aspectOf();
			// The array order must match the indices that run() reads back: manager, event, agent,
			// join point.
			Object[] closureState = new Object[] { this, event, agent, joinPoint };
			AroundClosure closure = new AroundClosure(closureState) {
				@Override
				public Object run(Object[] args) throws Throwable {
					Object[] currentState = this.state;
					return Conversions.booleanObject(sendMessageToDispatcherBody((InstanceMgr) currentState[0], (ObjEvent) currentState[1],
							(ObjAgent) currentState[2], (JoinPoint) currentState[3]));
				}
			};
			// The advice receives the closure linked to its join point. Its returned object is
			// converted back to a primitive boolean.
			return Conversions.booleanValue(aspect.preMessageDispatcherForEvent(closure.linkClosureAndJoinPoint(69648)));
		} catch (Throwable thrown) {
			// Any Throwable, including ones raised by the advice, leaves unchanged through
			// rethrow. Checked exceptions this method does not declare can therefore still reach
			// the caller.
			throw rethrow(thrown);
		}
	}

	/**
	 * Sets the containedBy and generatedBy links of an event's last instance and merges it. One
	 * EntityVisitor is reused throughout; the code relies on each accept call setting what the
	 * visitor's getters then return. Visiting the group's last instance yields the container, and
	 * visiting the generating unit's last instance yields the generator.
	 */
	private void linkEventInstances(ObjEvent event) throws AgileException {
		EntityVisitor visitor = new EntityVisitor(event.getLastInstanceRef());
		final EventInstance instance = visitor.getEventInstance();

		if ((event.getGroup() != null) && (event.getGroup().getLastInstanceRef() != null)) {
			event.getGroup().getLastInstanceRef().accept(visitor);
			// Registers the event instance again as the event's last instance before it is linked
			// to the group instance.
			event.addLastInstance(instance);
			instance.setContainedBy(visitor.getExecutionUnitInstance());
		}
		event.accept(new Visitor() {
			@Override
			public void visitEventExecutionUnit(ObjEventExecutionUnit event) throws AgileException {
				// A generating unit without an instance leaves generatedBy unset.
				if (event.getExecutionUnit().getLastInstanceRef() == null) {
					return;
				}
				event.getExecutionUnit().getLastInstanceRef().accept(visitor);
				ExecutionUnitInstance execInstance = visitor.getExecutionUnitInstance();
				instance.setGeneratedBy(execInstance);
			}
		});
		getBaseMgr().merge(instance);
	}

	/**
	 * Sets the containedBy link of a unit's last instance when its group has an instance, then
	 * links each event the unit generates. The unit instance is merged last.
	 */
	private void linkUnitInstances(ObjExecutionUnit unit) throws AgileException {
		EntityVisitor visitor = new EntityVisitor(unit.getLastInstanceRef());
		ExecutionUnitInstance instance = visitor.getExecutionUnitInstance();

		if ((unit.getGroup() != null) && (unit.getGroup().getLastInstanceRef() != null)) {
			unit.getGroup().getLastInstanceRef().accept(visitor);
			instance.setContainedBy(visitor.getExecutionUnitInstance());
		}

		for (final ObjEventExecutionUnit event : unit.getGeneratedEvents()) {
			linkEventInstances(event);
		}

		getBaseMgr().merge(instance);
	}

	@Override
	public void linkGroupInstances(final ObjGroup group) throws AgileException {
		linkUnitInstances(group);

		for (final ObjEvent event : group.getEvents()) {
			linkEventInstances(event);
		}

		for (final ObjExecutionUnit unit : group.getExecutionUnits()) {
			unit.accept(new Visitor() {
				@Override
				public void visitExecutionUnit(ObjExecutionUnit unit) throws AgileException {
					super.visitExecutionUnit(unit);
					linkUnitInstances(unit);
				}
			});
		}
	}

	@Override
	public void linkTriggerInstances(ObjExecutionUnit unit, ExecutionContext context) throws AgileException {

		EntityVisitor visitor = new EntityVisitor(unit.getLastInstanceRef());
		final ExecutionUnitInstance instance = visitor.getExecutionUnitInstance();

		if ((unit.getTriggeredBy() != null) && (unit.getTriggeredBy().getLastInstanceRef() != null)) {
			EnmForceCode force = context.getForced().get(unit.getUuid());
			if (EnmForceCode.ELECTED_PARENT.equals(force) || EnmForceCode.ELECTED.equals(force)) {
				return;
			}
			unit.getTriggeredBy().getLastInstanceRef().accept(visitor);
			instance.setTriggeredBy(visitor.getEventInstance());
		}

		getBaseMgr().merge(instance);
	}

	@Override
	public void initializeEvent(ObjEvent event, int loopIndex) throws AgileException {
		EventInstance instance = null;
		if ((event.getGroup() != null) && (event.getGroup().getLastInstanceRef() != null)) {
			instance = getEventInstanceForLoop(event.getRepository(), event, event.getGroup().getLastInstanceRef(), loopIndex);
		}
		if (instance == null) {
			instance = new EventInstance(event);
			event.addLastInstance(instance);
			// New instances start at loop counter 0 whatever loopIndex is; updateLoopCounter
			// changes it afterwards.
			instance.setLoopCounter(0);// initial loop
			persist(instance);
			getHistoryMgr().createAssociateAndPersistHistory(instance, EnmInstanceStatus.INITIALIZED);
		} else { // existing instance for this loop: rerun
			event.addLastInstance(instance);
			rerun(event);
		}
		getBaseMgr().merge(instance);
	}

	/**
	 * Works like initializeEvent but for a unit. Once the unit's instance exists, each event it
	 * generates is initialized with the same loop index, and its status is derived at once from
	 * the unit's status by updateGeneratedEventStatus.
	 */
	private void initializeUnit(ObjExecutionUnit unit, int loopIndex) throws AgileException {
		ExecutionUnitInstance instance = null;
		if ((unit.getGroup() != null) && (unit.getGroup().getLastInstanceRef() != null)) {
			instance = getExecutionUnitInstanceForLoop(unit.getRepository(), unit, unit.getGroup().getLastInstanceRef(), loopIndex);
		}
		if (instance == null) {
			instance = new ExecutionUnitInstance(unit);
			unit.addLastInstance(instance);
			instance.setLoopCounter(0);// initial loop
			persist(instance);
			getHistoryMgr().createAssociateAndPersistHistory(instance, EnmInstanceStatus.INITIALIZED);
		} else {
			unit.addLastInstance(instance);
			rerun(unit);
		}

		for (final ObjEventExecutionUnit event : unit.getGeneratedEvents()) {
			initializeEvent(event, loopIndex);
			updateGeneratedEventStatus(event);
		}

		getBaseMgr().merge(instance);
	}

	/**
	 * The group's own instance must exist first, because initializeGroupContent looks up loop
	 * instances relative to group.getLastInstanceRef().
	 */
	public void initializeGroup(ObjGroup group, final ObjAgent dispatcher, final int loopIndex) throws AgileException {

		initializeUnit(group, loopIndex);// init group
		associateAgentToInstance(group.getLastInstanceRef(), dispatcher);

		initializeGroupContent(group, dispatcher, loopIndex);
	}

	/**
	 * Initializes events that are not generated first, since generated ones are initialized
	 * together with their unit in initializeUnit. Units then run in trigger order. A nested group
	 * whose last instance is PAUSED is skipped, and any other nested group also receives the
	 * dispatcher as its agent.
	 */
	public void initializeGroupContent(ObjGroup group, final ObjAgent dispatcher, final int loopIndex) throws AgileException {

		// first initialize the events that are not generated
		for (ObjEvent event : group.getEvents()) {
			if (!new EntityVisitor(event).isEventGenerated()) {
				initializeEvent(event, loopIndex);
			}
		}

		List<ObjExecutionUnit> orderedExecutionUnits = orderExecutionUnits(group.getEvents(), group.getExecutionUnits());

		for (ObjExecutionUnit unit : orderedExecutionUnits) {
			unit.accept(new Visitor() {
				@Override
				public void visitTask(ObjTaskDefinition<? extends TaskImplementation> task) throws AgileException {
					super.visitTask(task);
					task.getCategories().size();// access categories in order to avoid later lazy retrieval
					initializeUnit(task, loopIndex);
				}

				@Override
				public void visitGroup(ObjGroup group) throws AgileException {
					super.visitGroup(group);
					// Equivalent to: initialize unless the group already has an instance in
					// PAUSED.
					if (group.getLastInstanceRef() == null
							|| (group.getLastInstanceRef() != null && !EnmInstanceStatus.PAUSED.equals(group.getLastInstanceRef().retrieveStatus()))) {
						initializeUnit(group, loopIndex);// init group
						associateAgentToInstance(group.getLastInstanceRef(), dispatcher);
					}
				}
			});
		}
	}

	/**
	 * Orders units in repeated passes. A pass adds each unit whose trigger is null or already
	 * processed, and adding a unit marks the events it generates as processed. Example: A is
	 * triggered by group event E, B by A's generated G, and C by X, which no unit generates. The
	 * first pass adds A, and adds B too if B comes after A in iteration order; otherwise B is
	 * added in the next pass. A pass that adds nothing marks X as processed, and the following
	 * pass adds C.
	 */
	private List<ObjExecutionUnit> orderExecutionUnits(Set<ObjEvent> events, Set<ObjExecutionUnit> executionUnits) throws AgileException {
		List<ObjExecutionUnit> orderedExecutionUnits = new ArrayList<ObjExecutionUnit>();
		Map<String, ObjEvent> processedEvents = new HashMap<String, ObjEvent>();
		for (ObjEvent event : events) {
			if (!new EntityVisitor(event).isEventGenerated()) {// ignore generated events
				processedEvents.put(event.getUuid(), event);
			}
		}
		// Order units
		while (orderedExecutionUnits.size() != executionUnits.size()) {
			int sizeBeforePass = orderedExecutionUnits.size();
			for (ObjExecutionUnit unit : executionUnits) {
				if (!orderedExecutionUnits.contains(unit)) {
					ObjEvent triggeredBy = unit.getTriggeredBy();
					if ((triggeredBy == null) || processedEvents.containsKey(triggeredBy.getUuid())) {
						for (ObjEvent event : unit.getGeneratedEvents()) {
							processedEvents.put(event.getUuid(), event);
						}
						orderedExecutionUnits.add(unit);
					}
				}
			}
			// A remaining unit always has a non-null trigger here, because a unit without a
			// trigger is added in the first pass. Only the first remaining unit in set order has
			// its trigger marked, which breaks the deadlock one trigger at a time.
			if (orderedExecutionUnits.size() == sizeBeforePass) {
				// no unit could be ordered: take the trigger of a remaining unit as processed
				for (ObjExecutionUnit unit : executionUnits) {
					if (!orderedExecutionUnits.contains(unit)) {
						processedEvents.put(unit.getTriggeredBy().getUuid(), unit.getTriggeredBy());
						break;
					}
				}
			}
		}
		return orderedExecutionUnits;
	}

	/**
	 * Writes the loop count to the group instance only when the group is top level, and always to
	 * the last instances of its direct events and execution units. Each of these must already have
	 * a last instance.
	 */
	public void updateLoopCounter(ObjGroup group, int count) throws AgileException {

		if (group.getGroup() == null) {
			// update group
			group.getLastInstanceRef().setLoopCounter(count);
			getBaseMgr().merge(group.getLastInstanceRef());
		}

		// update events
		for (ObjEvent event : group.getEvents()) {
			event.getLastInstanceRef().setLoopCounter(count);
			getBaseMgr().merge(event.getLastInstanceRef());
		}

		// update Task Definitions and Groups
		for (ObjExecutionUnit unit : group.getExecutionUnits()) {
			unit.getLastInstanceRef().setLoopCounter(count);
			getBaseMgr().merge(unit.getLastInstanceRef());
		}
	}

	/**
	 * Changes an event's status through the state manager. An invalid transition is logged and
	 * ignored rather than thrown. A valid one gets a history entry, a merge and then a dispatcher
	 * message carrying the agent read before the history was written.
	 */
	public void updateEventStatus(ObjEvent event, EnmInstanceStatus status) throws AgileException {
		Assert.isNotNull(event.getLastInstanceRef());
		Assert.isNotNull(event.getLastInstanceRef().retrieveStatus());

		//restore Agent after processing History
		ObjAgent agent = event.getLastInstanceRef().getAgent();

		EnmInstanceStatus current = event.getLastInstanceRef().retrieveStatus();
		boolean validTransition = getStateMgr().isTransitionValid(event, current, status);
		if (!validTransition) {
			ILogProvider logProvider = fetchLogProvider();
			logProvider.logError(new StringBuilder("Invalid transition in InstanceMgr for Event: ").append(event).append(" from status ").append(current).append(" to status ").append(status).toString());
			return;
		}

		getHistoryMgr().createAssociateAndPersistHistory(event.getLastInstanceRef(), status);

		getBaseMgr().merge(event.getLastInstanceRef());
		sendMessageToDispatcher(event, agent);
	}

	/**
	 * Same validation as updateEventStatus, but for units. An invalid transition returns before
	 * the retry count is stored. After the history entry, each generated event is re-evaluated
	 * against the new unit status, then the retry count is set and the instance merged.
	 */
	public void updateUnitStatus(ObjExecutionUnit unit, EnmInstanceStatus status, int retry) throws AgileException {
		Assert.isNotNull(unit);
		Assert.isNotNull(status);
		Assert.isNotNull(unit.getLastInstanceRef());
		Assert.isNotNull(unit.getLastInstanceRef().retrieveStatus());

		// EntityVisitor turns the generic last-instance reference into a typed
		// ExecutionUnitInstance.
		ExecutionUnitInstance instance = new EntityVisitor(unit.getLastInstanceRef()).getExecutionUnitInstance();
		EnmInstanceStatus current = instance.retrieveStatus();
		boolean validTransition = getStateMgr().isTransitionValid(unit, current, status);
		if (!validTransition) {
			ILogProvider logProvider = fetchLogProvider();
			logProvider.logError(new StringBuilder("Invalid transition in InstanceMgr for Execution Unit: ").append(unit).append(" from status ").append(current).append(" to status ").append(status).toString());
			return;
		}

		getHistoryMgr().createAssociateAndPersistHistory(instance, status);

		// update generated events' status
		for (final ObjEventExecutionUnit event : unit.getGeneratedEvents()) {
			updateGeneratedEventStatus(event);
		}

		instance.setRetry(retry);

		getBaseMgr().merge(instance);
	}

	/**
	 * Contents go first, so nested groups and tasks reach BYPASSED before the group itself, which
	 * is stored with a retry count of 0.
	 */
	public void bypassGroup(final ObjGroup group) throws AgileException {
		bypassGroupContents(group);
		updateUnitStatus(group, EnmInstanceStatus.BYPASSED, 0);
	}

	/**
	 * Each event passes through updateEventStatus, so a FALSE transition is validated and messaged
	 * one event at a time. An invalid transition is only logged. Nested groups recurse through
	 * bypassGroup.
	 */
	public void bypassGroupContents(final ObjGroup group) throws AgileException {
		// set all events of the group to false
		for (ObjEvent event : group.getEvents()) {
			updateEventStatus(event, EnmInstanceStatus.FALSE);
		}

		// set bypassed all sub task definitions and groups
		for (final ObjExecutionUnit unit : group.getExecutionUnits()) {
			unit.accept(new Visitor() {
				public void visitTask(ObjTaskDefinition<? extends TaskImplementation> task) throws AgileException {
					super.visitTask(task);
					updateUnitStatus(task, EnmInstanceStatus.BYPASSED, 0);
				}

				public void visitGroup(ObjGroup group) throws AgileException {
					super.visitGroup(group);
					bypassGroup(group);
				}
			});
		}
	}

	@Override
	public boolean alreadyRun(ObjExecutionUnit objExecutionUnit, ObjExecutionUnit parent) throws AgileException {
		Assert.isNotNull(objExecutionUnit);
		Assert.isNotNull(parent);

		ExecutionUnitInstance parentInstance;
		try {
			parentInstance = getLastInstance(parent);
		} catch (AgileNoResultException e) {
			return false;
		}

		if (parentInstance.retrieveStatus() == null) {
			return false;
		}

		ExecutionUnitInstance executionUnitInstance;
		try {
			executionUnitInstance = initialize(getLastInstance(objExecutionUnit));
		} catch (AgileNoResultException e) {
			return false;
		}

		if ((executionUnitInstance.getContainedBy() != null) && parentInstance.equals(executionUnitInstance.getContainedBy())) {
			return true;// success
		}

		return false;
	}

	@Override
	public boolean alreadyRun(ObjExecutionUnit executionUnit, ObjEvent event) throws AgileException {
		Assert.isNotNull(executionUnit, "Cannot have a null Obj as parameter");
		Assert.isNotNull(event, "Cannot have a null Obj as parameter");

		EventInstance eventInstance;
		try {
			eventInstance = getLastInstance(event);
		} catch (AgileNoResultException e) {
			return false;
		}

		if (eventInstance.retrieveStatus() == null) {
			return false;
		}

		IConnection connection = getConnectionMgr().getConnection(executionUnit);
		IEventInstanceDao dao = DAOFactory.getDAOFactory(connection).getEventInstanceDao();

		int count = dao.countExecutionUnitTriggeredBy(eventInstance, executionUnit);

		if (count > 0) {
			return true;// success
		}

		return false;
	}

	@Override
	public EnmInstanceStatus getStatus(ObjInstantiable instantiable) throws AgileNoResultException, AgileDaoException {
		Assert.isNotNull(instantiable);

		if (instantiable.getLastInstanceRef() == null) {
			throw new AgileNoResultException();
		}

		Instance lastInstance = getBaseMgr().findByUuid(instantiable.getLastInstanceRef());
		if (lastInstance.getLastHistoryEntry() == null) {
			return null;
		}

		History history = getBaseMgr().findByUuid(lastInstance.getLastHistoryEntry());
		EnmInstanceStatus status = history.getStatus();
		Assert.isNotNull(status, "When exists a History entry for an Instance, the persisted status of this History entry cannot be null");
		return status;
	}

	@Override
	public void persist(Instance entry) throws AgileException {
		Assert.isNotNull(entry, "Cannot have a null Obj as parameter");
		getBaseMgr().persist(entry);
	}

	@Override
	public <T extends Instance> T merge(T entry) throws AgileException {
		Assert.isNotNull(entry, "Cannot have a null Obj as parameter");
		return getBaseMgr().merge(entry);
	}

	@Override
	public List<ObjTaskDefinition> getTasksAssignedForExecution(ObjAgent agent) throws AgileException {
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		IConnection connection = getConnectionMgr().getConnection(agent);
		IExecutionUnitInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitInstanceDao.class);
		return dao.getTasksAssignedForExecution(agent);
	}

	@Override
	public List<Instance> getDispatchedInstances(ObjAgent agent, ObjServiceExecution serviceExecution, int currInstancesNumber) throws AgileException {
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		Assert.isNotNull(serviceExecution, "Cannot have a null Obj as parameter");

		IConnection connection = getConnectionMgr().getConnection(agent);
		IExecutionUnitInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitInstanceDao.class);
		List<Instance> instances = dao.getDispatchedInstances(agent, serviceExecution);
		int maxAllowedInstances = serviceExecution.getMaxNumberOfThreads() - currInstancesNumber;
		int sublistLimit = Math.max(0, Math.min(instances.size(), maxAllowedInstances));
		return instances.subList(0, sublistLimit);
	}

	@Override
	public List<ExecutionUnitInstance> getTaskInstancesWithAgentAndStatus(ObjAgent agent, EnmInstanceStatus... statuses) throws AgileException {
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		Assert.isNotNull(statuses, "Cannot have a null Obj as parameter");

		final List<ExecutionUnitInstance> returnValue = new ArrayList<ExecutionUnitInstance>();

		IConnection connection = getConnectionMgr().getConnection(agent);
		IExecutionUnitInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitInstanceDao.class);

		List<ExecutionUnitInstance> list = dao.findEntriesWithAgentAndStatus(agent, statuses);

		for (final ExecutionUnitInstance executionUnitInstance : list) {
			ObjInstantiable objectDefinition = executionUnitInstance.getObjectDefinition();
			objectDefinition.accept(new Visitor() {
				public void visitTask(ObjTaskDefinition<? extends TaskImplementation> task) {
					returnValue.add(executionUnitInstance);
				}
			});
		}

		return returnValue;
	}

	@Override
	public int getCountTaskInstancesWithAgentAndStatus(ObjAgent agent, EnmInstanceStatus... statuses) throws AgileException {
		Assert.isNotNull(agent, "Cannot have a null Obj as parameter");
		Assert.isNotNull(statuses, "Cannot have a null Obj as parameter");

		IConnection connection = getConnectionMgr().getConnection(agent);
		IExecutionUnitInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IExecutionUnitInstanceDao.class);

		return dao.countTasksWithAgentAndStatus(agent, statuses);
	}

	@Override
	public ObjExecutionUnit clearInstance(ObjExecutionUnit unit) throws AgileException {
		Collection<ExecutionUnitInstance> instances = getInstanceEntries(unit, -1, 0);
		ObjExecutionUnit retrievedExecutionUnit = getBaseMgr().findByUuid(unit, true);
		retrievedExecutionUnit.addLastInstance(null);
		ObjExecutionUnit mergedExecutionUnit = getExecutionUnitMgr().merge(retrievedExecutionUnit);
		IBaseDao dao = getConnectionMgr().getBaseDao(unit);
		for (ExecutionUnitInstance instance : instances) {
			dao.delete(instance);
		}

		return mergedExecutionUnit;
	}

	/**
	 * Only an instance whose in-memory last history is TRUE can be expired; the decision then goes
	 * to its object definition, using the time manager's current time. A missing history gives a
	 * null status, which is not TRUE, so the result is false.
	 */
	public boolean isInstanceExpired(Instance instance) throws AgileException {
		Assert.isNotNull(instance);

		ILogProvider logProvider = fetchLogProvider();
		logProvider.logBeginMethod(instance);
		boolean value = false;

		if (EnmInstanceStatus.TRUE.equals(getStatus(instance))) {
			value = instance.getObjectDefinition().isInstanceExpired(instance, getTimeMgr().getNow());
		}

		logProvider.trace("instance is expired:", value);
		return value;
	}

	@Override
	public List<ExecutionUnitInstance> getInstanceEntries(ObjExecutionUnit unit, int lastNumEntries, int replyCount) throws AgileException {
		Assert.isNotNull(unit, "Cannot have a null Obj as parameter");
		return getCoreDAO(unit).loadExecutionUnitInstances(unit, lastNumEntries, replyCount);
	}

	@Override
	public List<ExecutionUnitInstance> getInstanceEntries(ObjExecutionUnit unit, Date fromDate, Date toDate, int replyCount, List<EnmInstanceStatus> statuses,
			List<ObjAgent> agents, boolean showLastInstance) throws AgileException {
		Assert.isNotNull(unit, "Cannot have a null Obj as parameter");
		return getCoreDAO(unit).loadExecutionUnitInstances(unit, fromDate, toDate, replyCount, statuses, agents, showLastInstance);
	}

	@Override
	public List<EventInstance> getInstanceEntries(ObjEvent event, int lastNumEntries) throws AgileException {
		Assert.isNotNull(event, "Cannot have a null Obj as parameter");
		return getCoreDAO(event).loadEventInstances(event, lastNumEntries);
	}

	@Override
	public List<EventInstance> getInstanceEntries(ObjEvent event, Date fromDate, Date toDate, List<EnmInstanceStatus> statuses, List<ObjAgent> agents,
			boolean showLastInstance) throws AgileDaoException {
		Assert.isNotNull(event, "Cannot have a null Obj as parameter");
		return getCoreDAO(event).loadEventInstances(event, fromDate, toDate, statuses, agents, showLastInstance);
	}

	@Override
	public List<EventInstance> getLastInstanceForStatus(ObjEvent event, EnmInstanceStatus status) throws AgileDaoException {
		Assert.isNotNull(event, "Cannot have a null Obj as parameter");
		Assert.isNotNull(status, "Cannot have a null Obj as parameter");
		return getCoreDAO(event).loadLastEventInstanceForStatus(event, status);
	}

	@Override
	public List<Instance> getInstanceEntriesThatTriggers(ExecutionUnitInstance instance) throws AgileException {
		Assert.isNotNull(instance, "Cannot have a null Obj as parameter");
		List<Instance> returnSet = new LinkedList<Instance>();

		ICoreDAO dao = getCoreDAO(instance);

		returnSet.addAll(dao.loadEventInstancesThatTriggers(instance));
		returnSet.addAll(dao.loadExecutionUnitInstancesThatTriggers(instance));

		return returnSet;
	}

	@Override
	public List<Instance> getInstanceEntriesThatTriggers(EventInstance instance) throws AgileException {
		Assert.isNotNull(instance, "Cannot have a null Obj as parameter");
		List<Instance> returnSet = new LinkedList<Instance>();

		ICoreDAO dao = getCoreDAO(instance);

		returnSet.addAll(dao.loadEventInstancesThatTriggers(instance));
		returnSet.addAll(dao.loadExecutionUnitInstancesThatTriggers(instance));

		return returnSet;
	}

	@Override
	public List<Instance> getInstanceEntriesTriggeredBy(ExecutionUnitInstance instance) throws AgileException {
		Assert.isNotNull(instance, "Cannot have a null Obj as parameter");
		List<Instance> returnSet = new LinkedList<Instance>();

		ICoreDAO dao = getCoreDAO(instance);

		returnSet.addAll(dao.loadEventInstancesTriggeredBy(instance));
		returnSet.addAll(dao.loadExecutionUnitInstancesTriggeredBy(instance));

		return returnSet;
	}

	@Override
	public List<Instance> getInstanceEntriesTriggeredBy(EventInstance instance) throws AgileException {
		Assert.isNotNull(instance, "Cannot have a null Obj as parameter");
		List<Instance> returnSet = new LinkedList<Instance>();

		ICoreDAO dao = getCoreDAO(instance);

		returnSet.addAll(dao.loadEventInstancesTriggeredBy(instance));
		returnSet.addAll(dao.loadExecutionUnitInstancesTriggeredBy(instance));

		return returnSet;
	}

	public <T extends Instance> T findByUuid(T entry) throws AgileNoResultException, AgileDaoException {
		return getBaseMgr().findByUuid(entry);
	}

	@Override
	public boolean isDispatched(ObjExecutionUnit executionUnit) throws AgileException {
		return isStatus(executionUnit, EnmInstanceStatus.DISPATCHED);
	}

	@Override
	public boolean isRunning(ObjExecutionUnit executionUnit) throws AgileException {
		return isStatus(executionUnit, EnmInstanceStatus.RUNNING);
	}

	@Override
	public boolean isWaiting(ObjExecutionUnit executionUnit) throws AgileException {
		return isStatus(executionUnit, EnmInstanceStatus.WAITING);
	}

	/**
	 * A debug dispatcher leaves the instance's agent unchanged, and nothing is merged.
	 */
	private void associateAgentToInstance(Instance instance, ObjAgent dispatcher) throws AgileException {
		//associate Agent to Instance if not debug
		if (!dispatcher.isDebug()) {
			instance.setAgent(dispatcher);
			getBaseMgr().merge(instance);
		}
	}

	/**
	 * A unit with no instance gives false instead of an exception; a null status never equals the
	 * requested one.
	 */
	private boolean isStatus(ObjExecutionUnit unit, EnmInstanceStatus status) throws AgileException {
		Assert.isNotNull(unit);
		Assert.isNotNull(status);

		try {
			return status.equals(getStatus(unit));
		} catch (AgileNoResultException e) {
			return false;
		}
	}

	/**
	 * Returns null for a unit without a parent group. A parent that has no instance is reported as
	 * an AgileException that wraps the lookup failure.
	 */
	public ExecutionUnitInstance getExecutionUnitInstanceParentRef(ObjExecutionUnit objExecutionUnit) throws AgileException {

		ObjGroup parent = getExecutionUnitMgr().getParent(objExecutionUnit);
		ExecutionUnitInstance executionUnitInstanceParentRef = null;
		if (parent != null) {
			try {
				executionUnitInstanceParentRef = getLastInstance(parent);
			} catch (AgileNoResultException e) {
				throw new AgileException("Instance manager cannot create instance entry when dependency (trigger or parent) has no instance: " + parent, e);
			}
		}
		return executionUnitInstanceParentRef;
	}

	/**
	 * Returns null when the unit has no trigger or the trigger has no instance, because that
	 * lookup failure is swallowed.
	 */
	private EventInstance getEventInstanceParentRef(ObjExecutionUnit objExecutionUnit) throws AgileException {
		EventInstance eventInstanceParentRef = null;
		ObjEvent event = getExecutionUnitMgr().getTriggerBy(objExecutionUnit);
		if (event != null) {
			try {
				eventInstanceParentRef = getLastInstance(event);
			} catch (AgileNoResultException e) {
				// ignore: the triggering event has no instance yet
			}
		}

		return eventInstanceParentRef;
	}

	/**
	 * The new entry is not persisted here; setStatus(EventInstance) persists it later because
	 * checkPersisted is false.
	 */
	private EventInstance createInstance(ObjEvent objEvent) throws AgileException {
		EventInstance entry = new EventInstance(objEvent);
		objEvent.addLastInstance(entry);
		return entry;
	}

	/**
	 * Calls made with the static type ExecutionUnitInstance resolve to this overload, and other
	 * instance types resolve to the generic findByUuid.
	 */
	public ExecutionUnitInstance findByUuid(ExecutionUnitInstance instance) throws AgileNoResultException, AgileDaoException {
		return getBaseMgr().findByUuid(instance);
	}

	/**
	 * Reads the in-memory last history entry without reloading anything. It returns null when
	 * there is no history and throws AgileNoResultException when the history holds a null status.
	 */
	public EnmInstanceStatus getStatus(Instance instance) throws AgileNoResultException, AgileDaoException {
		if (instance.getLastHistoryEntry() == null) {
			return null;
		}

		EnmInstanceStatus retrieveStatus = instance.getLastHistoryEntry().getStatus();
		if (retrieveStatus == null) {
			throw new AgileNoResultException();
		}
		return retrieveStatus;
	}

	/**
	 * Applies a status to an event instance. A null current status skips validation, so a fresh
	 * instance accepts any first status. An invalid transition is logged and the instance is
	 * returned unchanged and unsaved. Otherwise, in order: the agent is chosen, the instance is
	 * persisted or merged, history is written, the end date is set, and the dispatcher is
	 * messaged.
	 */
	public EventInstance setStatus(EventInstance instance, EnmInstanceStatus desiredStatus, Date timeStamp) throws AgileException {

		EnmInstanceStatus currentStatus = instance.retrieveStatus();

		// The visitor gives the typed event and tells whether it is a time event.
		EntityVisitor visitor = new EntityVisitor(instance.getObjectDefinition());
		ObjEvent event = visitor.getEvent();

		if ((currentStatus != null) && !getStateMgr().isTransitionValid(event, currentStatus, desiredStatus)) {

			ILogProvider logProvider = fetchLogProvider();
			logProvider.logError(new StringBuilder("Invalid transition in InstanceMgr for Event: ").append(event).append(" from status ").append(currentStatus).append(" to status ").append(desiredStatus).toString());
			return instance;
		}

		EventInstance instanceInside = instance;
		
		// the agent is taken from the generating unit's instance or from the event
		instanceInside = setRunningAgent(instance);

		// Example: an instance just made by createInstance is not yet persisted, so it is
		// persisted; a stored one is merged, and the merged copy is kept.
		if (instanceInside.checkPersisted()) {
			instanceInside = merge(instanceInside);
		} else {
			persist(instanceInside);
		}

		getHistoryMgr().createAssociateAndPersistHistory(instanceInside, desiredStatus);

		// A null timestamp leaves the end date as it was; setEventTimeStatus always passes a
		// non-null one.
		if (timeStamp != null) {
			instanceInside.setEndDateTime(timeStamp);
		}
		
		// For a time event reaching a final status, the start date is set equal to the end date.
		if ((visitor.isEntityEventTime()) && (desiredStatus.isFinalStatus())) {
			instanceInside.setStartDateTime(instanceInside.getEndDateTime());
		}

		Assert.isNotNull(instanceInside.getLastHistoryEntry(), "The Instance must have an associated History at this point");

		// The message carries the agent chosen by setRunningAgent.
		sendMessageToDispatcher(event, instanceInside.getAgent());

		return instanceInside;
	}

	/**
	 * Sets the agent on the given instance and returns that same object. For an event generated by
	 * an execution unit, it copies the agent of the unit's last instance and asserts that the unit
	 * and its instance exist. For other events reached through visitEvent, the event manager's
	 * agent is used, and only when it is non-null.
	 */
	private EventInstance setRunningAgent(final EventInstance instance) throws AgileException {
		instance.getObjectDefinition().accept(new Visitor() {
			@Override
			public void visitEventExecutionUnit(ObjEventExecutionUnit event) throws AgileException {
				super.visitEventExecutionUnit(event);
				
				ObjExecutionUnit unit = event.getExecutionUnit();
				Assert.isNotNull(unit);
				Assert.isNotNull(unit.getLastInstanceRef());

				instance.setAgent(unit.getLastInstanceRef().getAgent());
			}
			
			@Override
			public void visitEvent(ObjEvent event) throws AgileException {
				super.visitEvent(event);
				processCommonEvent(event);
			}

			private void processCommonEvent(ObjEvent event) throws AgileException {
				ObjAgent agent = getEventMgr().getAgent(event);
				if (agent != null) {
					instance.setAgent(agent);
				}
			}
		});
		
		return instance;
	}

	@Override
	public <T extends Instance> T initialize(T instance) throws AgileNoResultException, AgileDaoException {
		Assert.isNotNull(instance, "Cannot have a null Obj as parameter");

		T returnInstance = instance;
		if (returnInstance.checkPersisted()) {
			returnInstance = findByUuid(instance);
			returnInstance.initialize();
			
			if (returnInstance.getObjectDefinition() != null) {
				returnInstance.getObjectDefinition().initializeAll();
			}
		}
		return returnInstance;
	}

	@Override
	public Instance getLastInstance(ObjInstantiable instantiable) throws AgileException {
		Assert.isNotNull(instantiable, "Cannot have a null Obj as parameter");

		final List<Instance> returnValue = new ArrayList<Instance>();

		instantiable.accept(new Visitor() {
			public void visitEvent(ObjEvent event) throws AgileException {
				super.visitEvent(event);
				returnValue.add(getLastInstance(event));
			}

			public void visitExecutionUnit(ObjExecutionUnit executionUnit) throws AgileException {
				super.visitExecutionUnit(executionUnit);
				returnValue.add(getLastInstance(executionUnit));
			}
		});

		if (returnValue.size() < 1) {
			throw new AgileNoResultException();
		}

		return returnValue.get(0);
	}

	@Override
	public ExecutionUnitInstance getLastInstance(ObjExecutionUnit unit) throws AgileException {
		Assert.isNotNull(unit, "Cannot have a null Obj as parameter");
		if (unit.getLastInstanceRef() == null) {
			throw new AgileNoResultException();
		}

		EntityVisitor visitor = new EntityVisitor(unit.getLastInstanceRef());
		return initialize(visitor.getExecutionUnitInstance());
	}

	@Override
	public EventInstance getLastInstance(ObjEvent event) throws AgileException {
		Assert.isNotNull(event, "Cannot have a null Obj as parameter");
		if (event.getLastInstanceRef() == null) {
			throw new AgileNoResultException();
		}

		EntityVisitor visitor = new EntityVisitor(event.getLastInstanceRef());
		return initialize(visitor.getEventInstance());
	}

	@Override
	public void setLastInstance(ObjInstantiable instantiable, Instance entry) throws AgileException {
		Assert.isNotNull(instantiable);
		Assert.isNotNull(entry);

		instantiable.addLastInstance(entry);

		getBaseMgr().merge(instantiable);
	}

	@Override
	public void deleteAllInstancesAndHistoryEntries(IConnection connection) throws AgileException {
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");

		IInstanceDao instanceDao = DAOFactory.getDAOFactory(connection).getDAOService(IInstanceDao.class);
		instanceDao.deleteAllInstancesAndHistoryEntries();
	}

	@Override
	public void unlinkInstances(ObjInstantiable obj) throws AgileException {
		Assert.isNotNull(obj, "Cannot have a null Obj as parameter");

		IConnection connection = getConnectionMgr().getConnection(obj);

		IInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IInstanceDao.class);
		dao.unlinkInstances(obj);
	}

	@Override
	public void unlinkAgentFromInstances(ObjAgent agent) throws AgileException {
		IConnection connection = getConnectionMgr().getConnection(agent);

		IInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IInstanceDao.class);
		dao.unlinkAgentFromInstances(agent);
	}

	@Override
	public void rerunExecutionUnit(ObjExecutionUnit unit) throws AgileException {
		JoinPoint joinPoint = Factory.makeJP(rerunExecutionUnitJoinPoint, this, this, unit);
		AuthorizationAspect.aspectOf().authorizeExecuteExecutionUnitRerun(joinPoint);

		List<ObjExecutionUnit> allParents = (List<ObjExecutionUnit>) getExecutionUnitMgr().getTopGroupAndParents(unit).get("Parents");
		rerun(unit);
		for (ObjExecutionUnit parent : allParents) {
			updateUnitStatus(getExecutionUnitMgr().initialize(parent), EnmInstanceStatus.RUNNING, 0);
		}
	}

	@Override
	public void rerunEvent(ObjEvent event) throws AgileException {
		JoinPoint joinPoint = Factory.makeJP(rerunEventJoinPoint, this, this, event);
		AuthorizationAspect.aspectOf().authorizeExecuteEventRerun(joinPoint);

		if (event.getLastInstanceRef() == null || event.getLastInstanceRef().retrieveStatus() == null) {
			throw new AgileException("Cannot rerun object without previous execution");
		}

		Map<String, ?> topGroupAndParents = getEventMgr().getTopGroupAndParents(event);
		ObjGroup topGroup = (ObjGroup) ((Set<?>) topGroupAndParents.get("Top Group")).iterator().next();
		if (topGroup != null && topGroup.getLastInstanceRef() != null && topGroup.getLastInstanceRef().retrieveStatus() != null) {
			if (!topGroup.getLastInstanceRef().retrieveStatus().isFinalStatus()) {
				throw new AgileException("Cannot rerun while Top Group is not in final status");
			}
		}

		Set<ObjExecutionUnit> allParents = (Set<ObjExecutionUnit>) topGroupAndParents.get("Parents");
		unlinkLogicEventParticipants(event);

		rerun(event);
		for (ObjExecutionUnit parent : allParents) {
			updateUnitStatus(getExecutionUnitMgr().initialize(parent), EnmInstanceStatus.RERUN, 0);
		}
	}

	/**
	 * Resets an event to INITIALIZED when its last history is FALSE and it is not a logic event,
	 * or when it is generated by a unit whose instance is INITIALIZED. Example: a logic event in
	 * FALSE that is not generated stays FALSE. The last history entry must be non-null.
	 */
	private void rerun(ObjEvent rerunEvent) throws AgileException {
		boolean parentIsInitialized = false;

		if (rerunEvent instanceof ObjEventExecutionUnit) {
			ObjEventExecutionUnit generetedEvent = (ObjEventExecutionUnit) rerunEvent;
			EnmInstanceStatus status = generetedEvent.getExecutionUnit().getLastInstanceRef().retrieveStatus();
			if (EnmInstanceStatus.INITIALIZED.equals(status)) {
				parentIsInitialized = true;
			}
		}

		if ((EnmInstanceStatus.FALSE.equals(rerunEvent.getLastInstanceRef().getLastHistoryEntry().getStatus()) && !Enms.EVENT_LOGIC.equals(rerunEvent.getObjType()))
				|| parentIsInitialized) {
			updateEventStatus(rerunEvent, EnmInstanceStatus.INITIALIZED);
		}
	}

	/**
	 * Resets a unit when its last history is FAILURE, or when its trigger's instance has an
	 * INITIALIZED history. Both history entries that are read must be non-null.
	 */
	private void rerun(ObjExecutionUnit rerunUnit) throws AgileException {
		ObjEvent triggeredBy = rerunUnit.getTriggeredBy();
		Instance triggeredByInstance = null;
		if (triggeredBy != null) {
			triggeredByInstance = triggeredBy.getLastInstanceRef();
		}
		if (EnmInstanceStatus.FAILURE.equals(rerunUnit.getLastInstanceRef().getLastHistoryEntry().getStatus())
				|| (triggeredByInstance != null && EnmInstanceStatus.INITIALIZED.equals(triggeredByInstance.getLastHistoryEntry().getStatus()))) {
			rerunUpdateExecutionUnit(rerunUnit);
		}
	}

	/**
	 * Only a logic event reaches visitLogicEvent, where the DAO of its connection unlinks its
	 * participant instances; other events are left untouched.
	 */
	private void unlinkLogicEventParticipants(ObjEvent event) throws AgileException {
		event.accept(new Visitor() {
			@Override
			public void visitLogicEvent(ObjEventLogic logic) throws AgileException {
				IConnection connection = getConnectionMgr().getConnection(logic);
				IEventInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEventInstanceDao.class);
				dao.unlinkParticipantsInstances(logic);
			}
		});

	}

	/**
	 * Groups move to RERUN and tasks to INITIALIZED, both with a retry count of 0.
	 */
	private void rerunUpdateExecutionUnit(ObjExecutionUnit rerunUnit) throws AgileException {
		if (Enms.GROUP.equals(rerunUnit.getObjType())) {
			updateUnitStatus(rerunUnit, EnmInstanceStatus.RERUN, 0);
		} else {
			updateUnitStatus(rerunUnit, EnmInstanceStatus.INITIALIZED, 0);
		}
	}

	@Override
	public List<ExecutionUnitInstance> getLastInstancesOfTasks(IConnection connection, List<ObjInstantiable> objectDefinitions, int retryCount, List<EnmInstanceStatus> statuses, List<ObjAgent> agents)
			throws AgileException {
		IInstanceDao instanceDao = DAOFactory.getDAOFactory(connection).getDAOService(IInstanceDao.class);
		return instanceDao.getLastInstancesOfTasks(objectDefinitions, retryCount, statuses, agents);
	}

	@Override
	public List<ExecutionUnitInstance> getLastInstancesOfGroups(IConnection connection, List<ObjInstantiable> group, int retryCount, List<EnmInstanceStatus> statuses) throws AgileException {
		IInstanceDao instanceDao = DAOFactory.getDAOFactory(connection).getDAOService(IInstanceDao.class);
		return instanceDao.getLastInstancesOfGroups(group, retryCount, statuses);
	}

	@Override
	public void persist(InstanceProperties eventFileProperties) throws AgileException {
		getBaseMgr().persist(eventFileProperties);
	}

	@Override
	public InstanceProperties getInstanceProperties(Instance instance) throws AgileException {
		Assert.isNotNull(instance);
		IConnection connection = getConnectionMgr().getConnection(instance);
		IInstanceDao instanceDao = DAOFactory.getDAOFactory(connection).getDAOService(IInstanceDao.class);
		return instanceDao.findPropertiesForInstance(instance);
	}

	/**
	 * The connection is chosen per entity, so each query runs against the repository that holds
	 * that entity.
	 */
	private ICoreDAO getCoreDAO(AgileEntity entity) {
		IConnection connection = getConnectionMgr().getConnection(entity);
		return getConnectionMgr().getCoreDAO(connection);
	}

	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}

	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}

	public IEventMgr getEventMgr() {
		return eventMgr;
	}

	public void setEventMgr(IEventMgr eventMgr) {
		this.eventMgr = eventMgr;
	}

	public IExecutionUnitMgr getExecutionUnitMgr() {
		return executionUnitMgr;
	}

	public void setExecutionUnitMgr(IExecutionUnitMgr executionUnitMgr) {
		this.executionUnitMgr = executionUnitMgr;
	}

	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

	public IHistoryMgr getHistoryMgr() {
		return historyMgr;
	}

	public void setHistoryMgr(IHistoryMgr historyMgr) {
		this.historyMgr = historyMgr;
	}

	public IStateMgr getStateMgr() {
		return stateMgr;
	}

	public void setStateMgr(IStateMgr stateMgr) {
		this.stateMgr = stateMgr;
	}

	public ILogMgr getLogMgr() {
		return logMgr;
	}

	public void setLogMgr(ILogMgr logMgr) {
		this.logMgr = logMgr;
	}

	public void setTimeMgr(ITimeMgr timeMgr) {
		this.timeMgr = timeMgr;
	}

	public ITimeMgr getTimeMgr() {
		return timeMgr;
	}

	public IDispatcherMgr getDispatcherMgr() {
		return dispatcherMgr;
	}

	public void setDispatcherMgr(IDispatcherMgr dispatcherMgr) {
		this.dispatcherMgr = dispatcherMgr;
	}

	public IServiceTimerMgr getServiceTimerMgr() {
		return serviceTimerMgr;
	}

	public void setServiceTimerMgr(IServiceTimerMgr serviceTimerMgr) {
		this.serviceTimerMgr = serviceTimerMgr;
	}

	/**
	 * The log provider is looked up on each call rather than kept in a field.
	 */
	private ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(InstanceMgr.class);
	}

	@Override
	public Collection<Object[]> getInstancesSinceDate(IConnection connection, Date date) throws AgileException {
		Assert.isNotNull(connection);
		Assert.isNotNull(date);
		IInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IInstanceDao.class);
		return dao.getInstancesSinceDate(date);
	}

	/**
	 * The loop index must be zero or more. initializeUnit treats a null result as meaning there is
	 * no instance for this loop yet and creates one.
	 */
	private ExecutionUnitInstance getExecutionUnitInstanceForLoop(IConnection connection, ObjExecutionUnit unit, Instance groupInstance, int loopIndex) throws AgileException {

		Assert.isNotNull(connection);
		Assert.isNotNull(unit);
		Assert.isNotNull(groupInstance);
		Assert.isTrue(loopIndex >= 0);

		IInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IInstanceDao.class);
		return dao.getExecutionUnitInstanceForLoop(unit, groupInstance, loopIndex);
	}

	/**
	 * Same contract as the unit lookup, for events; a null result makes initializeEvent create a
	 * new instance.
	 */
	private EventInstance getEventInstanceForLoop(IConnection connection, ObjEvent unit, Instance groupInstance, int loopIndex) throws AgileException {

		Assert.isNotNull(connection);
		Assert.isNotNull(unit);
		Assert.isNotNull(groupInstance);
		Assert.isTrue(loopIndex >= 0);

		IInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IInstanceDao.class);
		return dao.getEventInstanceForLoop(unit, groupInstance, loopIndex);
	}

	/**
	 * Runs as the closure body under the messaging advice. Its result depends only on the event's
	 * triggers: an event with 0 triggers gives false, and one with 1 or more gives true.
	 */
	static final boolean sendMessageToDispatcherBody(InstanceMgr instanceMgr, ObjEvent event, ObjAgent agent, JoinPoint joinPoint) {
		if (event.getTriggers().size() > 0)
			return true;
		else
			return false;
	}

	static {
		// Builds the static join point parts once, when the class loads. Each describes an
		// intercepted method by its modifiers, name, declaring type, parameter types and names,
		// declared exception and return type.
		Factory factory = new Factory("InstanceMgr.java", InstanceMgr.class);
		sendMessageJoinPoint = factory.makeSJP("method-execution",
				factory.makeMethodSig("4", "sendMessageToDispatcher", "com.zendenia.core.instance.InstanceMgr",
				"com.zendenia.core.event.bo.ObjEvent:com.zendenia.core.agent.bo.ObjAgent", "event:agent", "com.zendenia.core.exceptions.AgileDaoException", "boolean"),
				228);

		rerunExecutionUnitJoinPoint = factory.makeSJP("method-execution", factory
				.makeMethodSig("1", "rerunExecutionUnit", "com.zendenia.core.instance.InstanceMgr", "com.zendenia.core.executionUnit.bo.ObjExecutionUnit",
				"unit", "com.zendenia.core.exceptions.AgileException", "void"), 1197);

		rerunEventJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "rerunEvent", "com.zendenia.core.instance.InstanceMgr", "com.zendenia.core.event.bo.ObjEvent", "event",
				"com.zendenia.core.exceptions.AgileException", "void"), 1211);
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Assigned in the static block and passed to Factory.makeJP whenever sendMessageToDispatcher
	 * builds its join point.
	 */
	private static JoinPoint.StaticPart sendMessageJoinPoint;

	/**
	 * Static part for rerunExecutionUnit's authorization join point, assigned in the static block.
	 */
	private static JoinPoint.StaticPart rerunExecutionUnitJoinPoint;

	/**
	 * Static part for rerunEvent's authorization join point, assigned in the static block.
	 */
	private static JoinPoint.StaticPart rerunEventJoinPoint;
}
