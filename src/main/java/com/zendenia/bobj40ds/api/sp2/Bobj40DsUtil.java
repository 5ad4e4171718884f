/*
 * Launches, monitors and stops Data Services batch jobs, and checks connection settings, through
 * the enterprise SDK. Each entry point logs on with the decrypted configured password, resolves
 * the named repository, fetches the job server certificate and builds a job server interface.
 * startTask then fills global variables from the task, launches the job on the shared executor,
 * stores the returned job identity in the context and blocks in waitTestJobStatus until the
 * history row leaves the running state. stopTask asserts that this stored identity is present.
 * waitTestJobStatus classifies history rows with getStatusByCode and turns any failure into an
 * exception that carries the job's error log.
 */
package com.zendenia.bobj40ds.api.sp2;

import com.acta.admin.AwAdministrator;
import com.acta.admin.AwRepositories;
import com.acta.admin.AwRepository;
import com.acta.repo.ALCerts;
import com.acta.repo.ALHistories;
import com.acta.repo.ALHistory;
import com.acta.repo.ALJob;
import com.acta.repo.ALJobs;
import com.acta.repo.ALMachineInfo;
import com.acta.repo.ALMachines;
import com.acta.repo.ALSetOptions;
import com.acta.repo.ALVarParam;
import com.acta.repo.ALVarParams;
import com.acta.repo.ActaRepository;
import com.acta.repo.AwJobCommandOptions;
import com.acta.rw.ActaJobServerInterface;
import com.acta.rw.JobIdentity;
import com.acta.util.ActaException;
import com.acta.util.ActaLogFile;
import com.zendenia.bobj40ds.api.IBoxiContext;
import com.zendenia.bobj40ds.api.IDsApi;
import com.zendenia.bobj40ds.api.IObjConfigurationBobj40Ds;
import com.zendenia.bobj40ds.api.IObjGlobalVarBobj40Ds;
import com.zendenia.bobj40ds.api.ITaskBobj40Ds;
import com.zendenia.bobj40ds.api.exceptions.Bobj40DsException;
import com.zendenia.bobj40ds.api.exceptions.Bobj40DsFailureException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.util.Assert;
import com.zendenia.util.DataEncrypter;
import com.zendenia.util.TimeUtil;
import com.crystaldecisions.sdk.exception.SDKException;
import com.crystaldecisions.sdk.framework.CrystalEnterprise;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;
import com.crystaldecisions.sdk.framework.ISessionMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Bobj40DsUtil implements IDsApi {

	/**
	 * Maximum number of trace-log history lookups during the configuration test; each lookup is
	 * followed by a 100 ms sleep, so 250 gives at least about 25 seconds before giving up.
	 */
	private static final long CONFIG_TEST_TIMEOUT_REQUEST = 250;

	/**
	 * Sentinel for timeoutRequest that makes waitTestJobStatus poll for the history key without
	 * any limit.
	 */
	private static final long DI_NO_TIMEOUT = -1;

	/**
	 * Passed as the job guid when testing, so the launch targets a job that does not exist in the
	 * repository.
	 */
	private static final String FAKE_JOB_NAME = "6348559222173899869";

	/**
	 * Authentication type passed to the session manager logon.
	 */
	private static final String AUTH = "secEnterprise";

	/**
	 * One thread shared by every instance in the JVM, so concurrent startTask calls queue their
	 * launches one after another.
	 */
	public static final ExecutorService service = Executors.newFixedThreadPool(1);

	/**
	 * Test job to verify configuration. In this case the job tested is a non-existing Job which
	 * result equals to success. But if the result is something like "connection refused", that is
	 * not acceptable, and the test must fail
	 */
	public void testConfiguration(IObjConfigurationBobj40Ds config) throws Bobj40DsException {

		// The launch is expected to reach the job server. A failure whose message names
		// FAKE_JOB_NAME counts as success, because it shows the server answered for the missing
		// job.
		Assert.isNotNull(config, "Cannot have a null Obj as parameter");

		ActaRepository dbRepo = null;
		ActaJobServerInterface jobServerInterface = null;
		JobIdentity jobIdentity;
		try {
			IEnterpriseSession session = openSession(config.getUsername(), DataEncrypter.getInstance()
					.decryptString(config.getPassword()), config.getCmsName());
			dbRepo = getRepository(session, config.getDbName(), config.getLinkDir());
			String certificate = getCertificate(dbRepo, config.getJobServerName());

			jobServerInterface = new ActaJobServerInterface(config.getJobServerName(), certificate);

			AwJobCommandOptions command = getJobCommandOptions(dbRepo, FAKE_JOB_NAME, config.getJobServerName());

			// The repository's own database credentials are embedded in the execution command.
			String userName = dbRepo.getProperties().getProperty("database-user");
			String passWord = dbRepo.getProperties().getProperty("database-password");

			jobIdentity = jobServerInterface.launchJob(command.getJobExecutionCommand(userName, passWord));
		} catch (Exception e) {
			throw new Bobj40DsException("Error while testing configuration", e);
		}

		try {
			waitTestJobStatus(dbRepo, jobServerInterface, jobIdentity, CONFIG_TEST_TIMEOUT_REQUEST);
		} catch (Exception e) {
			// The failure thrown by waitTestJobStatus is built with the job's error log appended,
			// so a log that mentions the fake id lands here and the test passes; any other failure
			// is rethrown.
			if (e.getMessage().contains(FAKE_JOB_NAME)) {
				// it is ok, the job doesn't exist, we just want to invoke it to test connectivity
				return;
			}
			throw new Bobj40DsException("Error while testing configuration", e);
		}
	}

	/**
	 * Runs this task and stores the job identity in the context. The execution waits
	 * while the job runs.
	 */
	public void startTask(ITaskBobj40Ds task, IBoxiContext boxiContext) throws AgileException {
		Assert.isNotNull(task, "Cannot have a null Obj as parameter");
		// The cast requires a context created by getContext.
		BoxiContext context = (BoxiContext) boxiContext;
		IObjConfigurationBobj40Ds config = task.getConfiguration();
		ActaJobServerInterface actajobserverinterfacetmp = null;
		ActaRepository dbRepo = null;
		IEnterpriseSession session = null;
		try {

			session = openSession(config.getUsername(), DataEncrypter.getInstance().decryptString(config.getPassword()),
					config.getCmsName());
			dbRepo = getRepository(session, config.getDbName(), config.getLinkDir());
			String certificate = getCertificate(dbRepo, config.getJobServerName());

			final ActaJobServerInterface actajobserverinterface = new ActaJobServerInterface(config.getJobServerName(),
					certificate);
			actajobserverinterfacetmp = actajobserverinterface;

			// Load the job
			ALJob job = getJob(dbRepo, task.getJobName().getExpand());
			String jobGuid = job.getGuid();

			AwJobCommandOptions command = getJobCommandOptions(dbRepo, jobGuid, config.getJobServerName());

			String userName = dbRepo.getProperties().getProperty("database-user");
			String passWord = dbRepo.getProperties().getProperty("database-password");

			// Get Global Variables
			Set<? extends IObjGlobalVarBobj40Ds> globalVars = task.getGlobalVars();
			Map<String, String> globalVariableMap = new HashMap<String, String>(globalVars.size());
			for (IObjGlobalVarBobj40Ds globalVariable : globalVars) {
				// Names are upper-cased so the repository lookup below matches regardless of case.
				// For example, a task variable "myVar" is stored under "MYVAR".
				globalVariableMap.put(globalVariable.getName().toUpperCase(), globalVariable.getExpandedValue().getExpand());
			}

			ALVarParams paramList = new ALVarParams(dbRepo, jobGuid);
			ALSetOptions[] optionsArray = ALSetOptions.getOptions(dbRepo, jobGuid);
			// Only the first option set of the job is consulted, and only to check whether a
			// Job_GV_ entry exists.
			ALSetOptions options = null;
			if (optionsArray.length > 0) {
				options = optionsArray[0];
			}

			ALVarParam[] gvParams = paramList.getGlobalVariables();

			// Example: for a repository variable "myVar" and a task value "abc", the value sent is
			// "'abc'". A task value of "" becomes the literal NULL only when option Job_GV_myVar
			// exists. Otherwise, including when the task does not define the variable, the value
			// is cleared to null.
			for (int j = 0; j < gvParams.length; j++) {
				String optionName = gvParams[j].getName();
				String value = globalVariableMap.get(optionName.toUpperCase());
				if (value != null && value.length() > 0) {
					value = "'" + value + "'";
					gvParams[j].setValue(value);
				} else if (options != null && options.get("Job_GV_" + optionName) != null && value != null) {
					gvParams[j].setValue("NULL");
				} else {
					gvParams[j].setValue(null);
				}
			}

			command.setVariableParameters(gvParams);

			// Create Job command
			command.setProfile(task.getSystemConfiguration().getExpand());

			Callable<JobIdentity> callable = new Callable<JobIdentity>() {
				@Override
				public JobIdentity call() throws Exception {
					return actajobserverinterface.launchJob(command.getJobExecutionCommand(userName, passWord));
				}
			};

			// future.get() blocks until the single executor thread has launched this job, after
			// any launches queued ahead of it.
			Future<JobIdentity> future = service.submit(callable);
			// The identity is stored before the wait below, so stopTask can read it from the same
			// context while the job is still running.
			context.setJobIdentity(future.get());
		} catch (InterruptedException e) {
			throw new AgileException("Max duration was reached before task could finish. Task aborted.");
		}
		catch (Exception e) {
			// Failed to launch the job
			throw new Bobj40DsException("Error launching SAP Business Objects 4.x Data Services job", e);
		} finally {
			// The session is released before monitoring; the wait below uses only the repository
			// and the job server interface.
			if (session != null) {
				session.logoff();
			}
		}

		waitTestJobStatus(dbRepo, actajobserverinterfacetmp, context.getJobIdentity(), DI_NO_TIMEOUT);
	}

	/**
	 * Stops the job run by this task
	 */
	public boolean stopTask(ITaskBobj40Ds task, IBoxiContext boxiContext) throws AgileException {
		Assert.isNotNull(task, "Cannot have a null Obj as parameter");
		BoxiContext context = (BoxiContext) boxiContext;
		JobIdentity jobIdentity = context.getJobIdentity();
		Assert.isNotNull(jobIdentity, "Job Identity missing: job was not started or server failure");

		IObjConfigurationBobj40Ds config = task.getConfiguration();

		// An empty certificate is passed here, unlike the launch paths, which fetch one from the
		// repository.
		ActaJobServerInterface actajobserverinterface = new ActaJobServerInterface(config.getJobServerName(), "");

		try {
			actajobserverinterface.stopJobWithID(Integer.toString(jobIdentity.getPid()), Integer.toString(jobIdentity.getCid()),
					task.getJobName().getExpand());
		} catch (ActaException e) {
			throw new Bobj40DsException("Error stopping SAP Business Objects 4.x Data Services job", e);
		}

		int status = -1;

		// Polls once per second until the server reports a status other than -1. An IOException
		// aborts the loop; otherwise it returns true.
		while (status == -1) {
			TimeUtil.sleep(1000);

			try {
				status = actajobserverinterface.getJastJobExecutionStatus(task.getJobName().getExpand(), jobIdentity);
			} catch (IOException e) {
				throw new Bobj40DsException("Error getting SAP Business Objects 4.x Data Services job status while stopping the job", e);
			}
		}

		return true;
	}

	/**
	 * Blocks on the calling thread, because the callable is invoked directly rather than
	 * submitted. It returns normally only when the job's final state counts as success.
	 */
	private void waitTestJobStatus(final ActaRepository dbRepo, final ActaJobServerInterface actajobserverinterface,
			final JobIdentity jobIdentity, final long timeoutRequest) throws Bobj40DsException {
		int successStatus = 0;
		int jobStatus = -1;
		try {
			Callable<Integer> callable = new Callable<Integer>() {

				@Override
				public Integer call() throws Exception {
					int hasError = 1;
					String returnCode = new String();
					int objectkey = -1;

					int queryCount = 0;
					ALHistories histories = new ALHistories(dbRepo);
					// With a limit of 250, queryCount runs from 0 to 249, giving at most 250
					// lookups. With DI_NO_TIMEOUT the loop runs until a key is found.
					while (objectkey < 0 && ((timeoutRequest == DI_NO_TIMEOUT) || queryCount++ < timeoutRequest)) {
						objectkey = histories.getHistoryKeyByTraceLogFileName(jobIdentity.getTracelog());
						Thread.sleep(100);
					}

					// If no key was found, hasError keeps its initial 1, so the outcome is
					// failure.
					if (objectkey != -1) {
						int ignoreError = 0;
						String[] keys = new String[1];
						keys[0] = Integer.toString(objectkey);

						// Re-reads the same history row with no pause until it stops classifying
						// as running. When several rows come back, the last one decides
						// returnCode.
						do {
							ALHistory hist[] = histories.getHistory(keys);
							for (int i = 0; i < hist.length; i++) {
								String status = hist[i].getStatus();
								String hasErrorS = hist[i].getHasError();
								hasError = 0;
								// Always 0, so the ignoreError branch of getStatusByCode is never
								// taken from here.
								ignoreError = 0;
								if ((hasErrorS != null) && (hasErrorS.length() > 0)) {
									hasError = Integer.parseInt(hasErrorS);
								}
								returnCode = getStatusByCode(status, hasError, ignoreError);
							}
						} while (returnCode.equals("running"));
					}
					// Any error flag other than 0, including the initial 1 when no history was
					// found, or a status read as error is reported as failure.
					return (hasError == 0 && !returnCode.equals("error")) ? 0 : -1;
				}
			};

			jobStatus = callable.call();
		} catch (Exception e) {
			throw new Bobj40DsException("Error getting SAP Business Objects 4.x Data Services job status while launching the job", e);
		}

		// A non-zero result always throws; only 0, matching successStatus, returns.
		if (jobStatus == successStatus) {
			// Success
		} else
		{
			// Read log and throw exception
			ArrayList<?> log = null;
			String errorMessage = "";
			try {
				// Error log lines are concatenated with no separator. If the log cannot be read, a
				// fixed note is appended instead.
				log = actajobserverinterface.getLog(new ActaLogFile(jobIdentity.getErrorlog()));
			} catch (ActaException e) {
				errorMessage += "Error while retrieving the error log";
			}
			if (log != null) {
				for (Object currLog : log) {
					errorMessage += currLog;
				}
			}
			throw new Bobj40DsFailureException("Failure executing SAP Business Objects 4.x Data Services Task" + "\n" + errorMessage);
		}
	}

	/**
	 * The checks run in order, and the first match wins. A status starting with "S" is running
	 * whatever the flags. Otherwise, error flag 1 gives "error" and -1 gives "warning". With flag
	 * 0, "D" gives "succeeded", "E" gives "error", "I" or "Y" gives "running", "W" gives
	 * "warning", and null or anything else gives "error".
	 */
	private String getStatusByCode(String statusCode, long hasError, long ignoreError) {
		String retString = "error";

		if (statusCode != null && statusCode.trim().startsWith("S")) {
			retString = "running";
		} else if (ignoreError > 0) {
			retString = "succeeded";
		} else if (hasError > 0) {
			retString = "error";
		} else if (hasError == -1) {
			retString = "warning";
		} else // has_error = 0
		if (statusCode == null) {
			retString = "error";
		} else if (statusCode.trim().startsWith("D")) {
			retString = "succeeded";
		} else if (statusCode.trim().startsWith("E")) {
			retString = "error";
		} else if (statusCode.trim().equalsIgnoreCase("I")) {
			retString = "running";
		} else if (statusCode.trim().equalsIgnoreCase("Y")) {
			retString = "running";
		} else if (statusCode.trim().equalsIgnoreCase("W")) {
			retString = "warning";
		}

		return retString;
	}

	private IEnterpriseSession openSession(String username, String password, String cmsName) throws Bobj40DsException {
		// Assert parameters
		Assert.isNotNull(username);
		Assert.isNotNull(password);
		Assert.isNotNull(cmsName);

		// Create session manager
		ISessionMgr sessionMgr;
		try {
			sessionMgr = CrystalEnterprise.getSessionMgr();
		} catch (SDKException e) {
			throw new Bobj40DsException("Error creating BOBJ 4.0 Data Services session", e);
		}

		// Open and return enterprise session
		IEnterpriseSession session;
		try {
			// Logs on to the named CMS using AUTH; a null session is also treated as failure.
			session = sessionMgr.logon(username, password, cmsName, AUTH);
		} catch (SDKException e) {
			throw new Bobj40DsException("Error opening SAP Business Objects 4.x Data Services session", e);
		}

		if (session == null) {
			throw new Bobj40DsException("Error opening SAP Business Objects 4.x Data Services session");
		}

		return session;
	}

	private ActaRepository getRepository(IEnterpriseSession session, String dbName, String linkDir) throws Bobj40DsException {
		try {
			// This sets a JVM-wide system property, so it affects every other user of LINK_DIR in
			// the process.
			System.setProperty("LINK_DIR", linkDir);

			AwAdministrator admin = AwAdministrator.getAwAdministrator();
			AwRepositories repositories = admin.getRepositories(session);
			AwRepository repo = repositories.getRepository(dbName);

			Properties prop = repo.getProperties();
			return new ActaRepository(dbName, prop);
		} catch (ActaException e) {
			throw new Bobj40DsException(e);
		}
	}

	private String getCertificate(ActaRepository repo, String serverNamePort) {
		// serverNamePort is the "host:port" job server name, the same form getJobServers builds.
		return ALCerts.getJobServerCerts(repo, serverNamePort);
	}

	private ALJob getJob(ActaRepository dbRepo, String jobName) throws Bobj40DsException {
		ALJob foundJob = null;

		try {
			ALJobs jobs = new ALJobs(dbRepo);
			// Quotes in the name are doubled so the SQL literal cannot be broken out of
			ALJob[] jobArray = jobs.getBatchJobs("NAME = '" + String.valueOf(jobName).replace("'", "''") + "'");
			for (int i = 0; i < jobArray.length; i++) {
				ALJob job = jobArray[i];
				if (job.getName().compareTo(jobName) == 0) {
					foundJob = job;
					break;
				}
			}
		} catch (ActaException e) {
			throw new Bobj40DsException(e);
		}

		return foundJob;
	}

	private AwJobCommandOptions getJobCommandOptions(ActaRepository dbRepo, String jobGuid, String serverNamePort)
			throws Bobj40DsException {
		try {
			return new AwJobCommandOptions(dbRepo, jobGuid, serverNamePort);
		} catch (ActaException e) {
			throw new Bobj40DsException(e);
		}
	}

	public Set<Object> getJobServers(IObjConfigurationBobj40Ds config) throws Bobj40DsException, AgileException {
		IEnterpriseSession session = openSession(config.getUsername(), DataEncrypter.getInstance()
				.decryptString(config.getPassword()), config.getCmsName());
		ActaRepository dbRepo = getRepository(session, config.getDbName(), config.getLinkDir());
		Set<Object> jobServersSet = new HashSet<Object>();
		ALMachines machines = new ALMachines(dbRepo);
		ALMachineInfo jobServers[];
		try {
			// An empty filter string is passed when listing the repository's job servers.
			jobServers = machines.getJobServerInfo("");
		} catch (ActaException e1) {
			throw new Bobj40DsException(e1);
		}

		if (jobServers.length > 0) {
			for (int i = 0; i < jobServers.length; i++) {
				String host = jobServers[i].getMachineName();
				String port = jobServers[i].getPortNumber();
				// The key has the form "host:port", for example "srv01:3500"; the certificate
				// lookup and the returned set both use this form.
				String jobServerName = host + ":" + port;
				String jsCerts = ALCerts.getJobServerCerts(dbRepo, jobServerName);
				ActaJobServerInterface IJobServer = new ActaJobServerInterface(jobServerName, jsCerts, "");
				try {
					int status = IJobServer.getJobServerStatus();
					// Only servers reporting status 0 are added. An exception from one server
					// drops just that server, and the loop moves on to the rest.
					if (status == 0) {
						jobServersSet.add(jobServerName);
					}
				} catch (Exception e) {
				}
			}
			// Both branches return the same set, which is empty when no job server is registered
			// or none answered with 0.
			return jobServersSet;
		} else {
			return jobServersSet;
		}
	}

	public IBoxiContext getContext() {
		// A fresh context is returned on each call. startTask and stopTask cast it back to
		// BoxiContext to share the job identity.
		return new BoxiContext();
	}

}
