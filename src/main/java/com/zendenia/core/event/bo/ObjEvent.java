/*
 * Models an event that triggers execution units and takes part in logic events. It keeps both
 * links as sets, keeps the execution units' back-references in step, and announces connection
 * changes. It writes both links to the ref-UUID map as ";"-joined lists before marshalling. After
 * unmarshalling it rebuilds them as proxies, which fixReferences then swaps for the real entities
 * found by UUID. It also provides duplicate and clone copies, and dissociate, which unlinks the
 * event from its group, triggers and logic events.
 */
package com.zendenia.core.event.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.Assert;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.DiffReference;
import com.zendenia.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlTransient;

 /**  
 * Base event: holds the execution units it triggers and the logic events it participates in.
 */ 
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjEvent extends ObjInstantiable {
	/**
	 * Logic events this event takes part in. They are written to XML as ID references under the
	 * PARTICIPATIONS key.
	 */
	private Set<ObjEventLogic> participations = new HashSet<ObjEventLogic>();
	private static final String PARTICIPATIONS = "participations";

	/** this is the set of AU that this event triggers
	 */
	private Set<ObjExecutionUnit> triggers = new HashSet<ObjExecutionUnit>();
	private static final String TRIGGERS = "triggers";
	
	public ObjEvent() {}
	
	public ObjEvent(IConnection repository) {
		this();
		setRepository(repository);
	}
	
	public ObjEvent(String name) {
		this();
		setName(name);
	}
	
	public ObjEvent(String name, IConnection repository) {
		this(name);
		setRepository(repository);
	}

	public void duplicateFrom(ObjEvent sourceObject) throws AgileException {
		
		// Copies the name with a " (duplicated)" suffix, plus the description, repository, agent,
		// group and geometry. Triggers and participations are not copied;
		// getParticipations().size() is called only for its side effect, and its value is
		// discarded.
		this.setName(sourceObject.getName()+" (duplicated)");
		this.setDescription(sourceObject.getDescription());
		this.setRepository(sourceObject.getRepository());
		this.setAbstractAgent(sourceObject.getAbstractAgent());
		this.setGroup(sourceObject.getGroup());
		this.setPositionX(sourceObject.getPositionX());
		this.setPositionY(sourceObject.getPositionY());
		this.setWidth(sourceObject.getWidth());
		this.setHeight(sourceObject.getHeight());
		
		getParticipations().size();
	}	

	public ObjInstantiable duplicate() throws AgileException {
		ObjEvent dupEvent = new ObjEvent();
		dupEvent.duplicateFrom(this);
		// Shifts the copy by 50 right and 75 down, so it does not sit exactly on top of the
		// source. duplicateCascade leaves the position unchanged and does not use the tracker.
		dupEvent.setPositionX(dupEvent.getPositionX() + 50);
		dupEvent.setPositionY(dupEvent.getPositionY() + 75);
		return dupEvent;
	}
	
	public ObjInstantiable duplicateCascade(Map<String, ObjInstantiable> duplicationTracker) throws AgileException {
		ObjEvent dupEvent = new ObjEvent();
		dupEvent.duplicateFrom(this);
		return dupEvent;
	}
	
	@XmlTransient @DiffExcluded
	public Set<ObjExecutionUnit> getTriggers() {
		return triggers;
	}

	public void setTriggers(Set<ObjExecutionUnit> triggers) {
		this.triggers = triggers;
	}

	public void addTriggers(ObjExecutionUnit trigger) {
		Assert.isNotNull(trigger);
		
		this.triggers.add(trigger);
		// Sets the back-reference on the execution unit; removeTriggers clears it with null. Each
		// call fires one "refresh connections" change.
		trigger.setTriggeredBy(this);
		
		fireStructureChange("refresh connections", null);
	}

	public void removeTriggers(ObjExecutionUnit trigger) {
		Assert.isNotNull(trigger);
		
		this.triggers.remove(trigger);
		trigger.setTriggeredBy(null);
		
		fireStructureChange("refresh connections", null);
	}
	
	@XmlList @DiffReference @XmlIDREF
	public Set<ObjEventLogic> getParticipations() {
		return participations;
	}

	public void setParticipations(Set<ObjEventLogic> eventLogics) {
		this.participations = eventLogics;
	}

	public int getWidth() {
		return super.getWidth();
	}
	
	public int getHeight() {
		return super.getHeight();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		ObjEvent obj = (ObjEvent) super.clone();

		// Gives the clone its own sets, so adding to or removing from them leaves this event's
		// sets alone. The elements are still shared.
		obj.participations = new HashSet<ObjEventLogic>(this.participations);
		obj.triggers = new HashSet<ObjExecutionUnit>(this.triggers);

		return obj;
	}
	
	@Override
	public void initialize() {
		super.initialize();
		// The size() calls only touch the collections; the values are discarded.
		triggers.size();
		participations.size();
	}
	
	@Override
	public void initializeAll() {
		super.initializeAll();
		if (getGroup() != null) {
			getGroup().getName();
		}
	}
	
	@Override
	public void dissociate() {
		super.dissociate();
		
		if (getGroup() != null) {
			getGroup().removeEvent(this);
		}
		
		// Iterates over copies because removeTriggers removes from triggers during the loop, which
		// would otherwise break iteration over the live set.
		for (ObjExecutionUnit au : new ArrayList<ObjExecutionUnit>(triggers)) {
			removeTriggers(au);
		}
		for (ObjEventLogic participation : new ArrayList<ObjEventLogic>(this.participations)) {
			participation.removeParticipant(this);
		}
	}
	
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitEvent(this);
	}
	
	@Override
	public void preMarshall() {
		super.preMarshall();
		if (getParticipations().size() > 0) {
			// Stores the UUIDs joined by ";" under the key, only when the set is non-empty.
			// postUnmarshall splits on the same separator.
			final String uuids = StringUtil.arrayOfObjectsToStringUuids(getParticipations(), ";");
			addRefUuid(PARTICIPATIONS, uuids);
		}
		if (getTriggers().size() > 0) {
			final String uuids = StringUtil.arrayOfObjectsToStringUuids(getTriggers(), ";");
			addRefUuid(TRIGGERS, uuids);
		}	
	}
	
	@Override
	public List<AgileEntity> postUnmarshall(IConnection connection) {
		List<AgileEntity> returnValue = super.postUnmarshall(connection);
		
		// Clears the set first, so that only the proxies rebuilt from the ref UUIDs remain. Each
		// proxy is also added to the returned list.
		participations.clear();
		if (getRefUuids().get(PARTICIPATIONS) != null) {
			for (String rawUuid : getRefUuids().get(PARTICIPATIONS).split(";")) {
				final String uuid = rawUuid.trim();
				
				ObjEventLogic eventLogic = new ObjEventLogic(uuid, connection);
				eventLogic.setUuid(uuid);
				eventLogic.setProxy(true);
				this.participations.add(eventLogic);
				returnValue.add(eventLogic);
			}			
		}

		triggers.clear();
		if (getRefUuids().get(TRIGGERS) != null) {
			for (String rawUuid : getRefUuids().get(TRIGGERS).split(";")) {
				final String uuid = rawUuid.trim();
				
				ObjExecutionUnit au = new ObjExecutionUnit(uuid, connection);
				au.setUuid(uuid);
				au.setProxy(true);
				this.triggers.add(au);
				returnValue.add(au);
			}			
		}
		
		return returnValue;
	}

	@Override
	public void fixReferences(Map<String, AgileEntity> refMap) {
		super.fixReferences(refMap);
		// Copies the proxies and empties the set. Logic events are then relinked through
		// addParticipant, and triggers through addTriggers, which resets the back-reference and
		// fires a change for each trigger. Any proxy whose UUID is missing from refMap is dropped.
		Set<ObjEvent> auxParticipations = new HashSet<ObjEvent>(getParticipations());
		getParticipations().clear();
		for (ObjEvent eventLogicProxy: auxParticipations) {
			if (refMap.containsKey(eventLogicProxy.getUuid())) {
				final ObjEventLogic logic = (ObjEventLogic)refMap.get(eventLogicProxy.getUuid());
				logic.addParticipant(this);
			}
		}

		Set<ObjExecutionUnit> auxTriggers = new HashSet<ObjExecutionUnit>(getTriggers());
		getTriggers().clear();
		for (ObjExecutionUnit auProxy: auxTriggers) {
			if (refMap.containsKey(auProxy.getUuid())) {
				addTriggers((ObjExecutionUnit)refMap.get(auProxy.getUuid()));				
			}
		}
	}
	
}
