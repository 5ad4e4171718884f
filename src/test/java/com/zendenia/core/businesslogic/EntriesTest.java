/*
 * Tests static entries read and updated by name and the expansion of {name} placeholders, on the
 * shared test repository. The setup puts enDir on group enGroup as a context entry and makes
 * enChild its child. It saves enHost, enSum and enCount without a context, so expanding from the
 * child must reach its parent's entry as well as those saved alone.
 */
package com.zendenia.core.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.variable.bo.DynamicEntry;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.test.TestRepository;

/**
 * Static entries read and updated by name, and strings expanded with the entries they name.
 */
public class EntriesTest {

	private static IBusinessLogicInternal facade;
	private static IConnection connection;
	private static ObjGroup child;

	@BeforeClass
	public static void createEntries() throws Exception {
		connection = TestRepository.shared();
		facade = App.getBusinessLogicInternal();
		ObjGroup group = ObjFactory.createGroup("enGroup", connection);
		group.addContextEntry(ObjFactory.createStaticEntry("enDir", "/data", connection));
		facade.persist(group);
		child = ObjFactory.createGroup("enChild", connection);
		// The child is linked to its parent before it is saved.
		facade.addChildNotTransactional(group, child);
		facade.persist(child);
		facade.persist(ObjFactory.createStaticEntry("enHost", "srv", connection), new DynamicEntry("enSum", "x = 1 + 2", connection),
				ObjFactory.createStaticEntry("enCount", "1", connection));
	}

	@Test
	public void aStaticEntryIsReadAndUpdatedByName() throws Exception {
		assertEquals("1", facade.readStaticEntry("enCount", connection).getValue());
		// The 1 returned is the count of entries updated.
		assertEquals(1, facade.updateStaticEntry("enCount", "2", connection));
		assertEquals("2", facade.readStaticEntry("enCount", connection).getValue());
	}

	@Test
	public void aStringIsExpandedWithTheEntriesOfItsContext() throws Exception {
		// enSum is a dynamic entry whose value x = 1 + 2 expands to 3, not to its text.
		assertEquals("srv:/data/3", facade.expand("{enHost}:{enDir}/{enSum}", child, false));
		// With the flag true each expanded value is wrapped in <b> tags.
		assertEquals("in <b>/data</b>", facade.expand("in {enDir}", child, true));
	}

	@Test
	public void anUnknownEntryIsNotExpanded() throws Exception {
		try {
			// An unknown name throws AgileException rather than leaving the placeholder in place.
			facade.expand("{enMissing}", child, false);
			fail("an unknown entry was expanded");
		} catch (AgileException expected) {
		}
	}
}
