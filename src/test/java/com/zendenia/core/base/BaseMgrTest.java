/*
 * Takes one entity of each persistent kind through persist, find, merge and delete via IBaseMgr on
 * a fresh repository. The first transaction builds a linked graph of entities and persists them in
 * list order. The second reads each one back by uuid, class and name and checks the associations
 * by list index. Each entity is then changed by change, merged in its own transaction, and
 * compared through changed. Finally the entities are deleted in reverse order and shown to be
 * missing. The list returned from the first inTransaction block is reused by every later step.
 */
package com.zendenia.core.base;

import static com.zendenia.core.enumeration.EnmInstanceStatus.SUCCESS;
import static com.zendenia.test.Workflows.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hibernate.Hibernate;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.calendar.bo.ObjDateCalendar;
import com.zendenia.core.enumeration.EnmEventLogicType;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.variable.bo.DynamicEntry;
import com.zendenia.test.TestRepository;
import com.zendenia.test.Workflows;

/**
 * Persist, find, merge and delete of each kind of entity through BaseMgr, each step in a
 * transaction of its own, committed, as the facade does.
 */
public class BaseMgrTest {

	@Test
	public void persistFindMergeAndDeleteEachKindOfEntity() throws Exception {
		IConnection c = TestRepository.connection("basemgr");
		App.getConnectionMgr().connect(c);
		TestRepository.create(c);
		IBaseMgr base = App.getBaseMgr();
		// an entity refers only to entities before it, and is deleted before them
		List<AgileEntity> entities = inTransaction(c, () -> {
			var user = ObjFactory.createUser("operator", c);
			var role = ObjFactory.createRole("operators", c);
			role.addUser(user);
			var category = ObjFactory.createCategory("nightly", c);
			var group = ObjFactory.createGroup("group", c);
			category.addObject(group);
			var configuration = Workflows.configuration("cms", c);
			var task = Workflows.task("task", group, configuration);
			var time = ObjFactory.createEventTime("time", c);
			var external = ObjFactory.createEventExternal("external", c);
			var custom = ObjFactory.createEventUD("custom", c);
			custom.setCode("return true;");
			var generated = ObjFactory.createGeneratedEvent(task, SUCCESS);
			task.addGeneratedEvent(generated);
			var logic = ObjFactory.createEventLogic("logic", EnmEventLogicType.LOGICAL_AND, c);
			logic.addParticipant(time);
			logic.addParticipant(external);
			for (var event : Arrays.asList(time, external, custom, generated, logic))
				group.addEvent(event);
			var calendar = ObjFactory.createCalendar("holidays", c);
			var firstDay = (ObjDateCalendar) ObjFactory.getNewObject(ObjFactory.DATE_CALENDAR, c);
			// The two excluded dates are epoch 0 and exactly one day later, 86400000 ms, so they
			// are distinct and read back as a count of 2.
			firstDay.setDate(new Date(0));
			calendar.addExcludedDate(firstDay);
			var secondDay = (ObjDateCalendar) ObjFactory.getNewObject(ObjFactory.DATE_CALENDAR, c);
			secondDay.setDate(new Date(86400000L));
			calendar.addExcludedDate(secondDay);
			var printer = ObjFactory.createResource("printer", c);
			var slot = ObjFactory.createResourceSlot(c);
			// The slot links the printer to the task at 25 percent. change later raises it to 40
			// to check merging.
			slot.setPercentage(25);
			slot.addResource(printer);
			slot.addTask(task);
			var staticEntry = ObjFactory.createStaticEntry("target", "/tmp", c);
			staticEntry.setContext(task);
			var cluster = ObjFactory.createCluster("cluster", c);
			var agent = ObjFactory.createAgent("agent", c);
			agent.setParent(cluster);
			var permission = new Permission(c, role, group, true, false, false);
			// The association checks below reach into this list by index: 1 role, 2 category, 3
			// group, 10 logic, 13 calendar, 14 printer, 15 slot, 18 cluster, 19 agent. Reordering
			// the list breaks those reads and the reverse order of deletes.
			List<AgileEntity> all = Arrays.asList(user, role, category, group, configuration, task, time, external, custom,
					generated, logic, firstDay, secondDay, calendar, printer, slot, staticEntry,
					new DynamicEntry("counter", "1", c), cluster, agent, permission);
			for (AgileEntity entity : all)
				base.persist(entity);
			return all;
		});

		inTransaction(c, () -> {
			for (AgileEntity entity : entities) {
				AgileEntity found = base.findByUuid(entity);
				assertEquals(entity, found);
				// Hibernate.getClass unwraps a proxy, so this checks that the stored row loads
				// back as exactly the entity's own class.
				assertSame(entity.getClass(), Hibernate.getClass(found));
				assertTrue(entity.toString(), base.findByClass(c, entity.getClass()).contains(entity));
				// Only Obj entities carry a name, so lookup by name is checked for them alone.
				if (entity instanceof Obj)
					assertTrue(entity.toString(), base.findByName(((Obj) entity).getName(), ((Obj) entity).getClass(), c).contains(entity));
			}
			// the associations are read back
			ObjGroup group = base.findByUuid((ObjGroup) entities.get(3));
			assertEquals(1, group.getExecutionUnits().size());
			// The group holds the five events added in the loop: time, external, custom, generated
			// and logic.
			assertEquals(5, group.getEvents().size());
			assertEquals(Arrays.asList(entities.get(2)), Arrays.asList(group.getCategories().toArray()));
			assertEquals(1, base.findByUuid((Role) entities.get(1)).getUsers().size());
			assertEquals(2, base.findByUuid((ObjEventLogic) entities.get(10)).getParticipants().size());
			assertEquals(2, base.findByUuid((ObjCalendar) entities.get(13)).getExcludedDates().size());
			assertEquals(entities.get(15), base.findByUuid((ObjResource) entities.get(14)).getSlots().iterator().next());
			ObjAgent agent = base.findByUuid((ObjAgent) entities.get(19));
			assertEquals(entities.get(18), agent.getParent());
			// No sleep time was set on this agent, yet its dispatcher service reads back 30000.
			assertEquals(30000, agent.getServiceDispatcher().getSleepTime());
			return null;
		});

		// Each entity is changed and merged in a separate committed transaction. The comparison
		// runs in a later transaction, so it sees what was committed.
		for (AgileEntity entity : entities)
			inTransaction(c, () -> base.merge(change(entity)));
		inTransaction(c, () -> {
			for (AgileEntity entity : entities)
				assertEquals(entity.toString(), changed(entity), changed(base.findByUuid(entity)));
			return null;
		});

		// Deletes walk the list from its end, so every entity is removed before the ones it refers
		// to. Each delete first reloads the entity inside its own transaction.
		for (int i = entities.size() - 1; i >= 0; i--) {
			AgileEntity entity = entities.get(i);
			inTransaction(c, () -> {
				base.delete(base.findByUuid(entity));
				return null;
			});
		}
		inTransaction(c, () -> {
			for (AgileEntity entity : entities) {
				// findByUuid must throw AgileNoResultException for each deleted entity. Returning
				// anything fails the test and names the entity.
				try {
					base.findByUuid(entity);
					fail("not deleted: " + entity);
				} catch (AgileNoResultException e) {
					// deleted
				}
			}
			return null;
		});
	}

	/**
	 * Changes one field per kind. An Obj gets the description "merged", a ResourceSlot goes from
	 * 25 to 40 percent, and anything else is handled as a Permission whose write flag is set to
	 * true.
	 */
	private static AgileEntity change(AgileEntity entity) {
		if (entity instanceof Obj)
			((Obj) entity).setDescription("merged");
		else if (entity instanceof ResourceSlot)
			((ResourceSlot) entity).setPercentage(40);
		else
			((Permission) entity).setPermsWrite(true);
		return entity;
	}

	/**
	 * Reads back the same field that change sets. Comparing it on the merged entity and on the
	 * reloaded one checks that the merge stored it.
	 */
	private static Object changed(AgileEntity entity) {
		if (entity instanceof Obj)
			return ((Obj) entity).getDescription();
		if (entity instanceof ResourceSlot)
			return ((ResourceSlot) entity).getPercentage();
		return ((Permission) entity).isPermsWrite();
	}
}
