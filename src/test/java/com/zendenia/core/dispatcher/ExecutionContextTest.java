/*
 * Checks the per-cycle bookkeeping of ExecutionContext against the dispatcher and resource
 * managers, without a repository: agents and resources are built in memory on a DummyConnection.
 * One test reads licence thread availability from a map of threads in use per agent uuid; the
 * other records one task's resource use and asks whether a second still fits.
 */
package com.zendenia.core.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.repository.bo.DummyConnection;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.ForcedExecution;
import com.zendenia.test.EquinoxHost;

/**
 * The thread and resource accounting of one dispatch cycle, as DispatcherMgr and ResourceMgr use it.
 */
public class ExecutionContextTest {

	private static final DummyConnection CONNECTION = new DummyConnection();

	@BeforeClass
	public static void startHost() throws Exception {
		EquinoxHost.start();
	}

	/**
	 * Builds a context with no resources in use, no forced executions and no agents; only the
	 * thread usage map varies between tests.
	 */
	private static ExecutionContext context(Map<String, Integer> threadUsage) {
		return new ExecutionContext(null, new HashMap<ObjResource, Integer>(), new Date(),
				Collections.<ForcedExecution> emptyList(), Collections.<ObjAgent> emptyList(), threadUsage);
	}

	@Test
	public void withALicenceLimitOfZeroAnAgentWithoutLicensedThreadsGetsNoThread() {
		DispatcherMgr dispatcher = (DispatcherMgr) App.getDispatcherMgr();
		ObjAgent agent = ObjFactory.createAgent("agent", CONNECTION);
		ObjAgent other = ObjFactory.createAgent("other", CONNECTION);

		// With nothing in use and no threads set, the agent's availability is zero.
		assertEquals(0, dispatcher.computeLicenseThreadAvailability(agent, context(new HashMap<String, Integer>())));

		Map<String, Integer> usage = new HashMap<String, Integer>();
		usage.put(other.getUuid(), 2);
		ExecutionContext context = context(usage);
		// The expected values track the agent's threads minus all threads in use: 0 minus the 2 of
		// other gives -2, and 0 minus 3 gives -3 after this agent's own count goes up.
		assertEquals(-2, dispatcher.computeLicenseThreadAvailability(agent, context));
		context.incrementAgentUsage(agent);
		assertEquals(1, context.getAgentThreadUsage(agent));
		assertEquals(-3, dispatcher.computeLicenseThreadAvailability(agent, context));

		// With 4 threads set, 4 minus the 3 in use leaves 1.
		agent.getServiceExecution().setThreads(4);
		assertEquals(1, dispatcher.computeLicenseThreadAvailability(agent, context));
	}

	@Test
	public void dispatchedTasksUseUpTheirResources() throws Exception {
		ObjResource printer = new ObjResource("printer", CONNECTION);
		ObjTaskDefinition<?> first = task(printer, 60);
		ObjTaskDefinition<?> second = task(printer, 50);
		ExecutionContext context = context(new HashMap<String, Integer>());

		// Before any use is recorded, the 50 percent the second task asks for is available.
		assertTrue(App.getResourceMgr().hasEnoughResources(second, context));
		context.updateResourceUsage(first);
		assertEquals(60, context.getPercentageUsedByResource(printer));
		// With 60 percent already used, the test expects the second task's 50 percent not to fit.
		assertFalse(App.getResourceMgr().hasEnoughResources(second, context));
	}

	/**
	 * Builds a task, not saved, whose one slot takes the given percentage of the resource.
	 */
	private static ObjTaskDefinition<?> task(ObjResource resource, int percentage) {
		ObjTaskDefinition<?> task = new ObjTaskDefinition<>();
		ResourceSlot slot = new ResourceSlot(CONNECTION);
		slot.setPercentage(percentage);
		slot.addResource(resource);
		slot.addTask(task);
		return task;
	}
}
