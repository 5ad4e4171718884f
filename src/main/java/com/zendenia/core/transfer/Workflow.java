/*
 * Holds a workflow as one XML-bindable container of typed entity lists, one list per kind of
 * object such as agents, events, entries, users or categories. Entities arrive either through the
 * list setters or through add, where each entity's accept method dispatches to a visitor callback
 * that appends it to the matching list. Readers get the live lists from the getters, filtered
 * entry lists, or one flat list from getWorklowObjects. sort orders every list in place, and find
 * looks up an object by name in any list of Obj.
 */
package com.zendenia.core.transfer;

import com.zendenia.core.Visitor;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.bo.Info;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.category.bo.ObjCategory;
import com.zendenia.core.configuration.bo.AbstractConfiguration;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.list.ListGenerator;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.runtime.AgileNode;
import com.zendenia.core.variable.bo.DynamicEntry;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.core.variable.bo.StaticEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Property access makes JAXB bind through the getter and setter pairs. Each getter's wrapper
 * annotation nests its list under its own element, with one child per item named as in its
 * XmlElement.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Workflow extends AgileNode {
	
	/**
	 * Every list starts empty, so a new Workflow can be filled through add without calling any
	 * setter. Setters store the given list itself instead of copying it.
	 */
	private List<ObjAgent> agents = new ArrayList<ObjAgent>();
	private List<ObjAgentCluster> clusters = new ArrayList<ObjAgentCluster>();
	private List<ObjEvent> events = new ArrayList<ObjEvent>();
	private List<AbstractConfiguration> configurations = new ArrayList<AbstractConfiguration>();
	private List<ObjExecutionUnit> executionUnits = new ArrayList<ObjExecutionUnit>();
	private List<ObjCalendar> calendars = new ArrayList<ObjCalendar>();
	private List<Entry> entries = new ArrayList<Entry>();
	private List<Instance> instances = new ArrayList<Instance>();
	private List<History> histories = new ArrayList<History>();
	private List<ObjLogEntry> logs = new ArrayList<ObjLogEntry>();
	private List<ObjResource> resources = new ArrayList<ObjResource>();
	private List<ResourceSlot> slots = new ArrayList<ResourceSlot>();
	private List<AgileEntity> metadata = new ArrayList<AgileEntity>();
	private List<ListGenerator> listGenerators = new ArrayList<ListGenerator>();
	private List<User> users = new ArrayList<User>();
	private List<Role> roles = new ArrayList<Role>();
	private List<Permission> permissions = new ArrayList<Permission>();
	private List<ObjCategory> categories = new ArrayList<ObjCategory>();

	@XmlElementWrapper
	@XmlElement(name = "agent")
	public List<ObjAgent> getAgents() {
		// Returns the live list, so changes made by callers, add and sort all act on the same
		// object.
		return agents;
	}
	
	/**
	 * Replaces the list reference; passing null here makes a later getWorklowObjects or sort throw
	 * NullPointerException.
	 */
	public void setAgents(List<ObjAgent> agents) {
		this.agents = agents;
	}

	@XmlElementWrapper
	@XmlElement(name = "cluster")
	public List<ObjAgentCluster> getClusters() {
		return clusters;
	}

	public void setClusters(List<ObjAgentCluster> clusters) {
		this.clusters = clusters;
	}

	@XmlElementWrapper
	@XmlElement(name = "event")
	public List<ObjEvent> getEvents() {
		return events;
	}
	
	public void setEvents(List<ObjEvent> events) {
		this.events = events;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "configuration")
	public List<AbstractConfiguration> getConfigurations() {
		return configurations;
	}
	
	public void setConfigurations(List<AbstractConfiguration> configurations) {
		this.configurations = configurations;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "calendar")
	public List<ObjCalendar> getCalendars() {
		return calendars;
	}
	
	public void setCalendars(List<ObjCalendar> calendars) {
		this.calendars = calendars;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "executionUnit")
	public List<ObjExecutionUnit> getExecutionUnits() {
		return executionUnits;
	}
	
	public void setExecutionUnits(List<ObjExecutionUnit> executionUnits) {
		this.executionUnits = executionUnits;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "entry")
	public List<Entry> getEntries() {
		return entries;
	}
	
	/**
	 * Keeps every DynamicEntry and only those StaticEntry objects whose context is null; entries
	 * of any other Entry type are left out. The result is a new list, so changing it does not
	 * alter the workflow.
	 */
	public List<Entry> getEntriesWithoutContext() {
		
		List<Entry> returnValue = new ArrayList<Entry>();
		
		for (Entry entry : entries) {
			
			if (entry instanceof DynamicEntry) {
				returnValue.add(entry);
				continue;
			}
			
			if (entry instanceof StaticEntry) {
				if (((StaticEntry) entry).getContext() == null) {
					returnValue.add(entry);
				}
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Static entries are split by context between this method, which takes those with a non-null
	 * context, and getEntriesWithoutContext; the result is a new list.
	 */
	public List<StaticEntry> getEntriesWithContext() {
		
		List<StaticEntry> returnValue = new ArrayList<StaticEntry>();
		
		for (Entry entry : entries) {
			
			if (entry instanceof StaticEntry) {
				
				if (((StaticEntry) entry).getContext() != null) {
					returnValue.add((StaticEntry) entry);
				}
			}
		}
		
		return returnValue;
	}
	
	public void setEntries(List<Entry> entries) {
		this.entries = entries;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "instance")
	public List<Instance> getInstances() {
		return instances;
	}
	
	public void setInstances(List<Instance> instances) {
		this.instances = instances;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "history")
	public List<History> getHistories() {
		return histories;
	}
	
	public void setHistories(List<History> histories) {
		this.histories = histories;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "log")
	public List<ObjLogEntry> getLogs() {
		return logs;
	}
	
	public void setLogs(List<ObjLogEntry> logs) {
		this.logs = logs;
	}
	
	public void setResources(List<ObjResource> resources) {
		this.resources = resources;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "resource")
	public List<ObjResource> getResources() {
		return resources;
	}

	public void setSlots(List<ResourceSlot> slots) {
		this.slots = slots;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "slot")
	public List<ResourceSlot> getSlots() {
		return slots;
	}

	@XmlElementWrapper
	@XmlElement(name = "info")
	public List<AgileEntity> getMetadata() {
		return metadata;
	}
	
	public void setMetadata(List<AgileEntity> metadata) {
		this.metadata = metadata;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "listGenerator")
	public List<ListGenerator> getListGenerators() {
		return listGenerators;
	}
	
	public void setListGenerators(List<ListGenerator> listGenerators) {
		this.listGenerators = listGenerators;
	}
	
	/**
	 * Appends to the current list, which after setListGenerators is the caller's own list.
	 */
	public void addListGenerator(ListGenerator listGenerator){
		this.listGenerators.add(listGenerator);
	}
	
	@XmlElementWrapper
	@XmlElement(name = "user")
	public List<User> getUsers() {
		return users;
	}
	
	public void setUsers(List<User> users) {
		this.users = users;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "role")
	public List<Role> getRoles() {
		return roles;
	}
	
	public void setRoles(List<Role> roles) {
		this.roles = roles;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "permission")
	public List<Permission> getPermissions() {
		return permissions;
	}
	
	public void setPermissions(List<Permission> permissions) {
		this.permissions = permissions;
	}
	
	@XmlElementWrapper
	@XmlElement(name = "category")
	public List<ObjCategory> getCategories() {
		return categories;
	}
	
	public void setCategories(List<ObjCategory> categories) {
		this.categories = categories;
	}
	
	/**
	 * Gathers the lists in a fixed order, agents first and categories last; instances, histories,
	 * logs and metadata are not included. The result is a new list holding the workflow's own
	 * element objects.
	 */
	public List<AgileEntity> getWorklowObjects() {
		
		List<AgileEntity> all = new ArrayList<AgileEntity>();
		
		all.addAll(agents);
		all.addAll(clusters);
		all.addAll(events);
		all.addAll(configurations);
		all.addAll(calendars);
		all.addAll(executionUnits);
		all.addAll(entries);
		all.addAll(resources);
		all.addAll(slots);
		all.addAll(listGenerators);
		all.addAll(users);
		all.addAll(roles);
		all.addAll(permissions);
		all.addAll(categories);
		return all;
	}
	
	/**
	 * Adds entities in iteration order, each routed through add.
	 */
	public void addAll(Collection<AgileEntity> entities) throws AgileException {
		
		for (AgileEntity entity : entities) {
			add(entity);
		}
	}
	
	/**
	 * Double dispatch: entity.accept calls the visitor method for the entity's own type, and the
	 * override below appends the entity to the matching list. Each override calls super first, so
	 * whatever the base Visitor does for that type still happens before the entity is stored. Only
	 * these overrides add anything to a list.
	 */
	public void add(AgileEntity entity) {
		
		try {
			entity.accept(new Visitor() {
				
				@Override
				public void visitInstance(Instance instance) throws AgileException {
					super.visitInstance(instance);
					// Instances are stored here but are left out of getWorklowObjects.
					Workflow.this.getInstances().add(instance);
				}

				@Override
				public void visit(History history) throws AgileException {
					super.visit(history);
					Workflow.this.getHistories().add(history);
				}
				
				@Override
				public void visitExecutionUnit(ObjExecutionUnit executionUnit) throws AgileException {
					super.visitExecutionUnit(executionUnit);
					Workflow.this.getExecutionUnits().add(executionUnit);			
				}
				
				@Override
				public void visitEvent(ObjEvent event) throws AgileException {
					super.visitEvent(event);
					Workflow.this.getEvents().add(event);
				}
				
				@Override
				public void visitAgent(ObjAgent agent) throws AgileException {
					super.visitAgent(agent);
					Workflow.this.getAgents().add(agent);
				}

				@Override
				public void visitCluster(ObjAgentCluster cluster) throws AgileException {
					super.visitCluster(cluster);
					Workflow.this.getClusters().add(cluster);
				}
				
				@Override
				public void visitConfiguration(AbstractConfiguration configuration) throws AgileException {
					super.visitConfiguration(configuration);
					Workflow.this.getConfigurations().add(configuration);
				}
				
				@Override
				public void visitCalendar(ObjCalendar calendar) throws AgileException {
					super.visitCalendar(calendar);
					Workflow.this.getCalendars().add(calendar);
				}
				
				@Override
				public void visitEntry(Entry entry) throws AgileException {
					super.visitEntry(entry);
					Workflow.this.getEntries().add(entry);
				}
				
				@Override
				public void visitLogEntry(ObjLogEntry entry) throws AgileException {
					super.visitLogEntry(entry);
					Workflow.this.getLogs().add(entry);
				}
				
				@Override
				public void visitResource(ObjResource objResource) throws AgileException {
					super.visitResource(objResource);
					Workflow.this.getResources().add(objResource);
				}
				
				@Override
				public void visitResourceSlot(ResourceSlot resourceSlot) throws AgileException {
					super.visitResourceSlot(resourceSlot);
					Workflow.this.getSlots().add(resourceSlot);
				}
				
				@Override
				public void visitInfo(Info info) throws AgileException {
					super.visitInfo(info);
					Workflow.this.getMetadata().add(info);
				}
				
				@Override
				public void visitListGenerator(ListGenerator listGenerator) throws AgileException {
					super.visitListGenerator(listGenerator);
					Workflow.this.getListGenerators().add(listGenerator);
				}
				
				@Override
				public void visitUser(User user) throws AgileException {
					super.visitUser(user);
					Workflow.this.getUsers().add(user);
				}
				

				@Override
				public void visitRole(Role role) throws AgileException {
					super.visitRole(role);
					Workflow.this.getRoles().add(role);
				}
				
				@Override
				public void visitPermission(Permission permission) throws AgileException {
					super.visitPermission(permission);
					Workflow.this.getPermissions().add(permission);
				}
				
				@Override
				public void visitCategory(ObjCategory category) throws AgileException {
					super.visitCategory(category);
					Workflow.this.getCategories().add(category);
				}
			});
		
		} catch (AgileException e) {
			// An AgileException from the visit is printed and not rethrown, so callers of add see
			// no failure.
			e.printStackTrace();
		}
	}
	
	/**
	 * Sorts each list in place by its element type's natural ordering, which changes the order
	 * seen through the getters and getWorklowObjects.
	 */
	public void sort() {
		Collections.sort(agents);
		Collections.sort(clusters);
		Collections.sort(events);
		Collections.sort(configurations);
		Collections.sort(listGenerators);
		Collections.sort(executionUnits);
		Collections.sort(calendars);
		Collections.sort(entries);
		Collections.sort(instances);
		Collections.sort(histories);
		Collections.sort(logs);
		Collections.sort(resources);
		Collections.sort(slots);
		Collections.sort(users);
		Collections.sort(roles);
		Collections.sort(permissions);
		Collections.sort(metadata);
		Collections.sort(categories);
	}
	
	/**
	 * Linear search that returns the first object whose name equals the given one, or null when
	 * none does or the list is empty. A null name throws NullPointerException, while objects with
	 * a null name are simply skipped.
	 */
	public static <T extends Obj> T find(String name, List<T> list) {
		
		for (T o : list) {
			if (name.equals(o.getName())) {
				return o;
			}
		}
		
		return null;
	}

}
