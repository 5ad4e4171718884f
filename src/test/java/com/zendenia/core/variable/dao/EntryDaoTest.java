/*
 * Checks IEntryDao against a shared repository holding two static entries, target with context
 * extract and archive with none, and one dynamic entry, counter. It covers lookups by name and
 * context, duplicate counts, and a bulk value update. Each test body runs through rolledBack on
 * the fixture's connection.
 */
package com.zendenia.core.variable.dao;

import static com.zendenia.test.Workflows.clear;
import static com.zendenia.test.Workflows.rolledBack;
import static com.zendenia.test.Workflows.set;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.test.SmallRepository;

public class EntryDaoTest {

	private static SmallRepository r;

	@BeforeClass
	public static void createRepository() throws Exception {
		r = SmallRepository.create("entrydao");
	}

	private static IEntryDao dao() {
		return App.getConnectionMgr().getDAOService(r.connection, IEntryDao.class);
	}

	@Test
	public void entriesByNameAndContext() throws Exception {
		rolledBack(r.connection, () -> {
			// All three entries load without a filter; a set of names restricts the result, here
			// to counter.
			assertEquals(set(r.target, r.archive, r.counter), set(dao().loadEntries()));
			assertEquals(asList(r.counter), dao().loadEntries(Collections.singleton("counter")));
			assertEquals(set(r.target, r.archive), set(dao().loadStaticEntries()));
			assertEquals(r.archive, dao().readStaticEntry("archive"));
			// target is found only with its context "extract": asking with "load" gives null, and
			// the no-context lookup also misses it, while it finds archive.
			assertEquals(r.target, dao().getStaticEntryWithContext("target", "extract"));
			assertNull(dao().getStaticEntryWithContext("target", "load"));
			assertEquals(r.archive, dao().getStaticEntryWithoutContext("archive"));
			assertNull(dao().getStaticEntryWithoutContext("target"));
			// The dynamic lookup finds counter but not the static archive.
			assertEquals(r.counter, dao().getDynamicEntry("counter"));
			assertNull(dao().getDynamicEntry("archive"));
			assertEquals(asList(r.target), dao().getStaticEntriesWithContext(r.extract));
			return null;
		});
	}

	@Test
	public void countsOfStaticEntriesWithTheSameNameAndContext() throws Exception {
		rolledBack(r.connection, () -> {
			// New entries, not persisted: other copies target's name and context, otherArchive
			// copies archive's name with no context.
			StaticEntry other = ObjFactory.createStaticEntry("target", "/other", r.connection);
			other.setContext(r.extract);
			StaticEntry otherArchive = ObjFactory.createStaticEntry("archive", "/other", r.connection);
			// Each count finds the one fixture entry with the same name and context; the DiffUuid
			// variant also gives 1, since that entry's UUID differs.
			assertEquals(1, dao().countStaticEntriesWithNameAndContextName(other));
			assertEquals(1, dao().countStaticEntriesWithNameAndContextName(otherArchive));
			assertEquals(1, dao().countStaticEntriesWithNameContextAndDiffUuid(other));
			assertEquals(1, dao().countStaticEntriesWithNameContextAndDiffUuid(otherArchive));
			// For the fixture entries themselves, the only match is their own UUID, which is
			// excluded, so 0.
			assertEquals(0, dao().countStaticEntriesWithNameContextAndDiffUuid(r.target));
			assertEquals(0, dao().countStaticEntriesWithNameContextAndDiffUuid(r.archive));
			other.setContext(r.load);
			// Moving other's context to load leaves no entry with that name and context.
			assertEquals(0, dao().countStaticEntriesWithNameAndContextName(other));
			return null;
		});
	}

	@Test
	public void updateStaticEntrySetsTheValueOfTheEntriesOfThatName() throws Exception {
		rolledBack(r.connection, () -> {
			// Updates by name and returns the rows changed: one, target, now "/new", while archive
			// keeps "/tmp".
			assertEquals(1, dao().updateStaticEntry("target", "/new"));
			clear(r.connection);
			assertEquals("/new", dao().getStaticEntryWithContext("target", "extract").getValue());
			assertEquals("/tmp", dao().getStaticEntryWithoutContext("archive").getValue());
			return null;
		});
	}
}
