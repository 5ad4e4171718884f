/*
 * Manages events: their links to the execution units they trigger and to the logic events they
 * take part in, their persistence and deletion, and the status of their latest instance. Logic
 * events get a status computed from the fresh latest instances of their participants, using the
 * NOT, AND and OR rules. External events can be set or toggled by hand. Group rules for triggers
 * and participations are checked before saving. Most work goes to injected managers or to DAOs
 * looked up from a connection, so every setter must be called before the matching methods are
 * used.
 */
package com.zendenia.core.event;

import com.zendenia.core.App;
import com.zendenia.core.Visitor;
import com.zendenia.core.agent.IAgentMgr;
import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.enumeration.EnmEventLogicType;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.event.dao.IEventDao;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileInvalidOperationException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileNotImplemented;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.executionUnit.IExecutionUnitMgr;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.history.IHistoryMgr;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.instance.dao.IEventInstanceDao;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.messages.ExceptionMessages;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;
import com.zendenia.util.StringUtil;
import com.zendenia.util.reflectdiff.ReflectHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no state of its own beyond the injected collaborators; each field stays null until its
 * setter runs, and methods that reach an unset one fail on the null.
 */
public class EventMgr implements IEventMgr {

    private IBaseMgr baseMgr;
    private IAgentMgr agentMgr;
    private IHistoryMgr historyMgr;
    private IInstanceMgr instanceMgr;
    private IConnectionMgr connectionMgr;
    private IExecutionUnitMgr executionUnitMgr;

    /**
     * Detaches the event from every relation before the instance unlink and the final delete, so
     * the deleted event leaves no dangling participant, participation or trigger links behind.
     */
    public void deleteEvent(ObjEvent event) throws AgileException {

        // The visitor acts only when the event is a logic event, emptying its own participant set;
        // other event kinds pass through untouched.
        event.accept(new Visitor() {

            public void visitLogicEvent(ObjEventLogic eventLogic) throws AgileException {
                // Iterates a copy because removeParticipant changes the live set, and removing
                // from a standard collection while iterating it throws
                // ConcurrentModificationException.
                for (ObjEvent e : new ArrayList<ObjEvent>(eventLogic.getParticipants())) {
                    eventLogic.removeParticipant(e);
                }
            }
        });

        // Same copy-then-remove pattern, this time detaching the event from every logic event it
        // participates in.
        for (ObjEventLogic logic : new ArrayList<ObjEventLogic>(event.getParticipations())) {
            logic.removeParticipant(event);
        }

        for (ObjExecutionUnit triggered : new ArrayList<ObjExecutionUnit>(event.getTriggers())) {
            event.removeTriggers(triggered);
        }

        // Instances are unlinked before the delete so that no instance still points at the removed
        // event.
        getInstanceMgr().unlinkInstances(event);
        getBaseMgr().delete(event);
    }

    public void persist(ObjEvent event) throws AgileException {
        // The event is saved first, so its last instance is persisted against an already saved
        // event.
        getBaseMgr().persist(event);
        // persist the last instance of the event if it has never been saved
        Instance lastInstance = event.getLastInstanceRef();
        // A null version marks an instance that has never been saved; instances that already have
        // a version are left to their own updates.
        if (lastInstance != null && lastInstance.getVersion() == null) {
            getInstanceMgr().persist(lastInstance);
        }
    }

    public Set<ObjExecutionUnit> getTriggers(ObjEvent event) {
        Assert.isNotNull(event);
        return event.getTriggers();
    }

    public void addTriggerTo(ObjEvent event, ObjExecutionUnit executionUnit) {
        Assert.isNotNull(event);
        Assert.isNotNull(executionUnit);
        event.addTriggers(executionUnit);
    }

    public void removeTriggerTo(ObjEvent event, ObjExecutionUnit executionUnit) throws AgileNoResultException {
        Assert.isNotNull(event);
        Assert.isNotNull(executionUnit);
        event.removeTriggers(executionUnit);
    }

    public Set<ObjEventLogic> getParticipations(ObjEvent event) {
        Assert.isNotNull(event);
        return event.getParticipations();
    }

    public void addParticipation(ObjEvent event, ObjEventLogic eventLogic) throws AgileException {
        Assert.isNotNull(event);
        Assert.isNotNull(eventLogic);
        // Rejects a duplicate link instead of adding it again, so each logic event lists a
        // participant at most once.
        if (this.getParticipations(event).contains(eventLogic)) {
            throw new AgileException("ObjEvent already participates to this ObjEventLogic.");
        }
        // A NOT logic takes exactly one participant: the first add succeeds, and any later add
        // throws, even for a different event.
        if (EnmEventLogicType.LOGICAL_NOT.equals(eventLogic.getOperand()) && eventLogic.getParticipants().size() != 0) {
            throw new AgileException("Event logic NOT already has a participant");
        } else {
            eventLogic.addParticipant(event);
        }
    }

    public void removeParticipation(ObjEvent event, ObjEventLogic eventLogic) {
        Assert.isNotNull(event);
        Assert.isNotNull(eventLogic);
        eventLogic.removeParticipant(event);
    }

    /**
     * Returns null when the event has no agent. A plain agent is returned through AgentVisitor, a
     * cluster throws AgileNotImplemented, and any other agent kind leaves the visitor's result
     * null.
     */
    public ObjAgent getAgent(ObjEvent event) throws AgileException {
        Assert.isNotNull(event);

        AbstractAgent abstractAgent = event.getAbstractAgent();
        if (abstractAgent == null) {
            return null;
        }

        AgentVisitor visitor = new AgentVisitor();
        abstractAgent.accept(visitor);
        return visitor.getAgent();
    }

    public Set<ObjEvent> getParticipants(ObjEventLogic eventLogic) {
        Assert.isNotNull(eventLogic);
        return eventLogic.getParticipants();
    }

    public ObjEvent setLastInstance(ObjEvent objEvent, EventInstance entry) throws AgileException {
        Assert.isNotNull(objEvent);
        Assert.isNotNull(entry);
        objEvent.addLastInstance(entry);
        return objEvent;
    }

    public ObjEvent findByUuid(ObjEvent event) throws AgileNoResultException, AgileDaoException {
        return this.getBaseMgr().findByUuid(event);
    }

    public <T extends ObjEvent> T merge(T event) throws AgileException {
        return this.getBaseMgr().merge(event);
    }

    public <T extends ObjEvent> T initialize(T event) throws AgileNoResultException, AgileDaoException {
        return this.getBaseMgr().initialize(event);
    }

    /**
     * Events that have no latest instance yet get one created with status INITIALIZED. Those
     * instances go straight into the result and are dropped from the DAO query. The remaining
     * events are loaded in one DAO call. Every returned instance and its object definition are
     * then initialized before return.
     */
    @SuppressWarnings("unchecked")
    public List<Instance> getInstancesForEvents(IConnection connection, Collection<? extends ObjEvent> events) throws AgileException {
        Assert.isNotNull(events, "Cannot have a null Obj as parameter");
        List<Instance> returnList = new ArrayList<Instance>();
        List<ObjEvent> eventsWithInstances = new ArrayList<ObjEvent>(events);
        for (ObjEvent event : events) {
            if (event.getLastInstanceRef() == null) {
                // setStatus returns the event it worked on, and the loop variable is replaced by
                // it so the removal below and the instance lookup use that returned object.
                event = getInstanceMgr().setStatus(event, EnmInstanceStatus.INITIALIZED, null);
                event.initializeAll();
                EventInstance instance = getInstanceMgr().getLastInstance(event);
                returnList.add(instance);
                eventsWithInstances.remove(event);
            }
        }

        IEventInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEventInstanceDao.class);
        // The unchecked cast covers the DAO's raw return type; its elements are assumed to be
        // Instance subclasses.
        returnList.addAll((List<? extends Instance>) dao.getInstancesForEvents(eventsWithInstances.toArray(new ObjEvent[eventsWithInstances.size()])));

        for (Instance instance : returnList) {
            instance.initialize();
            if (instance.getObjectDefinition() != null) {
                instance.getObjectDefinition().initializeAll();
            }
        }

        return returnList;
    }

    public List<Instance> getInstancesToCancel(List<Instance> currentJobs) {
        List<Instance> listToReturn = Collections.emptyList();
        return listToReturn;
    }

    /**
     * With needsAgent true, execution-generated and external events are dropped. With needsAgent
     * false, the DAO collection is returned as is.
     */
    public Collection<ObjEvent> getAllEvents(IConnection connection, boolean needsAgent) throws AgileException {
        Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
        IEventDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEventDao.class);
        Collection<ObjEvent> events = dao.findAll(ObjEvent.class);
        if (!needsAgent) {
            return events;
        }
        Collection<ObjEvent> filtered = new ArrayList<ObjEvent>();
        for (ObjEvent event : events) {
            if (Enms.EVENT_EXECUTION.equals(event.getObjType()) || Enms.EVENT_EXTERNAL.equals(event.getObjType())) {
                continue;
            }
            filtered.add(event);
        }
        return filtered;
    }

    public Collection<ObjEvent> getAllEvents(IConnection connection) throws AgileException {
        return this.getAllEvents(connection, false);
    }

    /**
     * Re-reads each participant by UUID so that its latest instance is current, skips participants
     * with no instance, and keeps only instances that are EventInstance. If one or more of them is
     * missing from the logic instance's recorded participants, the whole current list is returned,
     * not only the new ones. Example: the logic instance recorded a1 and b1, and the current
     * instances are a2 and b1, so both a2 and b1 are returned.
     */
    private Collection<EventInstance> getUnprocessedInstances(EventInstance eventLogicInstance, Set<ObjEvent> participants) throws AgileException {
        // get ready for valuation
        final List<EventInstance> currentParticipantsInstances = new ArrayList<EventInstance>(participants.size());
        for (ObjEvent participant : participants) {
            ObjEvent refreshedParticipant = this.getBaseMgr().findByUuid(participant);
            Instance last = refreshedParticipant.getLastInstanceRef();
            if (last == null) {
                continue;
            }
            last.accept(new Visitor() {

                public void visitEventInstance(EventInstance instance) {
                    currentParticipantsInstances.add(instance);
                }

            });
        }
        if (!this.needEvaluation(currentParticipantsInstances, eventLogicInstance.getParticipants())) {
            // Tous les nouveaux statuses sont déjà dans l'instance de l'Event
            currentParticipantsInstances.clear();
        }
        return currentParticipantsInstances;
    }

    /**
     * True as soon as one current instance is absent from the recorded set; an empty current list
     * gives false.
     */
    private boolean needEvaluation(List<EventInstance> currentParticipantsInstances, Set<EventInstance> oldParticipantsInstances) {
        for (EventInstance instance : currentParticipantsInstances) {
            if (!oldParticipantsInstances.contains(instance)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds one status per unprocessed instance, read from its last history entry. Equal statuses
     * are kept as separate entries, so the count matches the number of participants that have
     * instances.
     */
    private Collection<EnmInstanceStatus> getUnprocessedStatuses(EventInstance eventLogicInstance, Set<ObjEvent> participants) throws AgileException {
        Collection<EventInstance> unprocessedInstances = this.getUnprocessedInstances(eventLogicInstance, participants);
        // fetch status from Instances
        Collection<EnmInstanceStatus> statuses = new ArrayList<EnmInstanceStatus>(unprocessedInstances.size());
        for (EventInstance instance : unprocessedInstances) {
            statuses.add(instance.getLastHistoryEntry().getStatus());
        }
        return statuses;
    }

    /**
     * A trigger fires the unit only when the event's current status is TRUE.
     */
    public boolean isTriggeringEvent(ObjEvent trigger, ObjExecutionUnit unit) throws AgileException {
        this.fetchLogProvider().logBeginMethod(trigger, unit);
        Assert.isNotNull(trigger);
        Assert.isNotNull(unit);
        return this.checkEvent(trigger, unit, EnmInstanceStatus.TRUE);
    }

    /**
     * An event bypasses the unit only when its current status is FALSE.
     */
    public boolean isBypassingEvent(ObjEvent trigger, ObjExecutionUnit unit) throws AgileException {
        this.fetchLogProvider().logBeginMethod(trigger, unit);
        Assert.isNotNull(trigger);
        Assert.isNotNull(unit);
        return this.checkEvent(trigger, unit, EnmInstanceStatus.FALSE);
    }

    /**
     * Returns false when there is no instance or status. For events that are not generated and sit
     * outside any group, it also returns false once this unit has already run for the event.
     * Otherwise it returns true only if the status equals one of the candidates.
     */
    private boolean checkEvent(ObjEvent event, ObjExecutionUnit unit, EnmInstanceStatus... statuses) throws AgileException {
        EnmInstanceStatus status;
        try {
            Instance instance = this.getInstanceMgr().getLastInstance(event);
            status = this.getInstanceMgr().getStatus(instance);
        } catch (AgileNoResultException e) {
            this.fetchLogProvider().trace("no instance or status");
            return false;
        }

        EntityVisitor visitor = new EntityVisitor(event);
        // Generated events and events inside a group skip the already-run check, so their status
        // alone decides the result.
        if ((!visitor.isEventGenerated()) && (event.getGroup() == null) && this.getInstanceMgr().alreadyRun(unit, event)) {
            this.fetchLogProvider().trace("instance already processed");
            return false;
        }

        for (EnmInstanceStatus candidate : statuses) {
            if (candidate.equals(status)) {
                this.fetchLogProvider().trace("check event is true");
                return true;
            }
        }

        this.fetchLogProvider().trace("check event is false");
        return false;
    }

    /**
     * Does nothing while the participants cannot yet decide a status. When a status is decided and
     * the current instance is not INITIALIZED, initializeEvent is called first, then the new
     * status is set, logged with the event's property details, and dependency references are
     * refreshed. The event is expected to already have a last instance.
     */
    public void updateStatus(ObjEventLogic event) throws AgileException {
        Assert.isNotNull(event, "Instance should not be null");

        EnmInstanceStatus nextStatus = this.getNextStatus(event);

        if (nextStatus == null) {
            return;
        }

        if (!EnmInstanceStatus.INITIALIZED.equals(event.getLastInstanceRef().retrieveStatus())) {
            getInstanceMgr().initializeEvent(event, 0);
        }
        getInstanceMgr().setStatus(event, nextStatus, null);

        String instanceDetail = new StringBuilder("Properties\n\n").append(ReflectHelper.getFormattedPropertiesDetails(event)).toString();
        // Log informations every times a change in the instance is made
        // to this event
        App.getLogMgr().addLog(event, instanceDetail, event.getLastInstanceRef(), null, EnmLogType.INFO);
        this.getInstanceMgr().setDependenciesReferences(event);
    }

    /**
     * Returns null for 'no decision yet'. Empty unprocessed statuses mean nothing new happened
     * since the last evaluation. For AND or OR this gives null, because the size check fails while
     * participants is non-empty.
     */
    private EnmInstanceStatus getNextStatus(ObjEventLogic event) throws AgileException {
        if (event.getParticipants().isEmpty()) {
            return null;
        }

        // get ready for evaluation
        final EventInstance instance = getInstanceMgr().getLastInstance(event);
        final Collection<EnmInstanceStatus> unprocessedStatuses = this.getUnprocessedStatuses(instance, event.getParticipants());

        // NOT inverts its single participant: TRUE gives FALSE, and any other decided status gives
        // TRUE. An INITIALIZED participant, or no unprocessed instance, gives null.
        if (EnmEventLogicType.LOGICAL_NOT.equals(event.getOperand())) {
            Assert.isTrue(unprocessedStatuses.size() <= 1, "A NOT event can have at most one participant.");
            if (unprocessedStatuses.isEmpty()) {
                return null;
            }
            final EnmInstanceStatus participantStatus = unprocessedStatuses.iterator().next();
            if (EnmInstanceStatus.INITIALIZED.equals(participantStatus)) {
                return null;
            }
            return EnmInstanceStatus.TRUE.equals(participantStatus) ? EnmInstanceStatus.FALSE : EnmInstanceStatus.TRUE;
        }

        // AND example with 3 participants: unprocessed [TRUE, TRUE] waits (null) because one is
        // missing; [TRUE, FALSE, TRUE] gives FALSE. With short-circuit on, a single FALSE gives
        // FALSE at once, even before every participant has a status.
        if (EnmEventLogicType.LOGICAL_AND.equals(event.getOperand())) {
            if (event.isShortCircuit() && unprocessedStatuses.contains(EnmInstanceStatus.FALSE)) {
                return EnmInstanceStatus.FALSE;
            }
            if (!(event.getParticipants().size() == unprocessedStatuses.size())) {
                return null;
            }
            if (unprocessedStatuses.contains(EnmInstanceStatus.INITIALIZED)) {
                return null;
            }
            if (unprocessedStatuses.contains(EnmInstanceStatus.FALSE)) {
                return EnmInstanceStatus.FALSE;
            }
            return EnmInstanceStatus.TRUE;
        }
        // OR mirrors AND: with short-circuit on, any TRUE decides at once. Otherwise all
        // participants must report a non-INITIALIZED status, and one TRUE gives TRUE, while
        // [FALSE, FALSE, FALSE] gives FALSE.
        if (EnmEventLogicType.LOGICAL_OR.equals(event.getOperand())) {
            if (event.isShortCircuit() && unprocessedStatuses.contains(EnmInstanceStatus.TRUE)) {
                return EnmInstanceStatus.TRUE;
            }
            if (!(event.getParticipants().size() == unprocessedStatuses.size())) {
                return null;
            }
            if (unprocessedStatuses.contains(EnmInstanceStatus.INITIALIZED)) {
                return null;
            }
            if (unprocessedStatuses.contains(EnmInstanceStatus.TRUE)) {
                return EnmInstanceStatus.TRUE;
            }
            return EnmInstanceStatus.FALSE;
        }
        // Any operand other than NOT, AND or OR is rejected here rather than treated as undecided.
        throw new AgileNotImplemented(String.format("Unknown logic operand %s", event.getOperand()));
    }

    /**
     * Required to implement the dirty-check of a status of an event.
     * 
     * @throws AgileException
     */
    public ObjEventExternal updateStatus(ObjEventExternal event, EnmInstanceStatus desiredStatus, boolean forceNewInstance) throws AgileException {
        Assert.isNotNull(event);
        Assert.isNotNull(desiredStatus);

        // Works on the initialized copy, so the status check and the update both see the loaded
        // state of the event.
        final ObjEventExternal refreshed = this.initialize(event);
        EnmInstanceStatus current = null;
        try {
            current = this.getInstanceMgr().getStatus(refreshed);
        } catch (AgileNoResultException e) {
            // there is no instance
        }
        // Inside a group the current status must be INITIALIZED; an event with no instance at all
        // (current null) is rejected too.
        if (refreshed.getGroup() != null && !EnmInstanceStatus.INITIALIZED.equals(current)) {
            throw new AgileInvalidOperationException("Event external in a group has to be initialized before changing its status.");
        }
        // Example: current TRUE, desired TRUE, force false returns the event unchanged; with force
        // true, setStatus runs again and records the status anew.
        if (current != null && current.equals(desiredStatus) && !forceNewInstance) {
            return refreshed;
        }
        return this.getInstanceMgr().setStatus(refreshed, desiredStatus, null);
    }

    public ObjEventExternal toggle(ObjEventExternal event) throws AgileException {
        Assert.isNotNull(event, "Cannot have a null Obj as parameter");

        ObjEventExternal refreshed = this.initialize(event);
        EnmInstanceStatus current = null;
        try {
            current = this.getInstanceMgr().getStatus(refreshed);
        } catch (AgileNoResultException e) {
            // there is no instance
        }
        // Toggling needs a decided status; no instance or INITIALIZED throws. TRUE becomes FALSE,
        // and any other status becomes TRUE.
        if (current == null || EnmInstanceStatus.INITIALIZED.equals(current)) {
            throw new AgileInvalidOperationException("In order to toggle an external event, it has to be either True or False already.");
        }
        return EnmInstanceStatus.TRUE.equals(current) ? this.getInstanceMgr().setStatus(refreshed, EnmInstanceStatus.FALSE, null)
                : this.getInstanceMgr().setStatus(refreshed, EnmInstanceStatus.TRUE, null);
    }

    public void setCalendar(ObjEventTime eventTime, ObjCalendar calendar) {
        Assert.isNotNull(eventTime);
        Assert.isNotNull(calendar);
        eventTime.setCalendar(calendar);
    }

    public ObjCalendar getCalendar(ObjEventTime eventTime) {
        Assert.isNotNull(eventTime);
        return eventTime.getCalendar();
    }

    public void removeCalendar(ObjEventTime eventTime, ObjCalendar calendar) {
        Assert.isNotNull(eventTime);
        Assert.isNotNull(calendar);
        // Clears the calendar whatever it is; the calendar argument is only null-checked and never
        // compared with the current one.
        eventTime.setCalendar(null);
    }

    /**
     * Two rule sets apply. A top-level event that is not generated may only trigger units outside
     * groups and take part in logic events outside groups; execution-generated participations are
     * exempt. An event in a group, or a generated event, must keep its triggers and participations
     * in its own group, with further limits for generated events. The first rule broken throws
     * AgileValidationException.
     */
    public void validateEventConnections(ObjEvent event) throws AgileValidationException {
        Assert.isNotNull(event, "Cannot have a null Obj as parameter");
        // Check mutual connections between Event and Group
        if ((event.getGroup() == null) && !(event instanceof ObjEventExecutionUnit)) {
            for (ObjExecutionUnit trigged : event.getTriggers()) {
                if (trigged.getGroup() != null) {
                    throw new AgileValidationException(StringUtil.makeString("", "Event should not trigger inside a group", ": ",
                            event.getName() + " triggers unit " + trigged.getName() + " in group " + trigged.getGroup()));
                }
            }
            for (ObjEvent participation : event.getParticipations()) {
                if (Enms.EVENT_EXECUTION.equals(participation.getObjType())) {
                    continue;
                }
                if (participation.getGroup() != null) {
                    throw new AgileValidationException(StringUtil.makeString("", "Event should not trigger inside a group", ": ", event.getName()));
                }
            }

        } else {
            for (ObjExecutionUnit trigged : event.getTriggers()) {
                // A generated event outside any group may not trigger a unit that is also outside
                // any group.
                if (event instanceof ObjEventExecutionUnit && (event.getGroup() == null) && (trigged.getGroup() == null)) {
                    throw new AgileValidationException(StringUtil.makeString("", ExceptionMessages.INVALID_ROOT_TRIGGERING, ": ", event.getName() + " - " + trigged.getName()));
                }
                if ((event.getGroup() == null) && (trigged.getGroup() != null)) {
                    throw new AgileValidationException(StringUtil.makeString("", "Event should not trigger outside of its group", ": ", event.getName() + " - " + trigged.getName()));
                }
                // Reached only when the event has a group: a top-level generated event has already
                // thrown on one of the two checks above, so this equals call never runs on a null
                // group.
                if (!event.getGroup().equals(trigged.getGroup())) {
                    throw new AgileValidationException(StringUtil.makeString("", "Event should not trigger outside of its group", ": ", event.getName() + " - " + trigged.getName()));
                }
            }

            if (event instanceof ObjEventExecutionUnit) {
                ObjEventExecutionUnit gen = (ObjEventExecutionUnit) event;
                // A generated event may not trigger the unit it was generated from, which would
                // form a loop.
                if (event.getTriggers().contains(gen.getExecutionUnit())) {
                    throw new AgileValidationException("The Execution Unit cannot be triggered by one of its own generated events.");
                }
                if ((event.getGroup() == null) && (event.getTriggers().size() > 0)) {
                    throw new AgileValidationException(StringUtil.makeString("", "A Top Group cannot be triggered by a Generated Event", ": ", event.getName()));
                }
            }
            // Participations must sit at the same group level. Two top-level events pass, a
            // top-level event paired with a grouped one fails in either direction, and two grouped
            // events pass only when their groups are equal.
            for (ObjEvent participation : event.getParticipations()) {
                if ((event.getGroup() == null) && (participation.getGroup() != null)) {
                    throw new AgileValidationException(StringUtil.makeString("", "Event should not participate in a different group than the current one", ": ", event.getName() + " - " + participation.getName()));
                }
                if ((event.getGroup() != null) && (participation.getGroup() == null)) {
                    throw new AgileValidationException(StringUtil.makeString("", "Event should not participate in a different group than the current one", ": ", event.getName() + " - " + participation.getName()));
                }
                if ((event.getGroup() != null) && !event.getGroup().equals(participation.getGroup())) {
                    throw new AgileValidationException(StringUtil.makeString("", "Event should not participate in a different group than the current one", ": ", event.getName() + " - " + participation.getName()));
                }
            }
        }
    }

    /**
     * Returns the group's own event set rather than a copy; size() is called on it and its result
     * is discarded.
     */
    public Set<ObjEvent> getChildren(ObjGroup parent) {
        Assert.isNotNull(parent);
        Set<ObjEvent> children = parent.getEvents();
        children.size();
        return children;
    }

    public List<ObjEvent> getEventsWithParent(IConnection connection, ObjGroup parent, Class<? extends ObjEvent> clazz) throws AgileException {
        return this.getConnectionMgr().getCoreDAO(connection).getEventsWithParent(parent, clazz);
    }

    /**
     * The DAO is reached through the connection resolved for this agent, and the count is limited
     * to instances newer than the given date.
     */
    public int countRecentEventInstances(AbstractAgent agent, Date youngerThan) throws AgileException {
        IConnection connection = this.getConnectionMgr().getConnection(agent);
        IEventInstanceDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEventInstanceDao.class);
        return dao.countRecentEventInstances(agent, youngerThan);
    }

    /**
     * Walks up the group chain from the event's group and gathers every ancestor under 'Parents'
     * and the outermost one under 'Top Group'. Example: the event is in G1, G1 is in G2, and G2
     * has no group, so Parents is {G1, G2} and Top Group is {G2}. A top-level event gives Top
     * Group {null} and empty Parents.
     */
    public Map<String, Set<ObjExecutionUnit>> getTopGroupAndParents(ObjEvent event) {
        Assert.isNotNull(event, "Cannot have a null Obj as parameter");
        Set<ObjExecutionUnit> topGroup = new HashSet<ObjExecutionUnit>();
        Set<ObjExecutionUnit> parents = new HashSet<ObjExecutionUnit>();

        if (event.getGroup() == null) {
            topGroup.add(null);
        }
        ObjGroup parent = event.getGroup();
        ObjGroup grandpa;
        while (parent != null) {
            parents.add(parent);
            grandpa = parent.getGroup();
            if (grandpa == null) {
                topGroup.add(parent);
            }
            parent = grandpa;
        }

        Map<String, Set<ObjExecutionUnit>> returnValue = new HashMap<String, Set<ObjExecutionUnit>>();
        returnValue.put("Top Group", topGroup);
        returnValue.put("Parents", parents);

        return returnValue;
    }

    public Collection<ObjEvent> getAllTopEvents(IConnection connection) throws AgileException {
        Assert.isNotNull(connection);
        IEventDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEventDao.class);
        return dao.getAllTopEvents();
    }

    /**
     * The four readiness queries below share one pattern: resolve the agent's connection, get the
     * event DAO, and return its query result for that agent, split into non-logic or logic events
     * and into event or instance results.
     */
    public Collection<ObjEvent> getEventsNonLogicReadyForEvaluation(ObjAgent agent) throws AgileException {
        IConnection connection = this.getConnectionMgr().getConnection(agent);
        IEventDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEventDao.class);
        return dao.getNonLogicEventsReadyForEvaluation(agent);
    }

    public Collection<EventInstance> getEventInstancesNonLogicReadyForEvaluation(ObjAgent agent) throws AgileException {
        IConnection connection = this.getConnectionMgr().getConnection(agent);
        IEventDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEventDao.class);
        return dao.getNonLogicEventInstancesReadyForEvaluation(agent);
    }

    public Collection<ObjEvent> getEventsLogicReadyForEvaluation(ObjAgent agent) throws AgileException {
        IConnection connection = this.getConnectionMgr().getConnection(agent);
        IEventDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEventDao.class);
        return dao.getLogicEventsReadyForEvaluation(agent);
    }

    public Collection<EventInstance> getEventInstancesLogicReadyForEvaluation(ObjAgent agent) throws AgileException {
        IConnection connection = this.getConnectionMgr().getConnection(agent);
        IEventDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEventDao.class);
        return dao.getLogicEventInstancesReadyForEvaluation(agent);
    }

    public IBaseMgr getBaseMgr() {
        return this.baseMgr;
    }

    public void setBaseMgr(IBaseMgr baseMgr) {
        this.baseMgr = baseMgr;
    }

    public IAgentMgr getAgentMgr() {
        return this.agentMgr;
    }

    public void setAgentMgr(IAgentMgr agentMgr) {
        this.agentMgr = agentMgr;
    }

    public IInstanceMgr getInstanceMgr() {
        return this.instanceMgr;
    }

    public void setInstanceMgr(IInstanceMgr instanceMgr) {
        this.instanceMgr = instanceMgr;
    }

    public IHistoryMgr getHistoryMgr() {
        return this.historyMgr;
    }

    public void setHistoryMgr(IHistoryMgr historyMgr) {
        this.historyMgr = historyMgr;
    }

    public IConnectionMgr getConnectionMgr() {
        return this.connectionMgr;
    }

    public void setConnectionMgr(IConnectionMgr connectionMgr) {
        this.connectionMgr = connectionMgr;
    }

    public IExecutionUnitMgr getExecutionUnitMgr() {
        return this.executionUnitMgr;
    }

    public void setExecutionUnitMgr(IExecutionUnitMgr executionUnitMgr) {
        this.executionUnitMgr = executionUnitMgr;
    }

    private ILogProvider fetchLogProvider() {
        // The provider is looked up on every call rather than kept in a field.
        return LogUtil.getLogProvider(EventMgr.class);
    }

    /**
     * Captures the concrete agent found by the visit; it stays null when the visited agent is
     * neither a plain agent nor a cluster.
     */
    private class AgentVisitor extends Visitor {

        private ObjAgent agent;

        public void visitAgent(ObjAgent agent) {
            this.agent = agent;
        }

        public void visitCluster(ObjAgentCluster cluster) {
            throw new AgileNotImplemented();
        }

        public ObjAgent getAgent() {
            return this.agent;
        }
    }

    @Override
    public Collection<Object[]> getEventsWithGroup(IConnection connection) throws AgileException {
        Assert.isNotNull(connection);
        IEventDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IEventDao.class);
        return dao.getEventsWithGroup();
    }
}
