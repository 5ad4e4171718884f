/*
 * Holds the runtime record of one execution unit run and its links: the unit instances and events
 * it contains, the events it generates, the unit instance containing it, and the event that
 * triggered it, plus a retry count and list values. The add and remove helpers set or clear the
 * back reference on the other side. Setting a container or trigger also stores that peer's UUID in
 * a string field. With property access, JAXB reads and writes through getters and setters, so the
 * getter annotations decide which links are written as ID references and which are left out.
 */
package com.zendenia.core.instance.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.job.ProcessorJob;
import com.zendenia.core.job.TaskProcessorJob;
import com.zendenia.core.processor.IProcessor;
import com.zendenia.util.Assert;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlTransient;

/**
 * An instance of an {@link ObjExecutionUnit}
 */
@XmlAccessorType(value=XmlAccessType.PROPERTY)
public class ExecutionUnitInstance extends Instance {
	/**
	 * Retry number for this run, starting at 0 and stored as given with no range check.
	 */
	private int retry = 0;
	/**
	 * Child unit instances; addContains points each child's containedBy back here.
	 */
	private Set<ExecutionUnitInstance> contains = new HashSet<ExecutionUnitInstance>();
	/**
	 * Events contained by this unit, maintained by addEvent and the EventInstance overload of
	 * removeContains together with each event's containedBy.
	 */
	private Set<EventInstance> events = new HashSet<EventInstance>();
	private ExecutionUnitInstance containedBy;
	/**
	 * Events this unit generated, kept in step with each event's generatedBy by addGenerated and
	 * removeGenerated.
	 */
	private Set<EventInstance> generates = new HashSet<EventInstance>();
	private EventInstance triggeredBy;
	/**
	 * UUID of triggeredBy, copied whenever a non-null trigger is set.
	 */
	private String evTriggeredBy;
	private String euContainedBy;
	/**
	 * Values held for this run, starting as an empty HashSet.
	 */
	private Collection<ListInstanceValue> listInstanceValues = new HashSet<ListInstanceValue>();
	
    public ExecutionUnitInstance() {
		super();
	}

	public ExecutionUnitInstance(ObjExecutionUnit obj) {
		super(obj);
	}

	@XmlTransient
	public Set<ExecutionUnitInstance> getContains() {
		return contains;
	}

	public void setContains(Set<ExecutionUnitInstance> contains) {
		this.contains = contains;
	}

	@XmlAttribute
	@XmlIDREF
	public ExecutionUnitInstance getContainedBy() {
		return containedBy;
	}
	
	/**
	 * Passing null clears the object link but keeps euContainedBy unchanged.
	 */
	public void setContainedBy(ExecutionUnitInstance container) {
		this.containedBy = container;
		
		if (container != null) {
			euContainedBy = container.getUuid();
		}		
	}
	
	/**
	 * Only the child's containedBy moves here; if another unit's contains set already held the
	 * child, that set still does.
	 */
	public void addContains(ExecutionUnitInstance instance) {
		Assert.isNotNull(instance);
		contains.add(instance);
		instance.setContainedBy(this); // add assignment for semantics 
	}

	public void removeContains(ExecutionUnitInstance instance) {
		Assert.isNotNull(instance);
		contains.remove(instance);
		instance.setContainedBy(null); // remove assignment for semantics 
	}

	@XmlTransient
	public Set<EventInstance> getGenerates() {
		return generates;
	}

	public void setGenerates(Set<EventInstance> generates) {
		this.generates = generates;
	}

	public void addGenerated(EventInstance instance) {
		Assert.isNotNull(instance);
		generates.add(instance);
		instance.setGeneratedBy(this); // add assignment for semantics 
	}

	public void removeGenerated(EventInstance instance) {
		Assert.isNotNull(instance);
		generates.remove(instance);
		instance.setGeneratedBy(null); // remove assignment for semantics 
	}

	public void setEvents(Set<EventInstance> events) {
		this.events = events;
	}

	@XmlTransient
	public Set<EventInstance> getEvents() {
		return events;
	}

	public void addEvent(EventInstance instance) {
		Assert.isNotNull(instance);
		events.add(instance);
		instance.setContainedBy(this); // add assignment for semantics 
	}

	/**
	 * Shares its name with the child-unit overload but works on the events set; the argument's
	 * static type picks which one runs.
	 */
	public void removeContains(EventInstance instance) {
		Assert.isNotNull(instance);
		events.remove(instance);
		instance.setContainedBy(null); // remove assignment for semantics 
	}

	@XmlAttribute
	@XmlIDREF
	public EventInstance getTriggeredBy() {
		return triggeredBy;
	}
	
	/**
	 * A null trigger clears the object link but leaves evTriggeredBy as it was;
	 * EventInstance.removeTrigger passes null here.
	 */
	public void setTriggeredBy(EventInstance trigger) {
		this.triggeredBy = trigger;

		if (trigger != null) {
			evTriggeredBy = trigger.getUuid();
		}
	}

	public void setRetry(int iteration) {
		this.retry = iteration;
	}

	public int getRetry() {
		return retry;
	}

	public String getEvTriggeredBy() {
		return evTriggeredBy;
	}

	public void setEvTriggeredBy(String evTriggeredBy) {
		this.evTriggeredBy = evTriggeredBy;
	}

	public String getEuContainedBy() {
		return euContainedBy;
	}

	public void setEuContainedBy(String euContainedBy) {
		this.euContainedBy = euContainedBy;
	}

	public Collection<ListInstanceValue> getListInstanceValues() {
		return listInstanceValues;
	}

	public void setListInstanceValues(Collection<ListInstanceValue> listInstanceValues) {
		this.listInstanceValues = listInstanceValues;
	}

	/**
	 * {@inheritDoc}
	 * Also loads the contained events, the contained execution unit
	 * instances and the generated events.
	 */
	@Override
	
	public void initialize() {
		super.initialize();
		// size() forces each lazily loaded set to be read. These are the downward relations;
		// initializeAll adds the two upward links.
		getEvents().size(); // initialize events
		getContains().size(); // initialize contained
		getGenerates().size();
	}

	/**
	 * {@inheritDoc}
	 * Execution unit instances don't always need on demand initialization of
	 * triggeredBy and container. But for most cases the lazy load of
	 * triggeredBy and container are necessary, hence the triggeredBy and
	 * container are loaded.
	 */
	@Override
	
	public void initializeAll() {
		super.initializeAll();
		if (getTriggeredBy() != null) { // initialize triggeredBy 
			getTriggeredBy().toString(); 
		}
		if (getContainedBy() != null) { // initialize container 
			getContainedBy().toString(); 
		}
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitExecutionUnitInstance(this);
	}
	
    @Override
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
    	// Builds a TaskProcessorJob around this instance only when ProcessorJob is requested and
    	// the unit definition adapts to IProcessor; other requests go to the base class.
    	if (ProcessorJob.class == adapter && getObjectDefinition().getAdapter(IProcessor.class) != null) {
			return new TaskProcessorJob(this);
    	}
		return super.getAdapter(adapter);
	}
}
