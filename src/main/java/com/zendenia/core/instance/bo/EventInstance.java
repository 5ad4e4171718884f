/*
 * Holds the runtime record of one event occurrence and its links: the unit instances it triggers,
 * the events that take part in it, the events it takes part in, and the unit instances that
 * contain or generated it. The add and remove helpers update both ends of a link, and the
 * container and generator setters also copy the peer's UUID into a string field so the link can be
 * kept by ID. initialize and initializeAll touch each relation to force it to load, and getAdapter
 * turns the instance into a processor job.
 */
package com.zendenia.core.instance.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.job.EventProcessorJob;
import com.zendenia.core.job.ProcessorJob;
import com.zendenia.core.processor.IProcessor;
import com.zendenia.util.Assert;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlTransient;

/**
 * An instance of an {@link ObjEvent}
 */

public class EventInstance extends Instance implements Cloneable {
	/**
	 * Unit instances this event triggers; left out of XML and kept in step with each unit's
	 * triggeredBy by addTrigger and removeTrigger.
	 */
	private Set<ExecutionUnitInstance> triggers = new HashSet<ExecutionUnitInstance>();

	/**
	 * Events that take part in this one; the reverse side is participatesIn on each participant.
	 */
	private Set<EventInstance> participants = new HashSet<EventInstance>();

	private Set<EventInstance> participatesIn = new HashSet<EventInstance>();

	private ExecutionUnitInstance containedBy;

	private ExecutionUnitInstance generatedBy;

	/**
	 * UUID of the containing unit instance, copied by setContainedBy whenever it receives a
	 * non-null peer.
	 */
	private String euContainedBy;
	
	private String euGeneratedBy;
	
	/**
	 * UUIDs of the events this one participates in, mirroring participatesIn by ID.
	 */
	private List<String> evParticipatesIn = new ArrayList<>();

	public EventInstance() {
		super();
	}

	public EventInstance(ObjEvent obj) {
		super(obj);
	}

	@XmlTransient
	public Set<ExecutionUnitInstance> getTriggers() {
		return triggers;
	}

	public void setTriggers(Set<ExecutionUnitInstance> triggers) {
		this.triggers = triggers;
	}

	/**
	 * Null is rejected by Assert.isNotNull before the set is touched; adding the same instance
	 * twice keeps one set entry but sets its triggeredBy again.
	 */
	public void addTrigger(ExecutionUnitInstance instance) {
		Assert.isNotNull(instance);
		triggers.add(instance);
		instance.setTriggeredBy(this);// add assignment for semantics
	}

	public void removeTrigger(ExecutionUnitInstance instance) {
		Assert.isNotNull(instance);
		triggers.remove(instance);
		instance.setTriggeredBy(null);// remove assignment for semantics
	}

	@XmlTransient
	public Set<EventInstance> getParticipants() {
		return participants;
	}

	public void setParticipants(Set<EventInstance> participants) {
		this.participants = participants;
	}

	/**
	 * Updates three places: this event's participants, the participant's participatesIn, and the
	 * participant's evParticipatesIn. That last one is a list, so adding the same participant
	 * twice records the UUID twice while both sets hold it once.
	 */
	public void addParticipant(EventInstance instance) {
		Assert.isNotNull(instance);
		participants.add(instance);
		instance.getParticipatesIn().add(this);// add assignment for semantics

		if (instance != null) {
			instance.getEvParticipatesIn().add(this.getUuid());	
		}
	}

	/**
	 * List.remove drops only the first matching UUID, so after two adds and one remove the list
	 * still holds one copy.
	 */
	public void removeParticipant(EventInstance instance) {
		Assert.isNotNull(instance);
		participants.remove(instance);
		instance.getParticipatesIn().remove(this);// remove assignment for semantics

		if (instance != null) {
			instance.getEvParticipatesIn().remove(this.getUuid());	
		}
	}

	/**
	 * Clears only this side; each former participant's participatesIn and evParticipatesIn still
	 * name this event.
	 */
	public void removeParticipants() {
		participants.clear();
	}

	/**
	 * Written to XML as a whitespace separated list of ID references rather than as nested
	 * elements.
	 */
	@XmlList
	@XmlIDREF
	public Set<EventInstance> getParticipatesIn() {
		return participatesIn;
	}

	public void setParticipatesIn(Set<EventInstance> participatesIn) {
		this.participatesIn = participatesIn;
	}

	@XmlAttribute
	@XmlIDREF
	public ExecutionUnitInstance getGeneratedBy() {
		return generatedBy;
	}

	/**
	 * A null argument clears the object link but leaves euGeneratedBy at its earlier value;
	 * setContainedBy behaves the same way.
	 */
	public void setGeneratedBy(ExecutionUnitInstance unitInstance) {
		this.generatedBy = unitInstance;
		
		if (unitInstance != null) {
			this.euGeneratedBy = unitInstance.getUuid();
		}
	}

	public void setContainedBy(ExecutionUnitInstance unitInstance) {
		this.containedBy = unitInstance;
		
		if (unitInstance != null) {
			this.euContainedBy = unitInstance.getUuid();
		}
	}

	@XmlAttribute
	@XmlIDREF
	public ExecutionUnitInstance getContainedBy() {
		return containedBy;
	}

	public String getEuContainedBy() {
		return euContainedBy;
	}

	public void setEuContainedBy(String containedById) {
		this.euContainedBy = containedById;
	}

	public String getEuGeneratedBy() {
		return euGeneratedBy;
	}

	public void setEuGeneratedBy(String generatedBy) {
		this.euGeneratedBy = generatedBy;
	}

	@XmlList
	public List<String> getEvParticipatesIn() {
		return evParticipatesIn;
	}

	public void setEvParticipatesIn(List<String> evParticipatesIn) {
		this.evParticipatesIn = evParticipatesIn;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(getUuid())).append(" event instance from ").append(getObjectDefinition()).toString();
	}

	/**
	 * {@inheritDoc} Also loads the participants, triggers and the
	 * instances this one participates in.
	 */	
	@Override

	public void initialize() {
		super.initialize();
		// size() forces each lazily loaded collection to be read now.
		getParticipants().size(); // initialize participants
		getTriggers().size();
		getParticipatesIn().size();
	}

	/**
	 * {@inheritDoc} Also loads the generating and the containing
	 * execution unit instances.
	 */	
	@Override

	public void initializeAll() {
		super.initializeAll();
		// toString on the referenced instance makes it load, and the null checks let an unset link
		// pass.
		if (getGeneratedBy() != null) {
			getGeneratedBy().toString(); // initialize generatedBy
		}
		if (getContainedBy() != null) {
			getContainedBy().toString(); // initialize container
		}		
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitEventInstance(this);
	}

    @Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
    	// Builds an EventProcessorJob only when ProcessorJob is requested and the event definition
    	// adapts to IProcessor; any other request falls through to the base class.
    	if (ProcessorJob.class == adapter && getObjectDefinition().getAdapter(IProcessor.class) != null) {
			return new EventProcessorJob(this);
    	}
		return super.getAdapter(adapter);
	}

}
