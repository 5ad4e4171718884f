/*
 * Models a task execution unit that wraps a typed TaskImplementation, which supplies its object
 * type, processor, cancelability, variables and part of its diff, patch and marshalling. The
 * definition itself holds priority, retry count, resource slots and a PropertyTable that backs the
 * type and JSON accessors. Each transfer method first runs the superclass step, then delegates to
 * the implementation. Duplication copies the definition's properties and generated events and
 * replaces the implementation with the implementation's own duplicate.
 */
package com.zendenia.core.executionUnit.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.json.IJsonObject;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.processor.IProcessor;
import com.zendenia.core.processor.TaskProcessor;
import com.zendenia.core.properties.DefaultEntityProperties;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.propertytable.bo.PropertyEntryType;
import com.zendenia.core.propertytable.bo.PropertyTable;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.core.variable.IVariable;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.ExposedProperty;
import com.zendenia.util.LogUtil;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjTaskDefinition<T extends TaskImplementation> extends ObjExecutionUnit {


	/**
	 * Defaults are no retries and priority 50, inside the 0–99 range named by the constants below;
	 * the setters store whatever int they are given.
	 */
	private int retry = 0;
	private int priority = 50;
	private Set<ResourceSlot> slots = new HashSet<ResourceSlot>();

	/**
	 * Built with this definition as its owner; getType, setType and the JSON and property-map
	 * accessors all read and write this table.
	 */
	private PropertyTable propertyTable = new PropertyTable(this);

	private T taskImplementation;

	public static final int MIN_RETRY = 0;
	public static final int MAX_RETRY = 999;
	public static final int MIN_PRIORITY = 0;
	public static final int MAX_PRIORITY = 99;

	/**
	 * This constructor uses the given task implementation and takes its type
	 */
	public ObjTaskDefinition(String name, IConnection repository, T taskImplementation) {
		// The object type is taken from the implementation, so taskImplementation must be non-null
		// here. The repository is assigned to the field directly rather than through the setter.
		super(name);
		this.repository = repository;
		this.taskImplementation = taskImplementation;
		setObjType(taskImplementation.getObjType());
	}

	/**
	 * Leaves taskImplementation null. isCancelable, diff, patch, fixReferences,
	 * retrieveAllVariables, getAdapter and duplication dereference it without a check, so an
	 * implementation must be set before they are called.
	 */
	public ObjTaskDefinition() {
		super("New ObjTaskDefinition");
	}

	public ObjTaskDefinition(String name) {
		super(name);
	}

	public ObjTaskDefinition(IConnection repository) {
		this();
		setRepository(repository);
	}

	public ObjTaskDefinition(String name, IConnection repository) {
		this(name);
		setRepository(repository);
	}

	/**
	 * Initialize the task based on the data of another similar definition
	 * 
	 * @param source
	 * @throws AgileException 
	 */

	public void duplicateFromTask(ObjTaskDefinition<T> source) throws AgileException {
		// Plain copy: no relations map, and generated events get a non-cascade duplicate.
		duplicateFromTask(source, null, false);
	}

	public void duplicateFromTask(ObjTaskDefinition<T> source, Map<String, ObjInstantiable> relations, boolean cascade)
			throws AgileException {

		// Copy properties
		setName(source.getName() + " (duplicated)");
		// Copies the properties, generated events and a duplicate of the implementation; the
		// source must have a non-null implementation.
		setDescription(source.getDescription());
		setObjType(source.getObjType());
		setMaxDuration(source.getMaxDuration());
		setRepository(source.getRepository());
		setGroup(source.getGroup());
		setAbstractAgent(source.getAbstractAgent());
		// The hash value is discarded; the call only accesses the copied agent.
		if (getAbstractAgent() != null) {
			getAbstractAgent().hashCode();
		}
		setPositionX(source.getPositionX());
		setPositionY(source.getPositionY());
		setWidth(source.getWidth());
		setHeight(source.getHeight());
		setRetry(source.getRetry());
		setPriority(source.getPriority());

		// Also other stuff
		if (source.getTimeRestrictionFrom() != null) {
			this.setTimeRestrictionFrom(new Date(source.getTimeRestrictionFrom().getTime()));
		}
		if (source.getTimeRestrictionTo() != null) {
			this.setTimeRestrictionTo(new Date(source.getTimeRestrictionTo().getTime()));
		}
		
		// Also duplicate the generated events
		if ((source.getGeneratedEvents() != null) && (source.getGeneratedEvents().size() > 0)){
			for (ObjEventExecutionUnit genEvent : source.getGeneratedEvents()) {
				genEvent.getTriggers().size();

				ObjEventExecutionUnit dup = null;
				// The event's cascade duplicate receives null instead of the relations map, so
				// only the event itself is recorded below.
				if (cascade) {
					// If it is a cascade, we must duplicate all children
					dup = (ObjEventExecutionUnit) genEvent.duplicateCascade(null);
				} else {
					// If not, we'll load the associated unit at application
					// time
					dup = (ObjEventExecutionUnit) genEvent.duplicate();
				}

				// relations is null when called through the single-argument overload.
				if (relations != null) {
					relations.put(genEvent.getUuid(), dup);
				}

				dup.setExecutionUnit(this);
				addGeneratedEvent(dup);
			}
		}
		
		// Duplicate the implementation
		setTaskImplementation((T)source.getTaskImplementation().duplicate());
	}

	@Override
	/**
	 * Return a copy of this task, shifted from the original position
	 * 
	 * @throws AgileException 
	 */
	public ObjInstantiable duplicate() throws AgileException {
		ObjTaskDefinition<T> dup = new ObjTaskDefinition<T>();
		dup.duplicateFromTask(this, null, false);

		// Fixed offset: the copy lands 50 right and 75 below the original.
		dup.setPositionX(dup.getPositionX() + 50);
		dup.setPositionY(dup.getPositionY() + 75);

		return dup;
	}

	@Override
	public ObjInstantiable duplicateCascade(Map<String, ObjInstantiable> relations) throws AgileException {
		ObjTaskDefinition<T> dup = new ObjTaskDefinition<T>();
		// The caller's map collects the original-uuid-to-copy pair of each generated event.
		dup.duplicateFromTask(this, relations, true);
		return dup;
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (IProcessor.class.equals(adapter)) {
			// The processor comes from the implementation and is bound to this definition before
			// it is returned; null is returned when the implementation offers none.
			TaskProcessor<T> processor = (TaskProcessor<T>)getTaskImplementation().getAdapter(adapter);

			if (processor != null) {
				processor.setTaskDefinition(this);
				return processor;
			}
			return null;
		} else if (PropertyWrapper.class.equals(adapter)) {
			// Combines this definition's default properties with the implementation's wrapper as a
			// reference.
			PropertyWrapper props = DefaultEntityProperties.newPropertyWrapper(this);
			props.addReference((PropertyWrapper)getTaskImplementation().getAdapter(adapter));
			return props;
		} else {
			return super.getAdapter(adapter);
		}
	}

	protected ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(ObjTaskDefinition.class);
	}

	@Override
	public boolean isCancelable() {
		// Decided entirely by the implementation.
		return this.getTaskImplementation().isCancelable();
	}

	@ExposedProperty(order = 1)
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@ExposedProperty(order = 2)
	public int getRetry() {
		return retry;
	}

	public void setRetry(int retry) {
		this.retry = retry;
	}

	@Override
	public void initialize() {
		super.initialize();

		// Each call result is discarded; they only touch the implementation, the slots and the
		// JSON object.
		if (this.getTaskImplementation() != null) {
			this.getTaskImplementation().getObjType();
		}
		getSlots().size();
		getJsonObject();
	}

	public void setSlots(Set<ResourceSlot> slots) {
		this.slots = slots;
	}

	public void addSlot(ResourceSlot slot) {
		this.slots.add(slot);
	}

	@XmlTransient
	@DiffExcluded
	public Set<ResourceSlot> getSlots() {
		return slots;
	}

	public String getType() {
		return this.propertyTable.getType();
	}

	public void setType(String type) {
		this.propertyTable.setType(type);
	}

	@XmlTransient
	public IJsonObject getJsonObject() {
		return propertyTable.getJsonObject();
	}

	public void setJsonObject(IJsonObject jsonObject) {
		this.propertyTable.setJsonObject(jsonObject);
	}

	@SuppressWarnings("unchecked")
	public Map<String, PropertyEntryType> getContainerPropertyTypes() {
		return this.propertyTable.getContainerTypes();
	}

	public Map<String, String> getLeafPropertyValues() {
		return propertyTable.getLeafValues();
	}

	@XmlElement(name = "implementation")
	public T getTaskImplementation() {
		return taskImplementation;
	}

	public void setTaskImplementation(T taskImplementation) {
		this.taskImplementation = taskImplementation;
	}

	@Override
	public int getWidth() {
		return super.getWidth();
	}

	@Override
	public int getHeight() {
		return super.getHeight();
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitTask(this);
	}

	@Override
	public void diff(AgileEntity entity, Set<String> properties, Map<String, Diff> map) {
		super.diff(entity, properties, map);

		// The entity must be a task definition, or the cast throws ClassCastException.
		ObjTaskDefinition<T> source = (ObjTaskDefinition<T>) entity;

		CoreDiffUtil.diff("priority", properties, map, source.getPriority(), getPriority());
		CoreDiffUtil.diff("slots", properties, map, source.getSlots(), getSlots(), buildSlotString(source),
				buildSlotString(this));
		CoreDiffUtil.diff("retry", properties, map, source.getRetry(), getRetry());

		// When both implementations have the same type, their fields are diffed into the same map.
		// Otherwise one "implementation" entry records both as "uuid [type]".
		if (getTaskImplementation().getObjType().equals(source.getTaskImplementation().getObjType())) {
			getTaskImplementation().diff(source.getTaskImplementation(), properties, map);
		} else {
			String s1 = String.format("%s [%s]", source.getTaskImplementation().getUuid(),
					source.getTaskImplementation().getObjType());
			String s2 = String.format("%s [%s]", getTaskImplementation().getUuid(),
					getTaskImplementation().getObjType());
			CoreDiffUtil.diff("implementation", properties, map, s1, s2);
		}
	}

	@Override
	public List<IVariable> retrieveAllVariables() {
		List<IVariable> returnValue = super.retrieveAllVariables();
		returnValue.addAll(getTaskImplementation().retrieveAllVariables());

		return returnValue;
	}

	/**
	 * Example: one slot on resource CPU at 50 gives "slots [CPU at 50%   ]"; a slot without a
	 * resource prints "null".
	 */
	private String buildSlotString(ObjTaskDefinition<T> task) {

		StringBuilder builder = new StringBuilder("slots [");
		for (ResourceSlot slot : task.getSlots()) {
			String rname = slot.getResource() == null ? "null" : slot.getResource().getName();
			builder.append(rname).append(" at ").append(slot.getPercentage()).append("%   ");
		}
		builder.append("]");
		return builder.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void patch(AgileEntity entity, Map<String, Diff> diffs) {
		super.patch(entity, diffs);
		ObjTaskDefinition<T> source = (ObjTaskDefinition<T>) entity;

		if (diffs.containsKey("priority")) {
			setPriority(source.getPriority());
		}

		if (diffs.containsKey("retry")) {
			setRetry(source.getRetry());
		}

		if (diffs.containsKey("slots")) {
			// Refills the existing set in place, keeping the same set object.
			getSlots().clear();
			getSlots().addAll(source.getSlots());
		}

		// The source's implementation object is adopted as is, the definition's type follows it,
		// and its version is reset to 0.
		if (diffs.containsKey("implementation")) { // Different type of object
			// with a diff in implementation,
			// replace everything
			setTaskImplementation(source.getTaskImplementation());
			this.setObjType(this.getTaskImplementation().getObjType());
			this.getTaskImplementation().setVersion(0);
		} else { // Same object, apply the changes based on the diff map
			// Receives the same diff map, so implementation-level keys are applied there.
			this.getTaskImplementation().patch(source.getTaskImplementation(), diffs);
		}
	}

	@Override
	public void preMarshall() {
		super.preMarshall();
		if (this.getTaskImplementation() != null) {
			this.getTaskImplementation().preMarshall();
		}
	}

	@Override
	public List<AgileEntity> postUnmarshall(IConnection connection) {
		List<AgileEntity> returnValue = super.postUnmarshall(connection);
		if (this.getTaskImplementation() != null) {
			returnValue.addAll(this.getTaskImplementation().postUnmarshall(connection));
		}
		return returnValue;
	}

	@Override
	public void fixReferences(Map<String, AgileEntity> entities) {
		super.fixReferences(entities);
		this.getTaskImplementation().fixReferences(entities);
		// A definition without a version also clears the implementation's version.
		if (this.getVersion() == null) {
			this.getTaskImplementation().setVersion(null);
		}
	}

}
