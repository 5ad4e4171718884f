/*
 * Tests the facade's instance, timing and log queries on what one setup leaves in its own
 * repository. The external event hSwitch gets a TRUE status and is then toggled. The group hRun is
 * forced to run, the agent hDispatcher dispatches, and after a 50 ms pause the run is set to
 * SUCCESS. The tests read those traces; the delete test works on a second repository so the first
 * keeps its data.
 */
package com.zendenia.core.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.test.TestRepository;

/**
 * The instances, histories and logs that runs leave, as the consoles query them.
 */
public class InstanceQueriesTest {

	private static IBusinessLogicInternal facade;
	private static IConnection connection;
	private static ObjEventExternal external;
	private static ObjGroup run;

	@BeforeClass
	public static void run() throws Exception {
		connection = TestRepository.connection("blHistory");
		App.getConnectionMgr().connect(connection);
		TestRepository.create(connection);
		facade = App.getBusinessLogicInternal();
		external = ObjFactory.createEventExternal("hSwitch", connection);
		run = ObjFactory.createGroup("hRun", connection);
		ObjAgent dispatcher = ObjFactory.createAgent("hDispatcher", connection);
		facade.persist(external, run, dispatcher);
		// Setting TRUE and then toggling leaves two instances of the event, as counted in the
		// first test.
		facade.updateStatus(external, EnmInstanceStatus.TRUE, false);
		facade.toggle(external);
		facade.forceExecutionUnitExecutionSingle(run);
		facade.dispatch(dispatcher);
		// This pause is what makes the execution time at least 50 ms below.
		Thread.sleep(50);
		facade.setStatus(run, EnmInstanceStatus.SUCCESS);
	}

	@Test
	public void theInstancesOfAnEventAreListedByStatus() throws Exception {
		assertEquals(2, facade.getInstanceEntries(external, 10).size());
		// The window spans one hour on each side of now, wide enough to hold the instances of the
		// setup.
		Date from = new Date(System.currentTimeMillis() - 3600000);
		Date to = new Date(System.currentTimeMillis() + 3600000);
		EventInstance fired = facade.getInstanceEntries(external, from, to, Arrays.asList(EnmInstanceStatus.TRUE),
				Collections.<ObjAgent> emptyList(), false).get(0);
		assertEquals(EnmInstanceStatus.TRUE, facade.getStatus(fired));
	}

	@Test
	public void aFinishedRunGivesItsWaitAndExecutionTimes() throws Exception {
		ExecutionUnitInstance instance = facade.getInstanceEntries(run, 10, 0).get(0);
		long wait = facade.getWaitTime(instance);
		long execution = facade.getExecutionTime(instance);
		assertTrue(String.valueOf(wait), wait >= 0);
		assertTrue(String.valueOf(execution), execution >= 50);
	}

	@Test
	public void logsAreCountedByTheInstanceTheyReferTo() throws Exception {
		ExecutionUnitInstance instance = facade.getInstanceEntries(run, 10, 0).get(0);
		int ofInstance = facade.countLogEntriesByInstanceReference(instance);
		int ofGroup = facade.findLogEntriesByObjReference(run).size();
		// One log names the instance and one does not, so the instance count rises by 1 and the
		// object count by 2.
		facade.addLog(run, "started by hand", instance, null, EnmLogType.WARNING);
		facade.addLog(run, "without an instance", null, null, null);
		assertEquals(ofInstance + 1, facade.countLogEntriesByInstanceReference(instance));
		assertEquals(ofGroup + 2, facade.findLogEntriesByObjReference(run).size());
	}

	@Test
	public void allInstancesAndHistoriesAreDeleted() throws Exception {
		IConnection other = TestRepository.connection("blHistoryDeleted");
		App.getConnectionMgr().connect(other);
		TestRepository.create(other);
		ObjEventExternal event = ObjFactory.createEventExternal("hDeleted", other);
		facade.persist(event);
		facade.updateStatus(event, EnmInstanceStatus.TRUE, false);

		// Only the second repository is wiped, so the setup's instances stay for the other tests.
		facade.deleteAllInstancesAndHistoryEntries(other);
		assertTrue(facade.getInstanceEntries(event, 10).isEmpty());
		// After the wipe, reloading the event finds no last instance.
		assertEquals(null, facade.initializeAll(event).getLastInstanceRef());
	}
}
