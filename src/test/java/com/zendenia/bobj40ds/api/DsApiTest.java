/*
 * Runs every test once per service pack: the parameters method pairs a label with that pack's
 * Bobj40DsUtil, and JUnit hands each pair to the constructor, which keeps only the API. A
 * class-level setup points the Data Services home property at example/ds-home before any test
 * method runs. Helpers build anonymous configurations whose password is encrypted with
 * DataEncrypter, and anonymous tasks that carry a job name, the DEV system configuration and
 * global variables. The tests then cover logon, the job server list, job starts with and without
 * globals, an unknown job, and stopping a long job from another thread.
 */
package com.zendenia.bobj40ds.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import com.zendenia.bobj40ds.api.exceptions.Bobj40DsException;
import com.zendenia.bobj40ds.api.exceptions.Bobj40DsFailureException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.variable.IVariable;
import com.zendenia.core.variable.Variable;
import com.zendenia.util.DataEncrypter;
import com.zendenia.util.ExceptionUtil;

/**
 * The Data Services API of both service packs, against the stand-in's sample folder example/ds-home.
 */
@RunWith(Parameterized.class)
public class DsApiTest {

	/**
	 * The name pattern {0} puts the first element, sp2 or sp3, into each displayed test name, so a
	 * failure shows which pack it came from.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> apis() {
		return Arrays.asList(new Object[][] { { "sp2", new com.zendenia.bobj40ds.api.sp2.Bobj40DsUtil() },
				{ "sp3", new com.zendenia.bobj40ds.api.sp3.Bobj40DsUtil() } });
	}

	private final IDsApi api;

	/**
	 * servicePack only feeds the test name; the API object is built once in apis() and reaches
	 * every test of that pack.
	 */
	public DsApiTest(String servicePack, IDsApi api) {
		this.api = api;
	}

	@BeforeClass
	public static void standIn() {
		System.setProperty("ds.standin.home", "example/ds-home");
	}

	/**
	 * The expanded form is set to the same text, so a caller reading the expanded value gets the
	 * literal with no expansion step.
	 */
	private static IVariable variable(String text) {
		Variable variable = new Variable(text);
		variable.setExpand(text);
		return variable;
	}

	/**
	 * The password is encrypted to Base32 text once, outside the anonymous class, so every
	 * getPassword call returns the same string.
	 */
	private static IObjConfigurationBobj40Ds configuration(String password) throws AgileException {
		final String encrypted = DataEncrypter.getInstance().encryptString(password);
		return new IObjConfigurationBobj40Ds() {
			public String getUsername() { return "dsadmin"; }
			public String getPassword() { return encrypted; }
			public String getCmsName() { return "localhost"; }
			public String getDbName() { return "DS_REPO"; }
			public String getLinkDir() { return System.getProperty("java.io.tmpdir"); }
			public String getJobServerName() { return "localhost:3500"; }
		};
	}

	/**
	 * Each map entry becomes one global variable, read through the captured entry when its getters
	 * are called; an empty map gives a task with no globals.
	 */
	private static ITaskBobj40Ds task(String job, Map<String, String> globals) throws AgileException {
		final IObjConfigurationBobj40Ds configuration = configuration("Ds4dmin!");
		final Set<IObjGlobalVarBobj40Ds> variables = new HashSet<IObjGlobalVarBobj40Ds>();
		for (final Map.Entry<String, String> global : globals.entrySet()) {
			variables.add(new IObjGlobalVarBobj40Ds() {
				public String getName() { return global.getKey(); }
				public IVariable getExpandedValue() { return variable(global.getValue()); }
			});
		}
		// Each getter builds a new Variable per call, so the API never shares a Variable instance
		// between calls.
		return new ITaskBobj40Ds() {
			public IObjConfigurationBobj40Ds getConfiguration() { return configuration; }
			public IVariable getJobName() { return variable(job); }
			public IVariable getSystemConfiguration() { return variable("DEV"); }
			public Set<? extends IObjGlobalVarBobj40Ds> getGlobalVars() { return variables; }
		};
	}

	@Test
	public void testConfigurationPassesWithTheRightPasswordAndIsRefusedWithAWrongOne() throws Exception {
		api.testConfiguration(configuration("Ds4dmin!"));
		try {
			api.testConfiguration(configuration("wrong"));
			fail("logon with a wrong password");
		} catch (Bobj40DsException e) {
			// The refusal is checked on the root cause's message, since the thrown
			// Bobj40DsException may wrap the underlying error.
			String reason = ExceptionUtil.getRootCause(e).getMessage();
			assertTrue(reason, reason.contains("refused"));
		}
	}

	@Test
	public void getJobServersListsTheRunningOnes() throws Exception {
		// Set equality: exactly one job server, localhost:3500, must be reported.
		assertEquals(Collections.singleton("localhost:3500"), api.getJobServers(configuration("Ds4dmin!")));
	}

	@Test
	public void startTaskPassesTheGlobalVariablesAndReportsAFailedJob() throws Exception {
		api.startTask(task("JOB_SUCCEED", Map.of("$G_NAME", "Alice")), api.getContext());
		// JOB_FAIL succeeds when $G_FAIL is given as no and fails below without globals, which
		// shows the globals reach the job.
		api.startTask(task("JOB_FAIL", Map.of("$G_FAIL", "no")), api.getContext());
		try {
			api.startTask(task("JOB_FAIL", Collections.<String, String> emptyMap()), api.getContext());
			fail("the failing job succeeded");
		} catch (Bobj40DsFailureException e) {
			// The failure message must carry the job's error text, which names PK_SALES_FACT.
			assertTrue(e.getMessage(), e.getMessage().contains("PK_SALES_FACT"));
		}
	}

	@Test(expected = AgileException.class)
	public void startTaskOfAnUnknownJobFails() throws Exception {
		api.startTask(task("NO_SUCH_JOB", Collections.<String, String> emptyMap()), api.getContext());
	}

	/**
	 * The 30 second timeout ends the test if stopTask never makes the long job return.
	 */
	@Test(timeout = 30000)
	public void anotherTaskRunsWhileALongJobRunsThatStopTaskEnds() throws Exception {
		final ITaskBobj40Ds task = task("JOB_LONG", Collections.<String, String> emptyMap());
		final IBoxiContext context = api.getContext();
		ExecutorService background = Executors.newSingleThreadExecutor();
		// The long job runs on a background thread; the same task and context objects are kept so
		// stopTask addresses that run.
		Future<?> running = background.submit(() -> {
			api.startTask(task, context);
			return null;
		});
		// The pause gives the long job time to start before the second job and the stop.
		Thread.sleep(1500);
		api.startTask(task("JOB_SUCCEED", Collections.<String, String> emptyMap()), api.getContext());
		assertTrue(api.stopTask(task, context));
		try {
			running.get();
			fail("the stopped job succeeded");
		} catch (java.util.concurrent.ExecutionException e) {
			// The executor wraps the job's exception, so the message checked is that of its cause,
			// which must say stopped.
			assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("stopped"));
		} finally {
			// Shutting the executor down in finally lets its single thread end whether or not the
			// assertions pass.
			background.shutdown();
		}
	}
}
