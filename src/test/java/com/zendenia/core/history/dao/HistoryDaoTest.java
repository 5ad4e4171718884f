/*
 * Checks IHistoryDao: reading an instance's status history whole or limited, finding when a status
 * was last entered, reading history rows since a date, and deleting the histories of one
 * definition's instances. The repository is built once for the class and shared, and each test
 * body runs through rolledBack on its connection.
 */
package com.zendenia.core.history.dao;

import static com.zendenia.core.enumeration.EnmInstanceStatus.DISPATCHED;
import static com.zendenia.core.enumeration.EnmInstanceStatus.INITIALIZED;
import static com.zendenia.core.enumeration.EnmInstanceStatus.READY;
import static com.zendenia.core.enumeration.EnmInstanceStatus.RUNNING;
import static com.zendenia.core.enumeration.EnmInstanceStatus.SUCCESS;
import static com.zendenia.test.Workflows.clear;
import static com.zendenia.test.Workflows.later;
import static com.zendenia.test.Workflows.rolledBack;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.test.SmallRepository;

public class HistoryDaoTest {

	private static SmallRepository r;

	@BeforeClass
	public static void createRepository() throws Exception {
		r = SmallRepository.create("historydao");
	}

	private static IHistoryDao dao() {
		return App.getConnectionMgr().getDAOService(r.connection, IHistoryDao.class);
	}

	@Test
	public void historiesOfAnInstanceOrSinceADateAndTheDateOfAStatus() throws Exception {
		rolledBack(r.connection, () -> {
			Instance instance = r.extract.getLastInstanceRef();
			// ALL_ENTRIES asks for every entry; the list is newest first, so extract's run from
			// INITIALIZED through READY and DISPATCHED to RUNNING reads in reverse.
			List<History> all = dao().findHistoryWithInstance(instance, IHistoryDao.ALL_ENTRIES);
			List<EnmInstanceStatus> statuses = new ArrayList<EnmInstanceStatus>();
			for (History history : all)
				statuses.add(history.getStatus());
			assertEquals(asList(RUNNING, DISPATCHED, READY, INITIALIZED), statuses);
			// A limit of 2 returns the first two of that same order, the two most recent entries.
			assertEquals(all.subList(0, 2), dao().findHistoryWithInstance(instance, 2));
			// The newest RUNNING date equals the start of the newest entry; a status never reached
			// (SUCCESS) or a task that never ran (load) gives null, not an exception.
			assertEquals(all.get(0).getHistoryStartDateTime(), dao().getDateOfMostRecentStatus(r.extract, RUNNING));
			assertNull(dao().getDateOfMostRecentStatus(r.extract, SUCCESS));
			assertNull(dao().getDateOfMostRecentStatus(r.load, RUNNING));
			// Each row holds a History in slot 0 and, in slot 1, the very object its getInstance
			// returns; the total depends on the fixture.
			Collection<Object[]> rows = dao().getHistoryWithInstance(r.built);
			for (Object[] row : rows)
				assertSame(((History) row[0]).getInstance(), row[1]);
			assertEquals(19, rows.size());
			// later() lies after every entry, so nothing is returned.
			assertTrue(dao().getHistoryWithInstance(later()).isEmpty());
			return null;
		});
	}

	@Test
	public void deleteHistoriesDeletesThoseOfTheInstancesOfTheInstantiable() throws Exception {
		rolledBack(r.connection, () -> {
			// as the query's comment says, the instances must no longer point at the histories
			Instance instance = App.getBaseMgr().findByUuid(r.extract.getLastInstanceRef());
			instance.setLastHistoryEntry(null);
			// The merge writes the cleared link to the last history entry before the delete runs.
			dao().merge(instance);
			dao().deleteHistories(r.extract);
			// clear comes between the delete and the reads, so the reads do not reuse objects
			// loaded before the delete.
			clear(r.connection);
			assertTrue(dao().findHistoryWithInstance(instance, IHistoryDao.ALL_ENTRIES).isEmpty());
			// load's history entries survive, because the delete is limited to the instances of
			// extract.
			assertEquals(3, dao().findHistoryWithInstance(r.load.getLastInstanceRef(), IHistoryDao.ALL_ENTRIES).size());
			return null;
		});
	}
}
