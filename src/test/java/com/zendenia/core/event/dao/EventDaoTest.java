/*
 * Checks the event queries of IEventDao against one repository that SmallRepository builds once
 * for the whole class. Each test passes its assertions as a lambda to rolledBack on that
 * repository's connection. Results are compared as sets wherever the query's order is not part of
 * what is checked.
 */
package com.zendenia.core.event.dao;

import static com.zendenia.test.Workflows.named;
import static com.zendenia.test.Workflows.rolledBack;
import static com.zendenia.test.Workflows.set;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.test.SmallRepository;

public class EventDaoTest {

	/**
	 * Shared by every test and filled once before any of them runs, so no test may depend on what
	 * another test changed.
	 */
	private static SmallRepository r;

	@BeforeClass
	public static void createRepository() throws Exception {
		r = SmallRepository.create("eventdao");
	}

	/**
	 * Asks the connection manager for the DAO again on each call, always bound to the fixture's
	 * connection.
	 */
	private static IEventDao dao() {
		return App.getConnectionMgr().getDAOService(r.connection, IEventDao.class);
	}

	@Test
	public void eventsOfAnAgentAndTheirInstancesToEvaluate() throws Exception {
		rolledBack(r.connection, () -> {
			// Compared as sets because only which events come back (clock and custom) is asserted,
			// not their order; the member agent gets none.
			assertEquals(set(r.clock, r.custom), set(dao().getNonLogicEventsReadyForEvaluation(r.agent)));
			assertEquals(asList(r.custom.getLastInstanceRef()), dao().getNonLogicEventInstancesReadyForEvaluation(r.agent));
			assertEquals(asList(r.both), dao().getLogicEventsReadyForEvaluation(r.agent));
			assertEquals(asList(r.both.getLastInstanceRef()), dao().getLogicEventInstancesReadyForEvaluation(r.agent));
			assertTrue(dao().getNonLogicEventsReadyForEvaluation(r.member).isEmpty());
			// The lambda has to return a value, so each test body ends by returning null.
			return null;
		});
	}

	@Test
	public void topEventsAndEventsWithTheirGroup() throws Exception {
		rolledBack(r.connection, () -> {
			assertEquals(asList(r.alarm), dao().getAllTopEvents());
			// Each expected string is an event's name, then '>', then its group's name; alarm is
			// the one with no group, the same event getAllTopEvents returns above.
			assertEquals(set("clock>top", "nightly>top", "signal>top", "both>top", "custom>top", r.extracted.getName() + ">top", "alarm>"),
					named(dao().getEventsWithGroup()));
			return null;
		});
	}
}
