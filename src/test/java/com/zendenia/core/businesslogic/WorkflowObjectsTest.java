/*
 * Exercises the business-logic facade on a shared test repository. Each test builds workflow
 * objects through ObjFactory and saves them with persist. It changes them on a copy reloaded by
 * initializeAll and then merged, reads them back, deletes them, and checks each removal through
 * isObjectInRepository. saveTask is the common way to get a stored task: it persists the task's
 * configuration first, links the task under its group, then persists the task. A repeated name is
 * refused (see the last test) and the repository is shared, so each test uses names of its own.
 * assertRefused checks that validation rejects an object and that none of it is stored.
 */
package com.zendenia.core.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.enumeration.EnmEventLogicType;
import com.zendenia.core.enumeration.EnmEventTimeType;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.variable.Variable;
import com.zendenia.core.variable.bo.DynamicEntry;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.test.TestRepository;
import com.zendenia.util.DataEncrypter;
import com.zendenia.util.ExceptionUtil;

/**
 * Workflow objects created, changed and deleted through the facade, and the validation rules that
 * refuse a bad one.
 */
public class WorkflowObjectsTest {

	/**
	 * Repository every object in this class is created on; saveTask instead uses the group's own
	 * repository.
	 */
	private static IConnection connection;
	/**
	 * Facade every test and helper goes through; set once together with the connection.
	 */
	private static IBusinessLogicInternal facade;

	/**
	 * Runs once before any test, so both static fields are set before a test touches them.
	 */
	@BeforeClass
	public static void connect() throws Exception {
		connection = TestRepository.shared();
		facade = App.getBusinessLogicInternal();
	}

	/** A BI 4 task, with its configuration, in the group given; saved. */
	static ObjTaskDefinition<TaskBobjXi40> saveTask(String name, ObjGroup group) throws AgileException {
		// Configuration, implementation and task are all built on the group's repository, so the
		// task lands where the group it joins is stored.
		IConnection repository = group.getRepository();
		ObjConfigurationBobjXi40 configuration = new ObjConfigurationBobjXi40(name + " cms", repository);
		configuration.setUsername("operator");
		// The password is stored as DataEncrypter's encrypted form, not as plain text.
		configuration.setPassword(DataEncrypter.getInstance().encryptString("secret"));
		configuration.setCmsName("cms");
		// Persisted before the implementation refers to it, so the task saved below points at a
		// stored configuration.
		facade.persist(configuration);
		TaskBobjXi40 implementation = new TaskBobjXi40(repository);
		implementation.setPath(new Variable("/Root Folder/Sales/Orders"));
		implementation.setConfiguration(configuration);
		ObjTaskDefinition<TaskBobjXi40> task = ObjFactory.createTask(name, repository, implementation);
		// The task is linked under the group first and persisted after, so the link is part of
		// what persist saves.
		facade.addChildNotTransactional(group, task);
		facade.persist(task);
		return task;
	}

	/**
	 * Fails with the entity's UUID as the message while the facade still finds the entity in the
	 * repository.
	 */
	private static void assertDeleted(AgileEntity entity) throws AgileException {
		assertFalse(entity.getUuid(), facade.isObjectInRepository(entity));
	}

	@Test
	public void aGroupAndItsTaskAreCreatedChangedAndDeleted() throws Exception {
		ObjGroup group = ObjFactory.createGroup("woGroup", connection);
		facade.persist(group);
		ObjTaskDefinition<TaskBobjXi40> task = saveTask("woTask", group);
		// One saved task gives the group exactly one child.
		assertEquals(1, facade.countChildren(group));

		// The copy from initializeAll is the one changed and merged; it is reloaded again after
		// the merge, so the checks read stored values rather than the in-memory edit.
		task = facade.initializeAll(task);
		task.setPriority(5);
		facade.merge(task);
		task = facade.initializeAll(task);
		assertEquals(5, task.getPriority());
		// The path set in saveTask is reached through the task's implementation, so the
		// association was saved with the task.
		assertEquals("/Root Folder/Sales/Orders", task.getTaskImplementation().getPath().getValue());

		// The task is deleted before its group; the group then reports zero children, and it is
		// reloaded before its own delete.
		facade.delete(task);
		assertDeleted(task);
		assertEquals(0, facade.countChildren(group));
		facade.delete(facade.initializeAll(group));
		assertDeleted(group);
	}

	@Test
	public void aResourceGetsSlotsOfTasks() throws Exception {
		ObjGroup group = ObjFactory.createGroup("woSlots", connection);
		facade.persist(group);
		// The printer is not saved on its own; it is persisted together with the slot below.
		ObjResource printer = ObjFactory.createResource("woPrinter", connection);
		ResourceSlot slot = ObjFactory.createResourceSlot(connection);
		slot.setPercentage(40);
		// The slot ties the printer to a task saved in its own group, at 40 percent.
		slot.addResource(printer);
		slot.addTask(saveTask("woPrinting", group));
		facade.persist(printer, slot);
		assertEquals(40, slotOf(printer).getPercentage());

		// This change is made on the original in-memory slot, not a reloaded copy, and slotOf then
		// reads 60 back from storage.
		slot.setPercentage(60);
		facade.merge(slot);
		assertEquals(60, slotOf(printer).getPercentage());
	}

	/** The slot of the resource, as a console reads it: from the list of the repository's resources. */
	private static ResourceSlot slotOf(ObjResource resource) throws AgileException {
		// Walks every resource of the class's connection and matches by equals. The first match
		// returns whichever slot getSlots' iterator yields first, so a resource with several slots
		// gives an arbitrary one. No match ends in an AssertionError, which JUnit reports as a
		// failure.
		for (ObjResource stored : facade.getResources(connection)) {
			if (stored.equals(resource)) {
				return facade.getSlots(stored).iterator().next();
			}
		}
		throw new AssertionError(resource.getName() + " is not stored");
	}

	@Test
	public void eventsOfEachKindAreCreatedChangedAndDeleted() throws Exception {
		ObjGroup group = ObjFactory.createGroup("woEvents", connection);
		facade.persist(group);
		ObjEventExternal external = ObjFactory.createEventExternal("woExternal", connection);
		ObjEventTime time = ObjFactory.createEventTime("woTime", connection);
		ObjEventLogic logic = ObjFactory.createEventLogic("woAnd", EnmEventLogicType.LOGICAL_AND, connection);
		ObjEvent userDefined = ObjFactory.createEventUD("woCustom", connection);
		// All four kinds of event are added to the group before any of them is persisted.
		ObjEvent[] events = { external, time, logic, userDefined };
		for (ObjEvent event : events) {
			group.addEvent(event);
		}
		// External and time become the participants of the logic event; two participants are
		// expected when it is read back.
		facade.addParticipantNotTransactional(logic, external, time);
		for (ObjEvent event : events) {
			facade.persist(event);
		}
		ObjGroup child = ObjFactory.createGroup("woChild", connection);
		facade.addChildNotTransactional(group, child);
		// Creates an event generated by child on SUCCESS. Child is persisted after it, and
		// getExecutionUnitGeneratingEvent must map the reloaded event back to child.
		ObjEventExecutionUnit generated = facade.addGeneratedEvent(child, EnmInstanceStatus.SUCCESS);
		facade.persist(child);
		assertEquals(child, facade.getExecutionUnitGeneratingEvent(facade.initializeAll(generated)));
		assertEquals(2, facade.initializeAll(logic).getParticipants().size());

		time = facade.initializeAll(time);
		// Frequency and cycle count are both changed, but only the frequency is checked after the
		// merge.
		time.setFrequency(EnmEventTimeType.DAILY);
		time.setNumberOfCycle(2);
		facade.merge(time);
		assertEquals(EnmEventTimeType.DAILY, facade.initializeAll(time).getFrequency());

		// Logic is deleted before its participants. Afterwards time has no participations left, so
		// deleting logic also removed its links.
		for (ObjEvent event : new ObjEvent[] { logic, external, userDefined }) {
			facade.delete(facade.initializeAll(event));
			assertDeleted(event);
		}
		assertTrue(facade.initializeAll(time).getParticipations().isEmpty());
		facade.delete(facade.initializeAll(time));
		// Deleting child also removes the event it generates, as assertDeleted(generated) checks.
		facade.delete(facade.initializeAll(child));
		assertDeleted(generated);
		facade.delete(facade.initializeAll(group));
		assertDeleted(group);
	}

	@Test
	public void calendarsResourcesAndEntriesAreCreatedChangedAndDeleted() throws Exception {
		ObjCalendar calendar = ObjFactory.createCalendar("woCalendar", connection);
		ObjResource resource = ObjFactory.createResource("woResource", connection);
		StaticEntry constant = ObjFactory.createStaticEntry("woStatic", "1", connection);
		DynamicEntry variable = new DynamicEntry("woDynamic", "a", connection);
		// Four kinds of Obj go through one loop: persisted in a single call, then each is
		// reloaded, given a new description, merged, checked and deleted.
		Obj[] objs = { calendar, resource, constant, variable };
		facade.persist(objs);
		for (Obj obj : objs) {
			// The loop variable is replaced by the reloaded copy, and that copy is the one deleted
			// and checked.
			obj = facade.initializeAll(obj);
			obj.setDescription("changed");
			facade.merge(obj);
			assertEquals("changed", facade.initializeAll(obj).getDescription());
			facade.delete(facade.initializeAll(obj));
			assertDeleted(obj);
		}
	}

	@Test
	public void agentsClustersUsersRolesAndPermissionsAreCreatedChangedAndDeleted() throws Exception {
		ObjAgent agent = ObjFactory.createAgent("woAgent", connection);
		ObjAgentCluster cluster = ObjFactory.createCluster("woCluster", connection);
		facade.persist(agent, cluster);
		// Both are reloaded before the agent is added to the cluster, after which the cluster
		// counts one agent.
		facade.addAgentToCluster(facade.initializeAll(agent), facade.initializeAll(cluster));
		assertEquals(1, facade.countAgents(cluster));
		agent = facade.initializeAll(agent);
		agent.setSleepTime(5000);
		facade.merge(agent);
		assertEquals(5000, facade.initializeAll(agent).getSleepTime());
		// Deleting the cluster leaves the agent stored but without a parent.
		facade.delete(facade.initializeAll(cluster));
		assertDeleted(cluster);
		assertNull(facade.initializeAll(agent).getParent());
		facade.delete(facade.initializeAll(agent));
		assertDeleted(agent);

		ObjGroup group = ObjFactory.createGroup("woGuarded", connection);
		User user = ObjFactory.createUser("woUser", connection);
		Role role = ObjFactory.createRole("woRole", connection);
		role.addUser(user);
		facade.persist(group, user, role);
		// Created with the boolean arguments true, false, false; write is turned on afterwards
		// through setPermsWrite.
		Permission permission = new Permission(connection, role, group, true, false, false);
		facade.persist(permission);
		assertEquals(1, facade.getPermissionsByObj(group).size());
		// The permission is fetched by role and changed, then read back by object, so both lookups
		// must reach the same stored row.
		permission = facade.getPermissionsByRole(role).get(0);
		permission.setPermsWrite(true);
		facade.merge(permission);
		assertTrue(facade.getPermissionsByObj(group).get(0).isPermsWrite());
		role = facade.initializeAll(role);
		role.setPermissionCreateTopGroup(true);
		facade.merge(role);
		// The role's change is read from the user's side, through the user's roles.
		assertTrue(facade.initializeAll(user).getRoles().iterator().next().isPermissionCreateTopGroup());

		// Deleting the group also removes the permission on it, before the role and user are
		// deleted.
		facade.delete(facade.initializeAll(group));
		assertDeleted(permission);
		facade.delete(facade.initializeAll(role));
		facade.delete(facade.initializeAll(user));
		assertDeleted(role);
		assertDeleted(user);
	}

	@Test
	public void theFacadeWorksOnTheObjectsAsItHandsThemOut() throws Exception {
		ObjGroup top = ObjFactory.createGroup("woTop", connection);
		facade.persist(top);
		ObjGroup middle = ObjFactory.createGroup("woMiddle", connection);
		facade.addChildNotTransactional(top, middle);
		facade.persist(middle);
		ObjTaskDefinition<TaskBobjXi40> task = saveTask("woDeep", middle);
		StaticEntry dir = ObjFactory.createStaticEntry("woDir", "/deep", connection);
		// The entry's context is top, two levels above the task, so the task's lookups must climb
		// through middle to find it.
		dir.setContext(top);
		ObjEventExternal signal = ObjFactory.createEventExternal("woSignal", connection);
		facade.persist(dir, signal);

		// The task is looked up by name rather than taken from saveTask's return value, so the
		// checks run on an object the facade hands out.
		ObjTaskDefinition<?> deep = facade.findUniqueByName("woDeep", ObjTaskDefinition.class, connection);
		assertTrue(facade.loadEntriesOfEntityAndItsAncestors(deep).contains(dir));
		// {woDir} expands to the entry's value, found through the task's ancestors.
		assertEquals("/deep", facade.expand("{woDir}", deep, false));
		facade.forceExecutionUnitExecutionCascade(facade.findUniqueByName("woMiddle", ObjGroup.class, connection));
		// Every group in the repository is added to a workflow, and middle must be among its
		// execution units.
		assertTrue(facade.addAllToWorkflow(connection, new ArrayList<AgileEntity>(facade.findByClass(connection, ObjGroup.class)), null)
				.getExecutionUnits().contains(middle));
		// the copy saved before the event had an instance
		facade.setStatus(signal, EnmInstanceStatus.TRUE);
		// The last instance of the signal reports the status just set on it.
		assertEquals(EnmInstanceStatus.TRUE, facade.getLastInstance(signal).retrieveStatus());
		// Deleting top with true also removes the task two levels below it.
		facade.deleteGroup(facade.findUniqueByName("woTop", ObjGroup.class, connection), true);
		assertDeleted(task);
	}

	@Test
	public void aUserInARoleIsDeletedAndTheRoleStays() throws Exception {
		User user = ObjFactory.createUser("woMember", connection);
		Role role = ObjFactory.createRole("woTeam", connection);
		role.addUser(user);
		facade.persist(user, role);

		// The user is deleted through a copy found by name; the role stays stored but lists no
		// users.
		facade.delete(facade.findUniqueByName("woMember", User.class, connection));
		assertDeleted(user);
		assertTrue(facade.initializeAll(role).getUsers().isEmpty());
	}

	@Test
	public void anObjectWithoutANameIsRefused() throws Exception {
		// A name made of a single space counts as no name.
		assertRefused(ObjFactory.createGroup(" ", connection));
	}

	@Test
	public void aSecondObjectWithTheSameNameIsRefused() throws Exception {
		facade.persist(ObjFactory.createCalendar("woTwice", connection));
		assertRefused(ObjFactory.createCalendar("woTwice", connection));
		// Only the first calendar with this name is stored.
		assertEquals(1, facade.findByClass(connection, ObjCalendar.class).stream().filter(c -> "woTwice".equals(c.getName())).count());
	}

	/**
	 * persist must throw an AgileException that is, or has as its root cause, an
	 * AgileValidationException. fail throws an AssertionError, which the catch does not take, so
	 * an accepted object fails the test. The object must also not be in the repository afterwards.
	 */
	private static void assertRefused(Obj obj) throws AgileException {
		try {
			facade.persist(obj);
			fail("accepted " + obj);
		} catch (AgileException e) {
			assertTrue(String.valueOf(e), e instanceof AgileValidationException || ExceptionUtil.getRootCause(e) instanceof AgileValidationException);
		}
		assertDeleted(obj);
	}
}
