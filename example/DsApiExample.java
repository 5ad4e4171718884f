/*
 * Runs the same calls against the sp2 and the sp3 implementation of IDsApi in turn, printing one
 * line for each call. The calls are: a configuration test with a right and a wrong password, the
 * job server list, the jobs JOB_SUCCEED and JOB_FAIL, and JOB_LONG started on a background thread
 * and stopped from the main thread. Every call goes through show, which turns an exception into a
 * "refused" line, so one failing call never ends the run.
 */
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import com.zendenia.bobj40ds.api.IBoxiContext;
import com.zendenia.bobj40ds.api.IDsApi;
import com.zendenia.bobj40ds.api.IObjConfigurationBobj40Ds;
import com.zendenia.bobj40ds.api.IObjGlobalVarBobj40Ds;
import com.zendenia.bobj40ds.api.ITaskBobj40Ds;
import com.zendenia.core.variable.IVariable;
import com.zendenia.core.variable.Variable;
import com.zendenia.util.DataEncrypter;

/**
 * Calls the Data Services API of both service packs (sp2 and sp3) with task and configuration
 * objects of its own, as the plug-in that holds Data Services tasks would. The Data Services
 * stand-in reads its users, repositories and jobs from the folder named by -Dds.standin.home.
 */
public class DsApiExample {

	/**
	 * The API reads a variable's expanded text, so it is set to the very text given.
	 */
	static IVariable variable(String text) {
		Variable variable = new Variable(text);
		variable.setExpand(text);
		return variable;
	}

	/**
	 * The password is encrypted once, here, and getPassword returns that encrypted form. The link
	 * folder is java.io.tmpdir, so it is never null.
	 */
	static IObjConfigurationBobj40Ds configuration(String password) throws Exception {
		String encrypted = DataEncrypter.getInstance().encryptString(password);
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
	 * Adds one global variable for each map entry. Each getter call builds a new IVariable from
	 * the same text.
	 */
	static ITaskBobj40Ds task(IObjConfigurationBobj40Ds configuration, String job, Map<String, String> globals) {
		Set<IObjGlobalVarBobj40Ds> variables = new HashSet<>();
		globals.forEach((name, value) -> variables.add(new IObjGlobalVarBobj40Ds() {
			public String getName() { return name; }
			public IVariable getExpandedValue() { return variable(value); }
		}));
		return new ITaskBobj40Ds() {
			public IObjConfigurationBobj40Ds getConfiguration() { return configuration; }
			public IVariable getJobName() { return variable(job); }
			public IVariable getSystemConfiguration() { return variable("DEV"); }
			public Set<? extends IObjGlobalVarBobj40Ds> getGlobalVars() { return variables; }
		};
	}

	/**
	 * Lets show take lambdas that throw checked exceptions.
	 */
	interface Step { Object run() throws Exception; }

	/**
	 * String concatenation prints the result's toString, or "null" for a null result.
	 */
	static void show(String what, Step step) {
		try {
			System.out.println("  " + what + ": " + step.run());
		} catch (Exception e) {
			System.out.println("  " + what + ": refused, " + e.getMessage());
		}
	}

	public static void main(String[] args) throws Exception {
		IObjConfigurationBobj40Ds configuration = configuration("Ds4dmin!");
		IObjConfigurationBobj40Ds wrongPassword = configuration("wrong");
		// A second thread is needed because startTask waits until the job ends, so stopTask has to
		// come from another thread.
		ExecutorService background = Executors.newSingleThreadExecutor();
		for (IDsApi api : new IDsApi[] { new com.zendenia.bobj40ds.api.sp2.Bobj40DsUtil(), new com.zendenia.bobj40ds.api.sp3.Bobj40DsUtil() }) {
			System.out.println(api.getClass().getName());
			show("testConfiguration, right password", () -> { api.testConfiguration(configuration); return "passed"; });
			show("testConfiguration, wrong password", () -> { api.testConfiguration(wrongPassword); return "passed"; });
			show("getJobServers", () -> api.getJobServers(configuration));
			show("startTask JOB_SUCCEED with $G_NAME=Alice", () -> {
				api.startTask(task(configuration, "JOB_SUCCEED", Map.of("$G_NAME", "Alice")), api.getContext());
				return "succeeded";
			});
			show("startTask JOB_FAIL", () -> {
				api.startTask(task(configuration, "JOB_FAIL", Collections.emptyMap()), api.getContext());
				return "succeeded";
			});
			// The same task and context go to startTask and to stopTask, because stopTask stops
			// the job that startTask recorded in that context.
			ITaskBobj40Ds longJob = task(configuration, "JOB_LONG", Collections.emptyMap());
			IBoxiContext context = api.getContext();
			Future<?> running = background.submit(() -> show("startTask JOB_LONG", () -> {
				api.startTask(longJob, context);
				return "succeeded";
			}));
			// Gives the background startTask time to launch JOB_LONG and record it before the stop
			// request.
			Thread.sleep(2000);
			show("stopTask JOB_LONG", () -> api.stopTask(longJob, context));
			// Waits until the background startTask has ended and printed, so the next
			// implementation does not start while this one's job is still running.
			running.get();
		}
		background.shutdown();
		// the API's own worker threads never end by themselves
		System.exit(0);
	}
}
