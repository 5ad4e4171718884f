/*
 * Models a container execution unit that holds other execution units and events, with an optional
 * validity window, a stop-on-failure flag and an optional loop made of a list generator plus
 * static entries. The add and remove methods keep the child's group link in step with this group's
 * sets and fire a structure change. For transfer, diff and patch compare and copy validity, loop
 * and stopOnFailure. preMarshall stores static entry uuids under one key, postUnmarshall turns
 * them into proxy entries, and fixReferences swaps those proxies for resolved entities, so the
 * three run in that order. Duplication goes through duplicateFromGroup, which copies properties,
 * duplicates children and records each original uuid against its copy in a relations map.
 */
package com.zendenia.core.executionUnit.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.list.ListGenerator;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.DiffReference;
import com.zendenia.util.ExposedProperty;
import com.zendenia.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjGroup extends ObjExecutionUnit {
	public static final int DEFAULT_HEIGHT = 200;
	public static final int DEFAULT_WIDTH = 300;

	/**
	 * Replaced by a fresh map on every duplicate() call, so it only holds the
	 * original-uuid-to-copy pairs of the most recent non-cascade duplication.
	 */
	public Map<String, ObjInstantiable> relations;
	private Date validTo, validFrom;

	private Set<ObjEvent> events = new HashSet<>();

	private Set<ObjExecutionUnit> executionUnits = new HashSet<>();

	private boolean stopOnFailure = false;

	/**
	 * Together with entries this forms the group's loop; both are written as ID references, and
	 * diff and patch treat them as one "loop" property.
	 */
	private ListGenerator listGenerator;
	private List<StaticEntry> entries = new ArrayList<>();
	private static final String STATIC_ENTRIES = "static_entries";

	public ObjGroup() {
		setObjType(Enms.GROUP);
	}

	public ObjGroup(String name) {
		this();
		setName(name);
	}

	public ObjGroup(IConnection repository) {
		this();
		setRepository(repository);
	}

	public ObjGroup(String name, IConnection repository) {
		this(name);
		setRepository(repository);
	}

	@XmlIDREF
	@DiffReference
	public ListGenerator getListGenerator() {
		return listGenerator;
	}

	public void setListGenerator(ListGenerator listGenerator) {
		this.listGenerator = listGenerator;
	}

	@XmlTransient
	@DiffExcluded
	public Set<ObjExecutionUnit> getExecutionUnits() {
		return executionUnits;
	}

	public void setExecutionUnits(Set<ObjExecutionUnit> executionUnits) {
		this.executionUnits = executionUnits;
	}

	@XmlTransient
	@DiffExcluded
	public Set<ObjEvent> getEvents() {
		return events;
	}

	public void setEvents(Set<ObjEvent> events) {
		this.events = events;
	}

	/**
	 * Sets the back-reference so the unit reports this group; adding a unit already in the set
	 * leaves the set unchanged but still resets its group and fires the event.
	 */
	public void addExecutionUnit(ObjExecutionUnit unit) {
		executionUnits.add(unit);
		unit.setGroup(this);
		fireStructureChange("add object", null);
	}

	/**
	 * The unit's group is cleared even if it was not in this set.
	 */
	public void removeExecutionUnit(ObjExecutionUnit unit) {
		executionUnits.remove(unit);
		unit.setGroup(null);
		fireStructureChange("remove object", null);
	}

	public void addEvent(ObjEvent event) {
		events.add(event);
		event.setGroup(this);
		fireStructureChange("add object", null);
	}

	public void removeEvent(ObjEvent event) {
		events.remove(event);
		event.setGroup(null);
		fireStructureChange("remove object", null);
	}

	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;		
	}
	
	@ExposedProperty(order = 1)
	public Date getValidFrom() {
		return validFrom;
	}

	public void setValidTo(Date validTo) {
		this.validTo = validTo;		
	}
	
	@ExposedProperty(order = 2)
	public Date getValidTo() {
		return validTo;
	}

	@XmlList
	@XmlIDREF
	@DiffReference
	public List<StaticEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<StaticEntry> entries) {
		this.entries = entries;
	}

	public void addEntry(StaticEntry entry) {
		entries.add(entry);
	}

	public void removeEntry(StaticEntry entry) {
		entries.remove(entry);
	}

	public void removeAllEntries() {
		entries.clear();
	}

	public void setStopOnFailure(boolean stopOnFailure) {
		this.stopOnFailure = stopOnFailure;
	}
	
	@ExposedProperty(order = 3)
	public boolean isStopOnFailure() {
		return stopOnFailure;
	}

	/** Clone and make sure the collection is referenced to the cloned object */
	@Override
	public Object clone() throws CloneNotSupportedException {
		ObjGroup clone = (ObjGroup) super.clone();

		// Only the collections are new; their elements, the list generator, the dates and the
		// relations map are still the same objects as in the original.
		clone.events = new HashSet<>(this.events);
		clone.executionUnits = new HashSet<>(this.executionUnits);
		clone.entries = new ArrayList<>(this.entries);

		return clone;
	}

	@Override
	public void initialize() {
		super.initialize();

		// Fill the collections
		this.events.size();
		this.executionUnits.size();
		// The returned value is discarded; only the access matters, and it is skipped when no
		// generator is set.
		if (this.listGenerator != null) {
			this.listGenerator.getAllowedFailures();
		}

		this.entries.size();
	}

	@Override
	public void dissociate() {
		super.dissociate();

		// Iterates over a copy because removeExecutionUnit changes executionUnits, and removing
		// from the set being iterated would throw ConcurrentModificationException.
		for (ObjExecutionUnit unit : new ArrayList<ObjExecutionUnit>(this.executionUnits)) {
			removeExecutionUnit(unit);
		}

		for (ObjEvent event : new ArrayList<ObjEvent>(this.events)) {
			removeEvent(event);
		}
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitGroup(this);
	}

	/**
	 * Both bounds are inclusive, because before and after are strict: a date equal to validFrom or
	 * validTo is valid. A null bound leaves that side open, so with both null every date passes.
	 * The date must be non-null whenever a bound is set.
	 */
	public boolean isLifetimeValid(Date date) {
		if (getValidFrom() != null) {
			if (date.before(getValidFrom())) {
				return false;
			}
		}
		if (getValidTo() != null) {
			if (date.after(getValidTo())) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Example: a generator named G with entries a and b gives "iterating on [G] with static
	 * entries: [a b ]", with a trailing space. Without a generator the result is "No loop",
	 * whatever the entries are.
	 */
	private static String buildLoopString(ObjGroup group) {
		if (group.getListGenerator() == null) {
			return "No loop";
		}
		StringBuilder builder = new StringBuilder();
		builder.append("iterating on [").append(group.getListGenerator().getName()).append("] with static entries: [");
		for (Entry entry : group.getEntries()) {
			builder.append(entry.getName()).append(' ');
		}
		builder.append(']');
		
		return builder.toString();
	}

	@Override
	public void diff(AgileEntity entity, Set<String> properties, Map<String, Diff> map) {
		super.diff(entity, properties, map);

		// The entity must be an ObjGroup, or the cast throws ClassCastException. Source values are
		// passed as the old side and this group's values as the new side.
		ObjGroup source = (ObjGroup) entity;
		
		CoreDiffUtil.diff("validFrom", properties, map, source.getValidFrom(), getValidFrom());
		CoreDiffUtil.diff("validTo", properties, map, source.getValidTo(), getValidTo());
		
		// A single "loop" diff is recorded when either the entry list or the generator differs,
		// holding the rendered loop strings of both groups.
		if (CoreDiffUtil.checkProperty("loop", properties)) {		
			if (!(CoreDiffUtil.isEqual(source.getEntries(), getEntries()) && CoreDiffUtil.isEqual(source.getListGenerator(), getListGenerator()))){
				map.put("loop", new Diff("loop", buildLoopString(source), buildLoopString(this)));
			}
		}
		
		CoreDiffUtil.diff("stopOnFailure", properties, map, source.isStopOnFailure(), isStopOnFailure());
	}

	@Override
	public void patch(AgileEntity entity, Map<String, Diff> diffs) {
		super.patch(entity, diffs);

		ObjGroup source = (ObjGroup) entity;

		// "loop" refills the existing list in place. "entries", checked next, instead makes this
		// group share the source's list object.
		if (diffs.containsKey("loop")) {
			getEntries().clear();
			getEntries().addAll(source.getEntries());
			setListGenerator(source.getListGenerator());
		}
		if (diffs.containsKey("entries")) {
			setEntries(source.getEntries());
		}
		if (diffs.containsKey("validFrom")) {
			setValidFrom(source.getValidFrom());
		}
		if (diffs.containsKey("validTo")) {
			setValidTo(source.getValidTo());
		}
		if (diffs.containsKey("stopOnFailure")) {
			setStopOnFailure(source.isStopOnFailure());
		}
	}
	@Override
	public void preMarshall() {
		super.preMarshall();

		// Entries are saved as uuids joined by ";", and nothing is written for an empty list, so
		// postUnmarshall then finds no key and leaves entries empty.
		if (getEntries().size() > 0) {
			addRefUuid(STATIC_ENTRIES, StringUtil.arrayOfObjectsToStringUuids(getEntries(), ";"));
		}
	}

	@Override
	public List<AgileEntity> postUnmarshall(IConnection connection) {
		
		List<AgileEntity> returnValue = super.postUnmarshall(connection);

		// Any existing entries are dropped before the stored uuids are rebuilt as placeholder
		// entries.
		this.entries.clear();
		
		if (getRefUuids().get(STATIC_ENTRIES) != null){
			String[] staticEntriesUuids = getRefUuids().get(STATIC_ENTRIES).split(";"); 
			for (String staticEntryUuid: staticEntriesUuids){
				String uuid = staticEntryUuid.trim(); 
				StaticEntry staticEntry = new StaticEntry("static entry","empty", connection); // in case something fails we want non-null names
				staticEntry.setUuid(uuid);
				staticEntry.setProxy(true); // the fixReferences will find the real entities with this uuid and replace them later
				this.entries.add(staticEntry);
				// The proxies are also returned so the caller can include them when it resolves
				// references.
				returnValue.add(staticEntry);
			}
		}
		return returnValue;
	}

	@Override
	public void fixReferences(Map<String, AgileEntity> entities) {
		super.fixReferences(entities);

		// Both child sets are emptied here and are not rebuilt by this method.
		events.clear();
		executionUnits.clear();

		if (getListGenerator() != null) {
			// If the map has no entity with the generator's uuid, the generator becomes null.
			setListGenerator((ListGenerator) entities.get(getListGenerator().getUuid()));
		}
		
		// Each entry is looked up by uuid in list order, and entries with no match in the map are
		// dropped.
		List<StaticEntry> fixedEntries = new ArrayList<>(getEntries());
		getEntries().clear();
		for (StaticEntry se : fixedEntries) {
			StaticEntry entry = (StaticEntry) entities.get(se.getUuid());
			if (entry != null) {
				addEntry(entry);
			}
		}
	}
	
	/**
	 * Initialize this group with the values of the source group
	 * 
	 * @param source
	 * @throws AgileException 
	 */
	public void duplicateFromGroup(ObjGroup source, Map<String, ObjInstantiable> relations, boolean cascade) throws AgileException {
		// Copy the properties
		setName(source.getName() + " (duplicated)");
		// Copies the general and group-specific properties, with " (duplicated)" appended to the
		// name, then duplicates the children into this group. relations must be non-null because
		// every duplicated child is registered in it.
		setDescription(source.getDescription());
		setObjType(source.getObjType());
		setMaxDuration(source.getMaxDuration());
		setRepository(source.getRepository());
		setGroup(source.getGroup());
		setAbstractAgent(source.getAbstractAgent());
		setPositionX(source.getPositionX());
		setPositionY(source.getPositionY());
		setWidth(source.getWidth());
		setHeight(source.getHeight());

		// Also other stuff
		setValidFrom(source.getValidFrom());
		setValidTo(source.getValidTo());
		setStopOnFailure(source.isStopOnFailure());

		// The loop is shared rather than copied: the same generator and the same StaticEntry
		// objects are appended to this group's existing entries.
		setListGenerator(source.getListGenerator());
		getEntries().addAll(source.getEntries());

		// Also other stuff
		if (source.getTimeRestrictionFrom() != null) {
			// New Date objects keep the copy independent of later changes to the source's dates; a
			// null source value leaves this group's value as it is.
			this.setTimeRestrictionFrom(new Date(source.getTimeRestrictionFrom().getTime()));
		}
		if (source.getTimeRestrictionTo() != null) {
			this.setTimeRestrictionTo(new Date(source.getTimeRestrictionTo().getTime()));
		}

		// Add the execution units
		if (source.getExecutionUnits() != null && source.getExecutionUnits().isEmpty() == false) {
			for (ObjExecutionUnit unit : source.getExecutionUnits()) {

				// Child units are always deep-duplicated through duplicateCascade, whatever
				// cascade is, and they share the caller's relations map.
				ObjExecutionUnit dup = (ObjExecutionUnit)unit.duplicateCascade(relations);
				relations.put(unit.getUuid(), dup);
				
				addExecutionUnit(dup);
			}
		}

		// Add the generated events
		if (source.getGeneratedEvents() != null && source.getGeneratedEvents().isEmpty() == false) {
			for (ObjEventExecutionUnit genEvent : source.getGeneratedEvents()) {
				// Re-retrieve the triggers from the lazy stuff
				genEvent.getTriggers().size();

				ObjEventExecutionUnit dup = null;

				if (cascade) {
					// If it is a cascade, we must duplicate all children
					dup = (ObjEventExecutionUnit) genEvent.duplicateCascade(relations);
				} else {
					// If not, we'll load the associated unit at application
					// time
					dup = (ObjEventExecutionUnit) genEvent.duplicate();
				}

				// The copy is re-owned by this group before it is registered.
				dup.setExecutionUnit(this);
				relations.put(genEvent.getUuid(), dup);
				addGeneratedEvent(dup);
			}
		}

		// Add the events
		if (source.getEvents() != null && source.getEvents().isEmpty() == false) {
			for (ObjEvent event : source.getEvents()) {
				// Execution-unit events are skipped here because the generated-events loop above
				// already handled them.
				if (event instanceof ObjEventExecutionUnit == false) {
					// Re-retrieve the triggers from the lazy stuff
					event.getTriggers().size();

					ObjEvent dup = (ObjEvent) event.duplicateCascade(relations);
					relations.put(event.getUuid(), dup);

					addEvent(dup);
				}
			}
		}

		source.getContextEntries().size();
		if (source.getContextEntries().isEmpty() == false) {
			// Also duplicate the context entries
			for (StaticEntry entry : source.getContextEntries()) {
				// Only entries whose context is the source group itself are copied, as new entries
				// with the same name and value in the source's repository.
				if ((entry.getContext() != null) && (entry.getContext().equals(source))) {
					// Duplicate it variable, and set its new context
					StaticEntry dup = new StaticEntry(entry.getName(), entry.getValue(), source.getRepository());
					dup.setContext(this);
					addContextEntry(dup);
				}
			}
		}
	}

	@Override
	/**
	 * Return a copy of the group, shifted from the original position
	 */
	public ObjInstantiable duplicate() throws AgileException {
		// A new map to keep all the associations between objects
		relations = new HashMap<String, ObjInstantiable>();

		// Non-cascade: generated events get a plain duplicate, while units and events are still
		// duplicated in depth.
		ObjGroup dup = new ObjGroup();
		dup.duplicateFromGroup(this, relations, false);

		// Also other stuff
		int width = ((dup.getWidth() != -1) ? dup.getWidth() : 100);
		int height = ((dup.getHeight() != -1) ? dup.getHeight() : 50);
		dup.setPositionX(dup.getPositionX() + width / 2);
		dup.setPositionY(dup.getPositionY() + height / 2);

		return dup;
	}

	@Override
	public ObjInstantiable duplicateCascade(Map<String, ObjInstantiable> relations) throws AgileException {
		// Create the new group
		ObjGroup dup = new ObjGroup();
		// Uses the caller's relations map, so nested duplicates all register their uuid pairs in
		// one shared map.
		dup.duplicateFromGroup(this, relations, true);

		return dup;
	}
}
