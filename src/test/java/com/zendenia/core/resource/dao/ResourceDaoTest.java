/*
 * Checks IResourceDao's live usage on the printer resource, both while extract and load are
 * dispatched or running and after load is cancelled. The repository is built once for the class,
 * and the test body runs through rolledBack.
 */
package com.zendenia.core.resource.dao;

import static com.zendenia.core.enumeration.EnmInstanceStatus.CANCELLED;
import static com.zendenia.test.Workflows.rolledBack;
import static com.zendenia.test.Workflows.set;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Collection;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.test.SmallRepository;

public class ResourceDaoTest {

	private static SmallRepository r;

	@BeforeClass
	public static void createRepository() throws Exception {
		r = SmallRepository.create("resourcedao");
	}

	@Test
	public void resourcesOfTheDispatchedAndRunningTasks() throws Exception {
		rolledBack(r.connection, () -> {
			IResourceDao dao = DAOFactory.getDAOFactory(r.connection).getResourceDao();
			// Usage rows are {resource UUID, total}: the printer shows 50 with extract and load on
			// it.
			Collection<Object[]> usage = dao.getCurrentResourceUsage();
			assertEquals(1, usage.size());
			assertArrayEquals(new Object[] { r.printer.getUuid(), 50L }, usage.iterator().next());
			assertEquals(set(r.extract, r.load),
					set(dao.getTasksDispatchedRunningOnResource(r.printer)));
			// a cancelled task no longer uses its resources
			SmallRepository.set(App.getBaseMgr().findByUuid(r.load), CANCELLED);
			// With load CANCELLED, the total drops to 30 and only extract remains, so load
			// accounted for 50 - 30 = 20.
			assertArrayEquals(new Object[] { r.printer.getUuid(), 30L }, dao.getCurrentResourceUsage().iterator().next());
			assertEquals(asList(r.extract), dao.getTasksDispatchedRunningOnResource(r.printer));
			return null;
		});
	}
}
