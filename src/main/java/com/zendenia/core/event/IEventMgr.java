/*
 * Declares the operations that manage events: persisting, merging, initializing, finding and
 * deleting them, linking them to the execution units they trigger and to the logic events they
 * take part in, attaching calendars to time events, and changing the status of external events. It
 * also declares queries over a repository, group or agent. Several queries come in pairs, one
 * returning events and one returning event instances, split by logic and non-logic events that are
 * ready for evaluation.
 */
package com.zendenia.core.event;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.repository.bo.IConnection;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IEventMgr {
	public void deleteEvent(ObjEvent event) throws AgileException;

	public void persist(ObjEvent event) throws AgileException;

	public Set<ObjExecutionUnit> getTriggers(ObjEvent event);

	public void addTriggerTo(ObjEvent event, ObjExecutionUnit executionUnit);

	/**
	 * Unlike addTriggerTo, this method declares AgileNoResultException, so callers of the removal
	 * must handle it.
	 */
	public void removeTriggerTo(ObjEvent event, ObjExecutionUnit executionUnit) throws AgileNoResultException;

	public Set<ObjEventLogic> getParticipations(ObjEvent event);

	public void addParticipation(ObjEvent event, ObjEventLogic eventLogic) throws AgileException;

	public void removeParticipation(ObjEvent event, ObjEventLogic eventLogic);

	public ObjAgent getAgent(ObjEvent event) throws AgileException;

	public Set<ObjEvent> getParticipants(ObjEventLogic eventLogic);

	public ObjEvent setLastInstance(ObjEvent event, EventInstance eventInstance) throws AgileException;

	public Collection<ObjEvent> getAllEvents(IConnection repository) throws AgileException;

	/**
	 * Overload of the one-argument getAllEvents with an extra isForReport flag; nothing in the
	 * signature fixes what the flag changes.
	 */
	public Collection<ObjEvent> getAllEvents(IConnection repository, boolean isForReport) throws AgileException;

	public ObjEvent findByUuid(ObjEvent obj) throws AgileNoResultException, AgileException;

	/**
	 * Generic in T, so a caller passing a subtype such as ObjEventTime gets that subtype back
	 * without a cast; initialize has the same shape.
	 */
	public <T extends ObjEvent> T merge(T event) throws AgileException;

	public <T extends ObjEvent> T initialize(T event) throws AgileNoResultException, AgileDaoException;

	/**
	 * The wildcard lets callers pass a collection of any ObjEvent subtype, for example a
	 * List<ObjEventTime>, without copying it.
	 */
	public List<Instance> getInstancesForEvents(IConnection repository, Collection<? extends ObjEvent> events) throws AgileException;

	public List<Instance> getInstancesToCancel(List<Instance> instances) throws AgileException;

	/**
	 * Returns true if the given event triggers the given eventExecutionUnit.
	 */
	public boolean isTriggeringEvent(ObjEvent event, ObjExecutionUnit eventExecutionUnit) throws AgileException;

	/**
	 * Returns true if the given event bypass the given eventExecutionUnit.
	 */
	public boolean isBypassingEvent(ObjEvent event, ObjExecutionUnit eventExecutionUnit) throws AgileException;

	public void updateStatus(ObjEventLogic eventLogic) throws AgileException;

	public void setCalendar(ObjEventTime time, ObjCalendar calendar);

	public void removeCalendar(ObjEventTime time, ObjCalendar calendar);

	public ObjCalendar getCalendar(ObjEventTime time);

	/**
	 * Takes and returns the ObjEventExternal type, so the caller keeps the external-event type
	 * without a cast.
	 */
	public ObjEventExternal toggle(ObjEventExternal event) throws AgileException;

	/**
	 * Setting the same status again is a no-op unless forceNewInstance is true, which forces a new instance.
	 */
	public ObjEventExternal updateStatus(ObjEventExternal event, EnmInstanceStatus status, boolean forceNewInstance) throws AgileException;

	/**
	 * Reports problems only through the checked AgileValidationException, so callers can tell a
	 * validation failure apart from the AgileException thrown elsewhere.
	 */
	public void validateEventConnections(ObjEvent event) throws AgileValidationException;

	public Set<ObjEvent> getChildren(ObjGroup group);

	/**
	 * Lists the events under the group that are of eventClass.
	 */
	public List<ObjEvent> getEventsWithParent(IConnection repository, ObjGroup group, Class<? extends ObjEvent> eventClass) throws AgileException;

	public int countRecentEventInstances(AbstractAgent agent, Date startDate) throws AgileException;

	public Map<String, Set<ObjExecutionUnit>> getTopGroupAndParents(ObjEvent event);

	public Collection<ObjEvent> getAllTopEvents(IConnection repository) throws AgileException;

	public Collection<ObjEvent> getEventsNonLogicReadyForEvaluation(ObjAgent agent) throws AgileException;

	public Collection<EventInstance> getEventInstancesNonLogicReadyForEvaluation(ObjAgent agent) throws AgileException;

	public Collection<ObjEvent> getEventsLogicReadyForEvaluation(ObjAgent agent) throws AgileException;

	public Collection<EventInstance> getEventInstancesLogicReadyForEvaluation(ObjAgent agent) throws AgileException;
	
	/**
	 * Returns untyped rows as Object arrays, so callers must know the position and type of each
	 * element to cast it.
	 */
	public Collection<Object[]> getEventsWithGroup(IConnection repository) throws AgileException;
}
