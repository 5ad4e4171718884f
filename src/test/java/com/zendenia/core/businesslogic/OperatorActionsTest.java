/*
 * Exercises operator actions through the facade on a repository created once for the class, with
 * one persisted agent used as the dispatcher. group builds groups and attaches each under its
 * parent. forced collects the force codes of queued ForcedExecution rows for the given units.
 * clearQueue empties that queue and checks the count, so each test that forces something leaves
 * the queue empty for the next. Status checks read the facade's current status of a group or event
 * after each action.
 */
package com.zendenia.core.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.enumeration.EnmForceCode;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.ForcedExecution;
import com.zendenia.test.TestRepository;

/**
 * What an operator does to running workflows: forced executions, reruns, pausing a group, and
 * switching an external event.
 */
public class OperatorActionsTest {

	private static IBusinessLogicInternal facade;
	private static IConnection connection;
	private static ObjAgent dispatcher;

	@BeforeClass
	public static void createRepository() throws Exception {
		connection = TestRepository.connection("blOperator");
		App.getConnectionMgr().connect(connection);
		TestRepository.create(connection);
		facade = App.getBusinessLogicInternal();
		dispatcher = ObjFactory.createAgent("dispatcher", connection);
		facade.persist(dispatcher);
	}

	/**
	 * Attaches the child outside a transaction. Callers then persist each group themselves.
	 */
	private static ObjGroup group(String name, ObjGroup parent) throws AgileException {
		ObjGroup group = ObjFactory.createGroup(name, connection);
		if (parent != null) {
			facade.addChildNotTransactional(parent, group);
		}
		return group;
	}

	/** The force code of each unit of the top group, by name. */
	private static Map<String, EnmForceCode> forced(ObjExecutionUnit... units) throws AgileException {
		Map<String, EnmForceCode> codes = new HashMap<String, EnmForceCode>();
		for (ForcedExecution forced : facade.findByClass(connection, ForcedExecution.class)) {
			for (ObjExecutionUnit unit : units) {
				if (unit.getUuid().equals(forced.getExecutionUnitUuid())) {
					codes.put(unit.getName(), forced.getForceCode());
				}
			}
		}
		return codes;
	}

	/**
	 * The count returned by clearForcedExecutionsQueue must match the rows present just before,
	 * and none may remain afterwards.
	 */
	private static void clearQueue() throws AgileException {
		int queued = facade.findByClass(connection, ForcedExecution.class).size();
		assertEquals(queued, facade.clearForcedExecutionsQueue(connection));
		assertTrue(facade.findByClass(connection, ForcedExecution.class).isEmpty());
	}

	@Test
	public void aForcedUnitElectsItsParentsAndInCascadeTheUnitsItTriggers() throws Exception {
		ObjGroup top = group("opTop", null);
		facade.persist(top);
		ObjGroup first = group("opFirst", top);
		ObjEventExecutionUnit done = facade.addGeneratedEvent(first, EnmInstanceStatus.SUCCESS);
		facade.persist(first);
		ObjGroup second = group("opSecond", top);
		facade.addTriggerToNotTransactional(done, second);
		facade.persist(second);

		// Forcing first alone marks its parent top as ELECTED_PARENT. It leaves second, which
		// first's SUCCESS event triggers, as NOT_ELECTED.
		facade.forceExecutionUnitExecutionSingle(first);
		Map<String, EnmForceCode> codes = forced(top, first, second);
		assertEquals(EnmForceCode.ELECTED_PARENT, codes.get("opTop"));
		assertEquals(EnmForceCode.ELECTED, codes.get("opFirst"));
		assertEquals(EnmForceCode.NOT_ELECTED, codes.get("opSecond"));
		// While first's rows are still queued, forcing it again in cascade must throw. The queue
		// is cleared before the cascade is retried.
		try {
			facade.forceExecutionUnitExecutionCascade(first);
			fail("a unit was forced twice");
		} catch (AgileException expected) {
		}
		clearQueue();

		// In cascade, the triggered unit second is also queued, now as ELECTED_DESCENDANT.
		facade.forceExecutionUnitExecutionCascade(first);
		assertEquals(EnmForceCode.ELECTED_DESCENDANT, forced(top, first, second).get("opSecond"));
		clearQueue();
	}

	@Test(timeout = 60000)
	public void aUnitOfTwoThatTriggerEachOtherIsForcedAndItsGroupStarts() throws Exception {
		ObjGroup loop = group("opLoop", null);
		facade.persist(loop);
		// ping's SUCCESS triggers pong and pong's FAILURE triggers ping, forming a cycle. The
		// 60000 ms timeout fails the test if forcing or dispatching around that cycle does not
		// return.
		ObjGroup ping = group("opPing", loop);
		ObjEventExecutionUnit pinged = facade.addGeneratedEvent(ping, EnmInstanceStatus.SUCCESS);
		facade.persist(ping);
		ObjGroup pong = group("opPong", loop);
		ObjEventExecutionUnit ponged = facade.addGeneratedEvent(pong, EnmInstanceStatus.FAILURE);
		facade.addTriggerToNotTransactional(pinged, pong);
		facade.persist(pong);
		// This last trigger uses the transactional call, since both groups are already persisted.
		facade.addTriggerTo(ponged, ping);

		facade.forceExecutionUnitExecutionSingle(ping);
		facade.dispatch(dispatcher);
		assertEquals(EnmInstanceStatus.RUNNING, facade.getStatus(loop));
		clearQueue();
	}

	@Test
	public void aRunningGroupIsPausedResumedAndRerunAfterAFailure() throws Exception {
		ObjGroup run = group("opRun", null);
		facade.persist(run);
		// A group that has not been started cannot be paused.
		assertFalse(facade.canPauseGroup(run));
		facade.forceExecutionUnitExecutionSingle(run);
		facade.dispatch(dispatcher);
		assertEquals(EnmInstanceStatus.RUNNING, facade.getStatus(run));

		assertTrue(facade.canPauseGroup(run));
		facade.pauseGroup(run);
		assertEquals(EnmInstanceStatus.PAUSED, facade.getStatus(run));
		assertTrue(facade.canResumeGroup(run));
		facade.resumeGroup(run);
		assertEquals(EnmInstanceStatus.RUNNING, facade.getStatus(run));

		// The status is set to FAILURE directly, with no real run, after which a rerun must put
		// the group into RERUN.
		facade.setStatus(run, EnmInstanceStatus.FAILURE);
		assertEquals(EnmInstanceStatus.FAILURE, facade.getStatus(run));
		facade.rerunExecutionUnit(run);
		assertEquals(EnmInstanceStatus.RERUN, facade.getStatus(run));
	}

	@Test
	public void anExternalEventIsSetToggledAndRerun() throws Exception {
		ObjEventExternal external = ObjFactory.createEventExternal("opSwitch", connection);
		facade.persist(external);
		// A freshly persisted external event has no status yet, so toggle must throw.
		try {
			facade.toggle(external);
			fail("an event without a status was toggled");
		} catch (AgileException expected) {
		}

		facade.updateStatus(external, EnmInstanceStatus.TRUE, false);
		assertEquals(EnmInstanceStatus.TRUE, facade.getStatus(external));
		facade.toggle(external);
		assertEquals(EnmInstanceStatus.FALSE, facade.getStatus(external));
		// Two entries so far: the TRUE update and the FALSE from the toggle.
		assertEquals(2, facade.getInstanceEntries(external, 10).size());

		// the same status again is recorded only when asked for
		facade.updateStatus(external, EnmInstanceStatus.FALSE, false);
		assertEquals(2, facade.getInstanceEntries(external, 10).size());
		facade.updateStatus(external, EnmInstanceStatus.FALSE, true);
		assertEquals(3, facade.getInstanceEntries(external, 10).size());

		// rerunEvent brings the event back to INITIALIZED.
		facade.rerunEvent(external);
		assertEquals(EnmInstanceStatus.INITIALIZED, facade.getStatus(external));
	}
}
