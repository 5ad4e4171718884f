/*
 * Models a schedulable unit of work with an optional time window and maximum duration, the event
 * that triggers it, the events it generates and its static context entries. The add and remove
 * helpers keep both sides of a link in step by setting the back-reference on the other object and
 * firing a "refresh connections" structure change on each. Persistence runs in three steps:
 * preMarshall records referenced objects as uuids, postUnmarshall turns those uuids into proxy
 * objects and returns them, and fixReferences later swaps the proxies for real entities taken from
 * a uuid map. diff and patch compare and copy the scalar fields and triggeredBy between two units.
 */
package com.zendenia.core.executionUnit.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.DiffReference;
import com.zendenia.util.ExposedProperty;
import com.zendenia.util.StringUtil;
import com.zendenia.util.uuid.UUID;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.PROPERTY)
@SuppressWarnings("serial")
public class ObjExecutionUnit extends ObjInstantiable {

	/**
	 * Key under which preMarshall stores the context entry uuids and postUnmarshall reads them
	 * back, so both must use this same constant.
	 */
	private static final String CONTEXT_ENTRIES = "contextEntries";

	private Date timeRestrictionTo = null;

	private Date timeRestrictionFrom = null;

	private boolean childrenPresent;
	
	private Integer maxDuration;

	/**
	 * Both sets start empty, not null, because the helpers, clone, initialize and
	 * isChildrenPresent call methods on them without null checks; passing null to a setter would
	 * make those calls fail.
	 */
	private Set<ObjEventExecutionUnit> generatedEvents = new HashSet<ObjEventExecutionUnit>();

	private Set<StaticEntry> contextEntries = new HashSet<StaticEntry>();
	
	private ObjEvent triggeredBy;

	public ObjExecutionUnit() {
		super();
	}

	public ObjExecutionUnit(final String name) {
		this();
		this.setName(name);
	}

	public ObjExecutionUnit(final String name, final IConnection repository) {
		this(name);
		this.setRepository(repository);
	}

	public ObjExecutionUnit(final IConnection repository) {
		this();
		this.setRepository(repository);
	}

	/**
	 * Each constructor chains through this(...), so the no-arg constructor always runs first; this
	 * variant stores the uuid in its string form.
	 */
	public ObjExecutionUnit(final IConnection repository, final UUID uuid) {
		this(repository);
		this.setUuid(uuid.toString());
	}

	@ExposedProperty(order = 5)
	public Integer getMaxDuration() {
		return maxDuration;
	}

	public void setMaxDuration(Integer maxDuration) {
		this.maxDuration = maxDuration;
	}

	@ExposedProperty(order = 3)
	public Date getTimeRestrictionFrom() {
		return this.timeRestrictionFrom;
	}

	public void setTimeRestrictionFrom(final Date timeRestrictionFrom) {
		this.timeRestrictionFrom = timeRestrictionFrom;
	}

	@ExposedProperty(order = 4)
	public Date getTimeRestrictionTo() {
		return this.timeRestrictionTo;
	}

	public void setTimeRestrictionTo(final Date timeRestrictionTo) {
		this.timeRestrictionTo = timeRestrictionTo;
	}

	@ExposedProperty(order = 6)
	@XmlTransient
	public Set<StaticEntry> getContextEntries() {
		return this.contextEntries;
	}

	public void setContextEntries(final Set<StaticEntry> entries) {
		this.contextEntries = entries;
	}

	/**
	 * Adds the entry to this unit's set, points the entry back at this unit, then fires a
	 * structure change on both sides. Adding an entry that is already present leaves the set
	 * unchanged but still resets its context and fires both events.
	 */
	public void addContextEntry(final StaticEntry entry) {
		this.getContextEntries().add(entry);
		entry.setContext(this);

		this.fireStructureChange("refresh connections", null);
		entry.fireStructureChange("refresh connections", null);
	}

	/**
	 * The entry's context is cleared even when the entry was not in this set.
	 */
	public void removeContextEntry(final StaticEntry entry) {
		this.getContextEntries().remove(entry);
		entry.setContext(null);

		this.fireStructureChange("refresh connections", null);
		entry.fireStructureChange("refresh connections", null);
	}

	@DiffExcluded
	@XmlList
	@XmlIDREF
	public Set<ObjEventExecutionUnit> getGeneratedEvents() {
		return this.generatedEvents;
	}

	public void setGeneratedEvents(final Set<ObjEventExecutionUnit> generatedEvents) {
		this.generatedEvents = generatedEvents;
	}

	/**
	 * Same two-sided linking as for context entries: the event's executionUnit is set to this unit
	 * and both sides fire a refresh.
	 */
	public void addGeneratedEvent(final ObjEventExecutionUnit generatedEvent) {
		this.getGeneratedEvents().add(generatedEvent);

		generatedEvent.setExecutionUnit(this);

		this.fireStructureChange("refresh connections", null);
		generatedEvent.fireStructureChange("refresh connections", null);
	}

	public void removeGeneratedEvent(final ObjEventExecutionUnit generatedEvent) {
		this.getGeneratedEvents().remove(generatedEvent);

		generatedEvent.setExecutionUnit(null);

		this.fireStructureChange("refresh connections", null);
		generatedEvent.fireStructureChange("refresh connections", null);
	}

	@XmlAttribute
	@XmlIDREF
	@DiffReference
	public ObjEvent getTriggeredBy() {
		return this.triggeredBy;
	}

	/**
	 * Fires a refresh only on this unit and sets no reverse link on the event; dissociate later
	 * undoes the link on the event side through removeTriggers.
	 */
	public void setTriggeredBy(final ObjEvent triggeredBy) {
		this.triggeredBy = triggeredBy;
		
		this.fireStructureChange("refresh connections", null);
	}
	
	public void setChildrenPresent(final boolean childrenPresent) {
		this.childrenPresent = childrenPresent;
	}

	/**
	 * Result comes from the two sets, not from the childrenPresent field. It is true when there is
	 * at least one context entry or generated event; for example, zero entries and one generated
	 * event gives true.
	 */
	public boolean isChildrenPresent() {
		if (this.contextEntries.isEmpty() && this.generatedEvents.isEmpty())
			return false;

		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Both sets are replaced with fresh HashSets of the same elements, so adding to or
		// removing from the clone's sets leaves this unit's sets unchanged; the elements
		// themselves stay shared.
		final ObjExecutionUnit clone = (ObjExecutionUnit) super.clone();

		clone.generatedEvents = new HashSet<ObjEventExecutionUnit>(this.generatedEvents);
		clone.contextEntries = new HashSet<StaticEntry>(this.getContextEntries());

		return clone;
	}

	@Override
	public void initialize() {
		super.initialize();

		// The size results are discarded; these calls only access each set.
		this.generatedEvents.size();
		this.contextEntries.size();
	}

	@Override
	public void initializeAll() {
		super.initializeAll();

		// The name is read only to access the group; its value is discarded.
		if (this.getGroup() != null)
			this.getGroup().getName();
	}

	@DiffExcluded
	@XmlTransient
	public boolean isCancelable() {
		// Always false at this level; the method is not final, so a subclass can return another
		// value.
		return false;
	}

	@Override
	public void dissociate() {
		// After the superclass step, removes this unit from its group and from its trigger event;
		// the null checks let a unit with neither be dissociated. The triggeredBy field itself is
		// left set.
		super.dissociate();

		if (this.getGroup() != null)
			this.getGroup().removeExecutionUnit(this);

		if (this.triggeredBy != null)
			this.triggeredBy.removeTriggers(this);
	}

	@Override
	public void accept(final IVisitor v) throws AgileException {
		v.visitExecutionUnit(this);

	}

	@Override
	public void diff(final AgileEntity entity, final Set<String> properties, final Map<String, Diff> cache) {
		// Each call passes the source value first, then this unit's value. generatedEvents and
		// contextEntries are not compared here.
		super.diff(entity, properties, cache);

		final ObjExecutionUnit source = (ObjExecutionUnit) entity;
		
		CoreDiffUtil.diff("maxDuration", properties, cache, source.getMaxDuration(), this.getMaxDuration()); 
		CoreDiffUtil.diff("timeRestrictionFrom", properties, cache, source.getTimeRestrictionFrom(), this.getTimeRestrictionFrom());
		CoreDiffUtil.diff("timeRestrictionTo", properties, cache, source.getTimeRestrictionTo(), this.getTimeRestrictionTo());
		CoreDiffUtil.diff("triggeredBy", properties, cache, source.getTriggeredBy(), this.getTriggeredBy());
	}

	@Override
	public void patch(final AgileEntity entity, final Map<String, Diff> cache) {
		// Only properties present as keys in cache are copied, so a diff that recorded just
		// maxDuration changes only maxDuration. Setters are used, so patching triggeredBy also
		// fires a structure change.
		super.patch(entity, cache);

		final ObjExecutionUnit source = (ObjExecutionUnit) entity;
		
		if (cache.containsKey("maxDuration"))
			this.setMaxDuration(source.getMaxDuration());
		
		if (cache.containsKey("timeRestrictionFrom"))
			this.setTimeRestrictionFrom(source.getTimeRestrictionFrom());

		if (cache.containsKey("timeRestrictionTo"))
			this.setTimeRestrictionTo(source.getTimeRestrictionTo());

		if (cache.containsKey("triggeredBy"))
			this.setTriggeredBy(source.getTriggeredBy());
	}

	@Override
	public void preMarshall() {
		super.preMarshall();

		if (this.getTriggeredBy() != null)
			this.addRefUuid("triggeredBy", this.getTriggeredBy().getUuid());

		// Joins every context entry uuid with ';' under a single key; postUnmarshall splits on the
		// same separator.
		if (this.getContextEntries().size() > 0)
			this.addRefUuid(ObjExecutionUnit.CONTEXT_ENTRIES, StringUtil.arrayOfObjectsToStringUuids(this.getContextEntries(),
					";"));
	}

	@Override
	public List<AgileEntity> postUnmarshall(final IConnection connection) {
		final List<AgileEntity> returnValue = super.postUnmarshall(connection);

		// A placeholder event is built only when no trigger is set and a uuid was recorded. The
		// proxy carries just that uuid and is returned so the caller can resolve it.
		if ((this.getTriggeredBy() == null)
				&& (this.getRefUuids().get("triggeredBy") != null)) {
			final String uuid = this.getRefUuids().get("triggeredBy");
			final ObjEvent event = new ObjEvent(uuid, connection);
			event.setUuid(uuid);
			event.setProxy(true);

			this.setTriggeredBy(event);

			returnValue.add(event);
		}

		// Each ';'-separated uuid is trimmed and becomes a proxy StaticEntry added straight to the
		// set. This bypasses addContextEntry, so no back-reference is set and no structure change
		// fires at this stage.
		if (this.getRefUuids().get(ObjExecutionUnit.CONTEXT_ENTRIES) != null) {

			final String[] contextEntriesUuids = this.getRefUuids().get(ObjExecutionUnit.CONTEXT_ENTRIES)
					.split(";");
			for (final String element : contextEntriesUuids) {
				final String uuid = element.trim();
				final StaticEntry staticEntry = new StaticEntry(uuid, uuid,
						connection);
				staticEntry.setUuid(uuid);
				staticEntry.setProxy(true);
				this.contextEntries.add(staticEntry);

				returnValue.add(staticEntry);
			}
		} else
			return returnValue;

		return returnValue;
	}

	@Override
	public void fixReferences(final Map<String, AgileEntity> entities) {
		super.fixReferences(entities);

		// Replaces the proxy trigger with the entity stored under its uuid; if the map has no such
		// key, get yields null and the trigger becomes null.
		if (this.getTriggeredBy() != null)
			this.setTriggeredBy((ObjEvent) entities.get(this.getTriggeredBy()
					.getUuid()));

		// The set is copied before it is cleared because the loop re-adds entries through
		// addContextEntry, which writes to this same set. Entries whose uuid is missing from
		// entities are dropped, and each kept entry has its context set and its structure changes
		// fired.
		final Set<StaticEntry> entries = new HashSet<StaticEntry>(
				this.getContextEntries());
		this.getContextEntries().clear();

		for (final StaticEntry entry : entries) {
			if (entities.containsKey(entry.getUuid()))
				this.addContextEntry((StaticEntry) entities.get(entry.getUuid()));
		}
	}
}
