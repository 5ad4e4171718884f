/*
 * Checks ILogDao against a shared repository holding one log entry for extract's instance and one
 * for top without an instance. It reads the entries by object, instance and UUID, counts them, and
 * filters by text and date. It then unlinks and deletes entries and checks which ones remain. Each
 * test body runs through rolledBack on the fixture's connection.
 */
package com.zendenia.core.log.dao;

import static com.zendenia.test.Workflows.clear;
import static com.zendenia.test.Workflows.rolledBack;
import static com.zendenia.test.Workflows.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.test.SmallRepository;

public class LogDaoTest {

	private static SmallRepository r;

	@BeforeClass
	public static void createRepository() throws Exception {
		r = SmallRepository.create("logdao");
	}

	private static ILogDao dao() {
		return App.getConnectionMgr().getDAOService(r.connection, ILogDao.class);
	}

	@Test
	public void logsOfAnObjectAndOfAnInstance() throws Exception {
		rolledBack(r.connection, () -> {
			Instance instance = r.extract.getLastInstanceRef();
			// extract has exactly one entry; the same list must come back by object, by instance
			// and by instance UUID.
			List<ObjLogEntry> ofExtract = dao().findLogEntriesForObject(r.extract);
			assertEquals(1, ofExtract.size());
			assertEquals("extract started", ofExtract.get(0).getLogText());
			assertEquals(ofExtract, dao().findLogEntriesForInstance(instance));
			assertEquals(ofExtract, dao().getLogForInstanceUuid(instance.getUuid()));
			assertEquals(1, dao().countByInstanceReference(instance));
			// The text count matches on a fragment: "started" is in "extract started", "saved" is
			// not.
			assertEquals(1, dao().countByInstanceReferenceContainingText(instance, "started"));
			assertEquals(0, dao().countByInstanceReferenceContainingText(instance, "saved"));
			List<ObjLogEntry> ofTop = dao().findLogEntriesForObject(r.top);
			assertEquals(1, ofTop.size());
			// top's entry carries no instance reference, which is what lets the later delete
			// remove it.
			assertNull(ofTop.get(0).getInstanceReference());
			ofTop.addAll(ofExtract);
			// Both fixture entries fall between built and now and are compared as sets; nothing
			// lies between the epoch and built.
			assertEquals(set(ofTop), set(dao().getLogEntryBetweenDates(r.built, new Date())));
			assertTrue(dao().getLogEntryBetweenDates(new Date(0), r.built).isEmpty());
			return null;
		});
	}

	@Test
	public void unlinkingKeepsTheEntriesAndDeletingKeepsThoseOfInstances() throws Exception {
		rolledBack(r.connection, () -> {
			// Unlinking detaches top's entry without deleting it: top finds none, yet the table
			// still holds two.
			dao().unlinkLogEntriesForObject(r.top);
			clear(r.connection);
			assertTrue(dao().findLogEntriesForObject(r.top).isEmpty());
			assertEquals(2, dao().findAll(ObjLogEntry.class).size());
			// Deleting entries without an instance leaves only extract's, so the full table equals
			// extract's list.
			dao().deleteLogEntriesForAllNonInstances();
			clear(r.connection);
			assertEquals(dao().findLogEntriesForObject(r.extract), dao().findAll(ObjLogEntry.class));
			return null;
		});
	}
}
