/*
 * Walks an AgileEntity with the visitor pattern and keeps a typed reference to each kind of object
 * it is shown, so callers can ask what the entity is and fetch it without casts. The entity's
 * accept method calls back into one or more of the visit overrides below, and each override first
 * runs the inherited Visitor behaviour and then stores its argument in the matching field. The is*
 * methods test those fields for null, the plain getters check them with Assert.isNotNull, and the
 * Nullable getters return them unchecked.
 */
package com.zendenia.core.base.bo;

import com.zendenia.core.Visitor;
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
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.repository.bo.Connection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.util.Assert;

/**
 * Extract an AgileEntity
 * 
 */
public class EntityVisitor extends Visitor {
	
	/**
	 * One field per visited kind; each stays null until its visit method runs, and a later visit
	 * of the same kind replaces the earlier value.
	 */
	private Connection connection;
	private ObjService service;
	private ObjEvent event;
	private ObjEventTime eventTime;
	private ObjEventLogic eventLogic;
	private ObjEventExternal eventExternal;
	private ObjUDEvent udEvent;
	private ObjEventExecutionUnit eventGenerated;
	private ObjGroup group;
	private ObjExecutionUnit executionUnit;
	private ObjTaskDefinition<?> taskDefinition;
	private ExecutionUnitInstance executionUnitInstance;
	private EventInstance eventInstance;
	private StaticEntry staticEntry;
	
	/**
	 * Leaves every field null; the caller must pass this visitor to an entity's accept before the
	 * getters hold anything.
	 */
	public EntityVisitor() {}

	/**
	 * Visits at once, so the queries below can be used as soon as construction returns; any
	 * AgileException from accept propagates out of the constructor.
	 */
	public EntityVisitor(AgileEntity entity) throws AgileException {
		entity.accept(this);
	}
	
	@Override
	public void visitService(ObjService objService) throws AgileException {
		// Calls the inherited visit first, then records; every override below keeps the same
		// order.
		super.visitService(objService);
		this.service = objService;
	}
	
	@Override
	public void visitConnection(Connection connection) throws AgileException {
		super.visitConnection(connection);
		this.connection = connection;
	}
	
	@Override
	public void visitEventTime(ObjEventTime eventTime) throws AgileException {
		super.visitEventTime(eventTime);
		this.eventTime = eventTime;
	}
	
	@Override
	public void visitLogicEvent(ObjEventLogic eventLogic) throws AgileException {
		super.visitLogicEvent(eventLogic);
		this.eventLogic = eventLogic;
	}

	@Override
	public void visitEvent(ObjEvent event) throws AgileException {
		super.visitEvent(event);
		this.event = event;
	}

	@Override
	public void visitEventExternal(ObjEventExternal event)
			throws AgileException {
		super.visitEventExternal(event);
		this.eventExternal = event;
	}

	@Override
	public void visitExecutionUnit(ObjExecutionUnit executionUnit)
			throws AgileException {
		super.visitExecutionUnit(executionUnit);
		this.executionUnit = executionUnit;
	}

	@Override
	public void visitUDEvent(ObjUDEvent event) throws AgileException {
		super.visitUDEvent(event);
		this.udEvent = event;
	}

	@Override
	public void visitTask(
			ObjTaskDefinition<? extends TaskImplementation> taskDefinition)
			throws AgileException {
		super.visitTask(taskDefinition);
		this.taskDefinition = taskDefinition;
	}

	@Override
	public void visitExecutionUnitInstance(ExecutionUnitInstance instance)
			throws AgileException {
		super.visitExecutionUnitInstance(instance);
		this.executionUnitInstance = instance;
	}

	@Override
	public void visitEventInstance(EventInstance instance)
			throws AgileException {
		super.visitEventInstance(instance);
		this.eventInstance = instance;
	}

	/**
	 * @return whether a service was visited
	 */
	public boolean isService() {
		// True only once visitService has stored a value; the same null test backs each is* method
		// below.
		if (service != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return whether a connection was visited
	 */
	public boolean isConnection() {
		if (connection != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return whether a task was visited
	 */
	public boolean isTask() {
		if (taskDefinition != null) {
			return true;
		}
		return false;
	}

	/**
	 * True only once visitEvent has stored a value; the specific event kinds are tested by
	 * isEventTime, isEventLogic, isEventExternal, isEventUD and isEventGenerated.
	 */
	public boolean isEvent() {
		if (this.event != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public void visitEventExecutionUnit(ObjEventExecutionUnit event)
			throws AgileException {
		super.visitEventExecutionUnit(event);
		// Writes the same field that setEventGenerated writes, so whichever runs last wins.
		eventGenerated = event;
	}
	
	@Override
	public void visitStaticEntry(StaticEntry entry) throws AgileException {
		super.visitStaticEntry(entry);
		this.staticEntry = entry;
	}
	
	@Override
	public void visitGroup(ObjGroup group) throws AgileException {
		super.visitGroup(group);
		this.group = group;
	}

	/**
	 * @return whether a time event was visited
	 */
	public boolean isEntityEventTime() {
		// Tests eventTime, the same field as isEventTime, so the two always agree.
		if (this.eventTime != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return the eventTime
	 */
	public ObjEventTime getEventTime() {
		// Checks the field with Assert.isNotNull before returning it, so call isEntityEventTime or
		// isEventTime first; the other plain getters below follow the same pattern.
		Assert.isNotNull(this.eventTime);
		return eventTime;
	}

	/**
	 * @return the eventLogic
	 */
	public ObjEventLogic getEventLogic() {
		Assert.isNotNull(this.eventLogic);
		return eventLogic;
	}

	/**
	 * @return the event
	 */
	public ObjEvent getEvent() {
		Assert.isNotNull(this.event);
		return event;
	}

	/**
	 * @return the executionUnit
	 */
	public ObjExecutionUnit getExecutionUnit() {
		Assert.isNotNull(this.executionUnit);
		return executionUnit;
	}

	/**
	 * @return the task
	 */
	public ObjTaskDefinition<?> getTask() {
		// Checked with Assert.isNotNull; getTaskNullable returns the same field without the check.
		Assert.isNotNull(this.taskDefinition);
		return taskDefinition;
	}

	/**
	 * NB: Returns null if {@link #isTask()} returns false!
	 */
	public ObjTaskDefinition<?> getTaskNullable() {
		return this.taskDefinition;
	}
	
	/**
	 * @return the group
	 */
	public ObjGroup getGroup() {
		Assert.isNotNull(this.group);
		return group;
	}
	
	/**
	 * @return the group
	 */
	public ObjGroup getGroupNullable() {
		// Unlike getGroup, returns the field without the Assert.isNotNull check, so it is null
		// when no group was visited.
		return this.group;
	}
	
	/**
	 * @param eventGenerated the eventGenerated to set
	 */
	public void setEventGenerated(ObjEventExecutionUnit eventGenerated) {
		// Overwrites what visitEventExecutionUnit stored, or fills it in without a visit; passing
		// null makes isEventGenerated false.
		this.eventGenerated = eventGenerated;
	}

	/**
	 * @return the eventGenerated
	 */
	public ObjEventExecutionUnit getEventGenerated() {
		Assert.isNotNull(this.eventGenerated);
		return eventGenerated;
	}

	/**
	 * @return whether an execution unit event was visited
	 */
	public boolean isEventGenerated() {
		if (this.eventGenerated != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return the staticEntry
	 */
	public StaticEntry getStaticEntry() {
		// No is* method tests staticEntry, so callers must know a StaticEntry was visited before
		// calling.
		Assert.isNotNull(this.staticEntry);
		return staticEntry;
	}

	/**
	 * @return the eventExternal
	 */
	public ObjEventExternal getEventExternal() {
		Assert.isNotNull(this.eventExternal);
		return eventExternal;
	}

	/**
	 * @return the eventInstance
	 */
	public EventInstance getEventInstance() {
		// Like the other checked getters; no is* method exists for eventInstance or
		// executionUnitInstance, so callers need to know the entity's kind beforehand.
		Assert.isNotNull(this.eventInstance);
		return eventInstance;
	}

	/**
	 * @return the executionUnitInstance
	 */
	public ExecutionUnitInstance getExecutionUnitInstance() {
		Assert.isNotNull(this.executionUnitInstance);
		return executionUnitInstance;
	}

	/**
	 * @return whether a user defined event was visited
	 */
	public boolean isEventUD() {
		if (this.udEvent != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return whether an external event was visited
	 */
	public boolean isEventExternal() {
		if (this.eventExternal != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return whether a time event was visited
	 */
	public boolean isEventTime() {
		if (this.eventTime != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return whether a logic event was visited
	 */
	public boolean isEventLogic() {
		if (this.eventLogic != null) {
			return true;
		}
		return false;
	}
}
