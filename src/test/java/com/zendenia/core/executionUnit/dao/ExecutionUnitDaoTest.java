/*
 * Runs IExecutionUnitDao queries against a SmallRepository built once for the class. The
 * repository's fields name fixed groups, tasks, agents, events and a forced execution with preset
 * statuses. Each body runs through Workflows.rolledBack on its connection. The later bodies of
 * subGroupsToDispatch assume that earlier bodies' changes, such as a persisted ForcedExecution or
 * new statuses, do not remain. dao() fetches the DAO from the connection manager on every call.
 */
package com.zendenia.core.executionUnit.dao;

import static com.zendenia.core.enumeration.EnmInstanceStatus.BYPASSED;
import static com.zendenia.core.enumeration.EnmInstanceStatus.DISPATCHED;
import static com.zendenia.core.enumeration.EnmInstanceStatus.FAILURE;
import static com.zendenia.core.enumeration.EnmInstanceStatus.INITIALIZED;
import static com.zendenia.core.enumeration.EnmInstanceStatus.READY;
import static com.zendenia.core.enumeration.EnmInstanceStatus.RERUN;
import static com.zendenia.core.enumeration.EnmInstanceStatus.RUNNING;
import static com.zendenia.core.enumeration.EnmInstanceStatus.TRUE;
import static com.zendenia.test.Workflows.named;
import static com.zendenia.test.Workflows.rolledBack;
import static com.zendenia.test.Workflows.set;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.enumeration.EnmForceCode;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.runtime.ForcedExecution;
import com.zendenia.test.SmallRepository;

public class ExecutionUnitDaoTest {

	private static SmallRepository r;

	@BeforeClass
	public static void createRepository() throws Exception {
		r = SmallRepository.create("executionunitdao");
	}

	private static IExecutionUnitDao dao() {
		return App.getConnectionMgr().getDAOService(r.connection, IExecutionUnitDao.class);
	}

	@Test
	public void forcedExecutionsByUnitCodeAndTopGroup() throws Exception {
		rolledBack(r.connection, () -> {
			String extract = r.extract.getUuid();
			// The forced execution is found by the unit's UUID alone or restricted to codes. A
			// code that matches nothing raises AgileNoResultException rather than returning null.
			assertEquals(r.forced, dao().findForcedExecution(extract));
			assertEquals(r.forced, dao().findForcedExecution(extract, EnmForceCode.ELECTED, EnmForceCode.ELECTED_PARENT));
			try {
				dao().findForcedExecution(extract, EnmForceCode.NOT_ELECTED);
				fail();
			} catch (AgileNoResultException e) {
				// none
			}
			// Looked up by top group, only top yields the forced execution; sub yields none.
			assertEquals(asList(r.forced), dao().findForcedExecutionWithTopGroup(r.top.getUuid()));
			assertTrue(dao().findForcedExecutionWithTopGroup(r.sub.getUuid()).isEmpty());
			// Forced tasks are counted per agent: one for r.agent and none for r.member.
			assertEquals(1, dao().countForcedTasks(r.agent));
			assertEquals(0, dao().countForcedTasks(r.member));
			return null;
		});
	}

	@Test
	public void groupsAndTheirChildren() throws Exception {
		rolledBack(r.connection, () -> {
			assertEquals(asList(r.top), dao().getAllTopGroups());
			// Top counts 9 children while only three units list it as parent below, so
			// countChildren covers more than execution units.
			assertEquals(9, dao().countChildren(r.top));
			assertEquals(1, dao().countChildren(r.sub));
			assertEquals(set(r.sub, r.extract, r.load), set(dao().getExecutionUnitsWithParent(r.top)));
			// A null parent yields the top-level groups.
			assertEquals(asList(r.top), dao().getExecutionUnitsWithParent(null));
			assertEquals(set(r.extract, r.load), set(dao().getChildrenWithStatus(r.top, RUNNING, DISPATCHED)));
			assertEquals(asList(r.sub), dao().getChildrenWithStatus(r.top, INITIALIZED));
			// Each expected string gives a unit's name and, after the arrow, its group's name; top
			// has none.
			assertEquals(set("top>", "sub>top", "extract>top", "load>top", "report>sub"), named(dao().getExecutionUnitsWithGroup()));
			return null;
		});
	}

	@Test
	public void tasksByStatusGroupAndAgent() throws Exception {
		rolledBack(r.connection, () -> {
			// Load is the only task waiting to be dispatched.
			assertEquals(asList(r.load), dao().getTasksToDispatch());
			// Counting both statuses gives 2, extract and load; counting only RUNNING gives 1.
			assertEquals(2, dao().countTasksWithAgentAndStatus(r.agent, DISPATCHED, RUNNING));
			assertEquals(1, dao().countTasksWithAgentAndStatus(r.agent, RUNNING));
			assertEquals(0, dao().countTasksWithAgentAndStatus(r.member, RUNNING));
			// A null group list puts no restriction on groups.
			assertEquals(asList(r.extract), dao().getTasksWithStatus(null, RUNNING));
			assertEquals(set(r.extract, r.load), set(dao().getTasksWithStatus(asList(r.top),
					DISPATCHED, RUNNING)));
			assertTrue(dao().getTasksWithStatus(asList(r.sub), RUNNING).isEmpty());
			return null;
		});
	}

	@Test
	public void theTasksWithAStatusOfAGroupAreItsOwnAndThoseOfItsSubGroups() throws Exception {
		// Goes through the business logic outside rolledBack. Top's result includes the tasks of
		// its subgroups too, while sub has none with these statuses.
		assertEquals(set(r.extract, r.load), set(App.getBusinessLogic().getTasksWithStatus(r.connection, r.top, RUNNING, DISPATCHED)));
		assertTrue(App.getBusinessLogic().getTasksWithStatus(r.connection, r.sub, RUNNING, DISPATCHED).isEmpty());
	}

	/**
	 * sub is INITIALIZED in the RUNNING top, triggered by signal, which is not evaluated yet.
	 */
	@Test
	public void subGroupsToDispatch() throws Exception {
		final IBaseMgr base = App.getBaseMgr();
		rolledBack(r.connection, () -> {
			assertEquals(emptyList(), dao().getSubGroupsToDispatch());
			return null;
		});
		// forced
		rolledBack(r.connection, () -> {
			// Forcing sub with ELECTED under top is enough to make it dispatchable.
			base.persist(new ForcedExecution(r.sub.getUuid(), r.connection, EnmForceCode.ELECTED, r.top.getUuid()));
			assertEquals(asList(r.sub), dao().getSubGroupsToDispatch());
			return null;
		});
		// its trigger evaluated
		rolledBack(r.connection, () -> {
			// Evaluating sub's trigger as TRUE is also enough to make it dispatchable.
			App.getInstanceMgr().updateEventStatus(base.findByUuid(r.signal), TRUE);
			assertEquals(asList(r.sub), dao().getSubGroupsToDispatch());
			return null;
		});
		// running, then with all its children done, then to be rerun
		rolledBack(r.connection, () -> {
			ObjGroup sub = base.findByUuid(r.sub);
			// Sub's content is initialized, then sub is stepped through READY, DISPATCHED and
			// RUNNING, and a running sub is not listed. Once report is BYPASSED, sub is listed
			// again, and it is still listed after FAILURE then RERUN.
			App.getInstanceMgr().initializeGroupContent(sub, r.agent, 0);
			SmallRepository.set(sub, READY, DISPATCHED, RUNNING);
			assertEquals(emptyList(), dao().getSubGroupsToDispatch());
			SmallRepository.set(base.findByUuid(r.report), READY, BYPASSED);
			assertEquals(asList(r.sub), dao().getSubGroupsToDispatch());
			SmallRepository.set(sub, FAILURE, RERUN);
			assertEquals(asList(r.sub), dao().getSubGroupsToDispatch());
			return null;
		});
	}
}
