/*
 * Tests IInstanceDao, IEventInstanceDao and IExecutionUnitInstanceDao against a SmallRepository
 * whose units and events already have last instances, reached through getLastInstanceRef. Each
 * body runs through Workflows.rolledBack. Where a body changes rows and then checks them,
 * clear(r.connection) comes between the change and the lookups that must see it. Time-based
 * queries are bounded by r.built, which every instance follows, and later(), which none reaches.
 */
package com.zendenia.core.instance.dao;

import static com.zendenia.core.enumeration.EnmInstanceStatus.DISPATCHED;
import static com.zendenia.core.enumeration.EnmInstanceStatus.INITIALIZED;
import static com.zendenia.core.enumeration.EnmInstanceStatus.RUNNING;
import static com.zendenia.test.Workflows.clear;
import static com.zendenia.test.Workflows.later;
import static com.zendenia.test.Workflows.rolledBack;
import static com.zendenia.test.Workflows.set;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.instance.bo.InstanceProperties;
import com.zendenia.core.instance.bo.ListInstance;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.core.service.bo.ObjServiceExecution;
import com.zendenia.test.SmallRepository;

/**
 * IInstanceDao, IEventInstanceDao and IExecutionUnitInstanceDao.
 */
public class InstanceDaoTest {

	private static SmallRepository r;

	@BeforeClass
	public static void createRepository() throws Exception {
		r = SmallRepository.create("instancedao");
	}

	/**
	 * Fetches any DAO of the repository by its interface.
	 */
	private static <D> D dao(Class<D> clazz) {
		return App.getConnectionMgr().getDAOService(r.connection, clazz);
	}

	@Test
	public void lastInstancesOfTasksAndGroups() throws Exception {
		rolledBack(r.connection, () -> {
			IInstanceDao dao = dao(IInstanceDao.class);
			// Empty lists add no filter: with no tasks given and RUNNING as the only status, only
			// extract's instance matches. The second argument 0 matches these instances, and 1
			// matches none.
			assertEquals(asList(r.extract.getLastInstanceRef()), dao.getLastInstancesOfTasks(emptyList(), 0, asList(RUNNING), emptyList()));
			assertEquals(set(r.extract.getLastInstanceRef(), r.load.getLastInstanceRef()),
					set(dao.getLastInstancesOfTasks(asList(r.extract, r.load, r.report), 0, emptyList(), asList(r.agent))));
			assertTrue(dao.getLastInstancesOfTasks(emptyList(), 0, emptyList(), asList(r.member)).isEmpty());
			assertTrue(dao.getLastInstancesOfTasks(emptyList(), 1, emptyList(), emptyList()).isEmpty());
			// The group query works the same way: RUNNING selects top, and naming sub selects sub.
			assertEquals(asList(r.top.getLastInstanceRef()), dao.getLastInstancesOfGroups(emptyList(), 0, asList(RUNNING)));
			assertEquals(asList(r.sub.getLastInstanceRef()), dao.getLastInstancesOfGroups(asList(r.sub), 0, emptyList()));
			return null;
		});
	}

	@Test
	public void instancesOfALoopSinceADateAndTheirProperties() throws Exception {
		rolledBack(r.connection, () -> {
			IInstanceDao dao = dao(IInstanceDao.class);
			Instance top = r.top.getLastInstanceRef();
			// Extract's instance is found inside top's instance with 0, and none is found with 1.
			assertEquals(r.extract.getLastInstanceRef(), dao.getExecutionUnitInstanceForLoop(r.extract, top, 0));
			assertNull(dao.getExecutionUnitInstanceForLoop(r.extract, top, 1));
			assertEquals(r.clock.getLastInstanceRef(), dao.getEventInstanceForLoop(r.clock, top, 0));
			int rows = 0;
			// Each row pairs an instance with its definition as the very same object; 10 rows
			// follow r.built, and none follow later().
			for (Object[] row : dao.getInstancesSinceDate(r.built)) {
				assertSame(((Instance) row[0]).getObjectDefinition(), row[1]);
				rows++;
			}
			assertEquals(10, rows);
			assertTrue(dao.getInstancesSinceDate(later()).isEmpty());
			// Top has no properties until a row carrying its UUID is persisted.
			assertNull(dao.findPropertiesForInstance(top));
			InstanceProperties properties = new InstanceProperties();
			properties.setRepository(r.connection);
			properties.setInstanceUuid(top.getUuid());
			App.getInstanceMgr().persist(properties);
			assertEquals(properties, dao.findPropertiesForInstance(top));
			return null;
		});
	}

	@Test
	public void unlinkingAnAgentOrADefinitionFromItsInstances() throws Exception {
		rolledBack(r.connection, () -> {
			IInstanceDao dao = dao(IInstanceDao.class);
			// After unlinking and clearing, the agent filter finds nothing and extract's last
			// instance has no definition, while load's still points at load.
			dao.unlinkAgentFromInstances(r.agent);
			dao.unlinkInstances(r.extract);
			clear(r.connection);
			assertTrue(dao.getLastInstancesOfTasks(emptyList(), 0, emptyList(), asList(r.agent)).isEmpty());
			assertNull(((Instance) dao.findByUUID(r.extract.getLastInstanceRef())).getObjectDefinition());
			assertEquals(r.load, ((Instance) dao.findByUUID(r.load.getLastInstanceRef())).getObjectDefinition());
			return null;
		});
	}

	@Test
	public void deleteAllInstancesAndHistoryEntriesKeepsTheDefinitionsAndTheOtherLogs() throws Exception {
		rolledBack(r.connection, () -> {
			IInstanceDao dao = dao(IInstanceDao.class);
			// the rows of the instances' collections too: a list's cells, a logic event's participants
			ExecutionUnitInstance top = (ExecutionUnitInstance) dao.findByUUID(r.top.getLastInstanceRef());
			List<List<String>> list = asList(asList("a", "b"), asList("c", "d"));
			// Two rows of two cells are stored as a set and must come back as the same list in the
			// same order; the values are read back after clear without a persist call.
			top.setListInstanceValues(ListInstance.getSetFromList(list));
			clear(r.connection);
			top = (ExecutionUnitInstance) dao.findByUUID(top);
			assertEquals(list, ListInstance.getListFromSet(top.getListInstanceValues()));
			// The logic event both has two participants before the delete.
			assertEquals(2, ((EventInstance) dao.findByUUID(r.both.getLastInstanceRef())).getParticipants().size());

			// Afterwards no instance or history is left and extract has no last-instance
			// reference. One log entry and 12 instantiable definitions remain.
			dao.deleteAllInstancesAndHistoryEntries();
			clear(r.connection);
			assertTrue(dao.findAll(Instance.class).isEmpty());
			assertTrue(dao.findAll(History.class).isEmpty());
			assertNull(((ObjTaskDefinition<?>) dao.findByUUID(r.extract)).getLastInstanceRef());
			assertEquals(1, dao.findAll(ObjLogEntry.class).size());
			assertEquals(12, dao.findAll(ObjInstantiable.class).size());
			return null;
		});
	}

	@Test
	public void eventInstancesTriggeringRecentAndOfEvents() throws Exception {
		rolledBack(r.connection, () -> {
			IEventInstanceDao dao = dao(IEventInstanceDao.class);
			EventInstance extracted = (EventInstance) r.extracted.getLastInstanceRef();
			// Extracted's instance triggered load once and extract never.
			assertEquals(1, dao.countExecutionUnitTriggeredBy(extracted, r.load));
			assertEquals(0, dao.countExecutionUnitTriggeredBy(extracted, r.extract));
			assertEquals(set(r.clock.getLastInstanceRef(), r.signal.getLastInstanceRef()), set(dao.getInstancesForEvents(r.clock, r.signal)));
			// as the event service's status change gives the instance of an event it manages its agent
			((EventInstance) dao.findByUUID(r.clock.getLastInstanceRef())).setAgent(r.agent);
			// One of the agent's event instances follows r.built, and none follows later().
			assertEquals(1, dao.countRecentEventInstances(r.agent, r.built));
			assertEquals(0, dao.countRecentEventInstances(r.agent, later()));
			// Unlinking removes both's participants from its last instance.
			dao.unlinkParticipantsInstances(r.both);
			clear(r.connection);
			assertTrue(((EventInstance) dao.findByUUID(r.both.getLastInstanceRef())).getParticipants().isEmpty());
			return null;
		});
	}

	@Test
	public void taskInstancesOfAnAgent() throws Exception {
		rolledBack(r.connection, () -> {
			IExecutionUnitInstanceDao dao = dao(IExecutionUnitInstanceDao.class);
			// With r.agent and RUNNING, both top's group instance and extract's task instance are
			// found.
			assertEquals(set(r.top.getLastInstanceRef(), r.extract.getLastInstanceRef()), set(dao.findEntriesWithAgentAndStatus(r.agent, RUNNING)));
			assertEquals(asList(r.load.getLastInstanceRef()), dao.findEntriesWithAgentAndStatus(r.agent, DISPATCHED));
			// not the groups
			assertEquals(2, dao.countTasksWithAgentAndStatus(r.agent, RUNNING, DISPATCHED, INITIALIZED));
			assertEquals(set(r.extract, r.load), set(dao.getTasksAssignedForExecution(r.agent)));
			ObjServiceExecution execution = new ObjServiceExecution();
			// An execution starting at r.built returns load's dispatched instance; one starting at
			// later() returns none.
			execution.setStartDate(r.built);
			assertEquals(asList(r.load.getLastInstanceRef()), dao.getDispatchedInstances(r.agent, execution));
			execution.setStartDate(later());
			assertTrue(dao.getDispatchedInstances(r.agent, execution).isEmpty());
			return null;
		});
	}
}
