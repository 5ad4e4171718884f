/*
 * Tests the core DAO against a small repository built once for the class. It covers user lookup,
 * diagram roots, permissions, statuses, events, paged object loads, agent thread usage, and
 * instance queries both filtered and linked. Most tests run inside rolledBack and write to the
 * shared repository, such as the added permission or the cancelled status, while the other tests
 * expect its first state. The last test builds a second repository, exports its history, wipes its
 * instances and imports them back. It then reruns the link checks of linked on the imported data.
 */
package com.zendenia.core.base.dao;

import static com.zendenia.core.enumeration.EnmInstanceStatus.CANCELLED;
import static com.zendenia.core.enumeration.EnmInstanceStatus.FALSE;
import static com.zendenia.core.enumeration.EnmInstanceStatus.RUNNING;
import static com.zendenia.core.enumeration.EnmInstanceStatus.SUCCESS;
import static com.zendenia.core.enumeration.EnmInstanceStatus.TRUE;
import static com.zendenia.test.Workflows.inTransaction;
import static com.zendenia.test.Workflows.later;
import static com.zendenia.test.Workflows.rolledBack;
import static com.zendenia.test.Workflows.set;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.zendenia.core.App;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.history.dao.IHistoryDao;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.log.dao.ILogDao;
import com.zendenia.test.SmallRepository;

public class CoreDAOTest {

	/**
	 * Shared by every test; its named fields are the definitions, agents and instances the
	 * assertions expect.
	 */
	private static SmallRepository r;

	/**
	 * JUnit makes a fresh folder for each test and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder files = new TemporaryFolder();

	@BeforeClass
	public static void createRepository() throws Exception {
		r = SmallRepository.create("coredao");
	}

	/**
	 * Looks up the DAO from the factory of the shared connection on each call.
	 */
	private static ICoreDAO dao() {
		return DAOFactory.getDAOFactory(r.connection).getCoreDAO();
	}

	@Test
	public void usersPermissionsAndDiagramRoots() throws Exception {
		rolledBack(r.connection, () -> {
			assertEquals("administrator", dao().getUser("administrator").getName());
			// An unknown user gives null rather than an exception.
			assertNull(dao().getUser("nobody"));
			assertEquals(set(r.agent, r.cluster), dao().loadAgentDiagramRoots());
			// With null every task root comes back; with a list, line below, only the sub group,
			// although it is no root without the filter.
			assertEquals(set(r.top, r.alarm), dao().loadTaskDiagramRoots(null));
			assertEquals(set(r.sub), dao().loadTaskDiagramRoots(asList(r.sub)));
			Role admin = App.getBaseMgr().findByName("admin", Role.class, r.connection).get(0);
			Permission permission = new Permission(r.connection, admin, r.top, true, true, false);
			App.getBaseMgr().persist(permission);
			// A null on either side leaves that side unfiltered, so the one permission is found by
			// group alone and by role alone.
			assertEquals(asList(permission), dao().getPermissions(r.top, null));
			assertEquals(asList(permission), dao().getPermissions(null, admin));
			// The permission is on top, not on extract, so filtering by extract finds nothing.
			assertTrue(dao().getPermissions(r.extract, admin).isEmpty());
			return null;
		});
	}

	@Test
	public void statusesEventsPagesAndThreadUsage() throws Exception {
		rolledBack(r.connection, () -> {
			List<String> withStatus = new ArrayList<String>();
			// loadStatus must return exactly these ten uuids, no more and no fewer.
			for (ObjInstantiable o : asList(r.top, r.sub, r.extract, r.load, r.clock, r.signal, r.both, r.extracted, r.custom, r.nightly))
				withStatus.add(o.getUuid());
			assertEquals(set(withStatus), dao().loadStatus().keySet());
			assertEquals(asList(r.nightly), dao().getGroupEventsToBypass());
			// A null class leaves the type unfiltered; ObjEventTime on the next line narrows the
			// six events to clock and nightly.
			assertEquals(set(r.clock, r.signal, r.both, r.extracted, r.custom, r.nightly), set(dao().getEventsWithParent(r.top, null)));
			assertEquals(set(r.clock, r.nightly), set(dao().getEventsWithParent(r.top, ObjEventTime.class)));
			// A null parent gives the events with no parent, here only alarm.
			assertEquals(asList(r.alarm), dao().getEventsWithParent(null, null));
			// Starting at 0 both groups come back, sorted by uuid as checked next; starting at 1
			// only the second.
			List<ObjGroup> groups = dao().loadObjects(0, ObjGroup.class);
			assertEquals(set(r.top, r.sub), set(groups));
			assertTrue(groups.get(0).getUuid().compareTo(groups.get(1).getUuid()) < 0);
			assertEquals(groups.subList(1, 2), dao().loadObjects(1, ObjGroup.class));
			// The agent counts 2 threads in use; once load is CANCELLED the count drops to 1.
			assertEquals(singletonMap(r.agent.getUuid(), 2), dao().loadAgentThreadUsage());
			// The definition is reloaded so the status change applies to the entity of this
			// transaction.
			SmallRepository.set(App.getBaseMgr().findByUuid(r.load), CANCELLED);
			assertEquals(singletonMap(r.agent.getUuid(), 1), dao().loadAgentThreadUsage());
			return null;
		});
	}

	@Test
	public void instancesOfADefinitionFiltered() throws Exception {
		rolledBack(r.connection, () -> {
			List<?> extract = asList(r.extract.getLastInstanceRef());
			assertEquals(extract, dao().loadExecutionUnitInstances(r.extract, -1, 0));
			// Moving the last argument from 0 to 1 empties the result, as extract has just one
			// instance here.
			assertTrue(dao().loadExecutionUnitInstances(r.extract, -1, 1).isEmpty());
			// The window runs from build time to later; RUNNING and the agent match, while SUCCESS
			// or the member agent next exclude it.
			assertEquals(extract, dao().loadExecutionUnitInstances(r.extract, r.built, later(), 0, asList(RUNNING), asList(r.agent), false));
			assertTrue(dao().loadExecutionUnitInstances(r.extract, r.built, later(), 0, asList(SUCCESS), emptyList(), false).isEmpty());
			assertTrue(dao().loadExecutionUnitInstances(r.extract, r.built, later(), 0, emptyList(), asList(r.member), false).isEmpty());
			// With the last flag true the instance still comes back, though the window starts
			// after build time.
			assertEquals(extract, dao().loadExecutionUnitInstances(r.extract, later(), later(), 0, emptyList(), emptyList(), true));
			List<?> clock = asList(r.clock.getLastInstanceRef());
			assertEquals(clock, dao().loadEventInstances(r.clock, -1));
			assertEquals(clock, dao().loadEventInstances(r.clock, r.built, later(), asList(TRUE), emptyList(), false));
			assertTrue(dao().loadEventInstances(r.clock, r.built, later(), asList(FALSE), emptyList(), false).isEmpty());
			// A window ending at build time leaves the clock instance out.
			assertTrue(dao().loadEventInstances(r.clock, new Date(0), r.built, emptyList(), emptyList(), false).isEmpty());
			assertEquals(clock, dao().loadLastEventInstanceForStatus(r.clock, TRUE));
			assertTrue(dao().loadLastEventInstanceForStatus(r.clock, FALSE).isEmpty());
			return null;
		});
	}

	@Test
	public void instancesLinkedToAnInstance() throws Exception {
		rolledBack(r.connection, () -> linked(dao(), r));
	}

	/** What the instances of the repository come from and lead to. */
	private static Void linked(ICoreDAO dao, SmallRepository r) throws Exception {
		// Each relation is checked from both sides: clock and signal trigger both, extract
		// triggers extracted, which triggers load, and top triggers sub, extract and load.
		ExecutionUnitInstance top = (ExecutionUnitInstance) r.top.getLastInstanceRef();
		ExecutionUnitInstance extract = (ExecutionUnitInstance) r.extract.getLastInstanceRef();
		ExecutionUnitInstance load = (ExecutionUnitInstance) r.load.getLastInstanceRef();
		EventInstance extracted = (EventInstance) r.extracted.getLastInstanceRef();
		EventInstance both = (EventInstance) r.both.getLastInstanceRef();
		EventInstance clock = (EventInstance) r.clock.getLastInstanceRef();
		assertEquals(set(clock, r.signal.getLastInstanceRef()), set(dao.loadEventInstancesThatTriggers(both)));
		assertEquals(asList(extract), dao.loadExecutionUnitInstancesThatTriggers(extracted));
		assertEquals(asList(extracted), dao.loadEventInstancesThatTriggers(load));
		assertEquals(asList(top), dao.loadExecutionUnitInstancesThatTriggers(extract));
		assertEquals(asList(extracted), dao.loadEventInstancesTriggeredBy(extract));
		assertEquals(set(r.sub.getLastInstanceRef(), extract, load), set(dao.loadExecutionUnitInstancesTriggeredBy(top)));
		assertEquals(asList(both), dao.loadEventInstancesTriggeredBy(clock));
		assertEquals(asList(load), dao.loadExecutionUnitInstancesTriggeredBy(extracted));
		return null;
	}

	/**
	 * A history exported and imported back through the facade: the instances, histories and logs
	 * are replicated with their uuids, then linked again to each other and to the definitions.
	 */
	@Test
	public void replicatedInstancesHistoriesAndLogsAreLinkedAgain() throws Exception {
		// A repository of its own, since this test wipes its instances.
		SmallRepository i = SmallRepository.create("coredaoimport");
		File folder = files.newFolder();
		// Exports everything from Date(0) to later into the temporary folder.
		App.getBusinessLogic().exportEHistory(i.connection, folder, new Date(0), later(), null);
		inTransaction(i.connection, () -> {
			// The wipe is committed, so the import starts from a repository without instances or
			// histories.
			App.getInstanceMgr().deleteAllInstancesAndHistoryEntries(i.connection);
			return null;
		});
		App.getBusinessLogic().importEHistory(i.connection, folder, null);

		rolledBack(i.connection, () -> {
			ObjTaskDefinition<?> extract = App.getBaseMgr().findByUuid(i.extract);
			// The reloaded definition's last instance equals the original one, so the uuids came
			// back unchanged.
			assertEquals(i.extract.getLastInstanceRef(), extract.getLastInstanceRef());
			assertEquals(extract, extract.getLastInstanceRef().getObjectDefinition());
			assertEquals(i.agent, extract.getLastInstanceRef().getAgent());
			assertEquals(RUNNING, App.getInstanceMgr().getStatus(extract));
			// The imported instance keeps the four history entries found for it.
			assertEquals(4, App.getConnectionMgr().getDAOService(i.connection, IHistoryDao.class)
					.findHistoryWithInstance(extract.getLastInstanceRef(), IHistoryDao.ALL_ENTRIES).size());
			ILogDao logs = App.getConnectionMgr().getDAOService(i.connection, ILogDao.class);
			// The log entry is reached both from the definition and from the instance, so both
			// links were restored.
			assertEquals(logs.findLogEntriesForObject(extract), logs.findLogEntriesForInstance(extract.getLastInstanceRef()));
			assertEquals(1, logs.findLogEntriesForObject(extract).size());
			// Reruns the link checks on the imported repository and returns their result to
			// rolledBack.
			return linked(DAOFactory.getDAOFactory(i.connection).getCoreDAO(), i);
		});
	}
}
