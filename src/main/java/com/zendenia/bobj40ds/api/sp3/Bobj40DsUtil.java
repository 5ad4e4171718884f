/*
 * Runs Data Services batch jobs for tasks through the IDsApi operations. Each operation logs on to
 * the CMS with the configuration's decrypted password and builds an ActaRepository for the named
 * repository. It then resolves the job server certificate from the host:port name and drives the
 * job server through ActaJobServerInterface. startTask and testConfiguration launch a job and
 * block in waitTestJobStatus, which reads repository history for the job's trace log until the job
 * leaves the running state and turns failure into an exception carrying the error log. stopTask
 * reads the JobIdentity that startTask stored in the shared BoxiContext, so it must follow a start
 * on the same context.
 */
package com.zendenia.bobj40ds.api.sp3;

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

/**
 * Holds no instance state: every call opens its own session and repository, so any instance
 * behaves like any other, and only the static executor is shared.
 */
public class Bobj40DsUtil implements IDsApi {

	// Maximum number of job history polls (100 ms apart) when testing the configuration
	private final static long CONFIG_TEST_TIMEOUT_REQUEST = 250;

	/**
	 * Sentinel for waitTestJobStatus that skips the poll counter, so the history is read without
	 * limit; startTask passes it to wait a long job out in full.
	 */
	private final static long DI_NO_TIMEOUT  = -1L;
	
	// Used to check the configuration
	private final static String FAKE_JOB_NAME = "6348559222173899869";

	// Authentication Method
	private final static String AUTH = "secEnterprise";

	// The scheduler in charge to launch the jobs
	public final static ExecutorService service = java.util.concurrent.Executors
			.newFixedThreadPool(1);

	// ************************* Constructors ************************

	public Bobj40DsUtil() {
	}

	// ************************** Public Methods ***********************
	/**
	 * Launches a job with a fake name; an error mentioning that name means
	 * the job server was reached, so only other errors are reported.
	 */
	@Override
	public void testConfiguration(IObjConfigurationBobj40Ds config)
			throws Bobj40DsException {
		Assert.isNotNull(config, "Cannot have a null Obj as parameter");

		ActaJobServerInterface actajobserverinterface = null;
		ActaRepository dbRepo = null;
		final IEnterpriseSession session;
		final JobIdentity jobidentity;
		try {
			session = openSession(config.getUsername(), DataEncrypter
					.getInstance().decryptString(config.getPassword()), config
					.getCmsName());
			dbRepo = getRepository(session, config.getDbName(), config
					.getLinkDir());

			String jobServerName = config.getJobServerName();
			// Job server names have the form host:port, e.g. srv01:3500 splits into host srv01 and
			// port 3500; a name without a colon makes tokens[1] throw, and the catch below reports
			// that as a configuration error.
			String[] tokens = jobServerName.split(":");

			final String certificate = getCertificate(dbRepo, jobServerName,
					tokens[0], tokens[1]);

			actajobserverinterface = new ActaJobServerInterface(config
					.getJobServerName(), certificate);

			AwJobCommandOptions command = getJobCommandOptions(dbRepo,
					FAKE_JOB_NAME, config.getJobServerName());

			// The repository's own database credentials are embedded into the execution command
			// that is sent to the job server.
			final String userName = dbRepo.getProperties().getProperty(
					"database-user");
			final String passWord = dbRepo.getProperties().getProperty(
					"database-password");

			// The returned identity carries the trace and error log names that waitTestJobStatus
			// later polls and reads.
			jobidentity = actajobserverinterface
					.launchJob(command.getJobExecutionCommand(userName,
							passWord));

		} catch (Exception e) {
			throw new Bobj40DsException("Error while testing configuration", e);
		}
		try {
			// Reads history at most CONFIG_TEST_TIMEOUT_REQUEST times with 100 ms pauses, about
			// 250 × 100 ms = 25 s, before the job counts as failed.
			waitTestJobStatus(dbRepo, actajobserverinterface, jobidentity,
					CONFIG_TEST_TIMEOUT_REQUEST);
		} catch (Exception e) {
			// An error whose message contains the fake job name shows the server handled the
			// request and rejected the unknown job, so the configuration passes; other messages
			// are rethrown.
			if (!e.getMessage().contains(FAKE_JOB_NAME))
				throw new Bobj40DsException("Error while testing configuration", e);
		}
	}

	@Override
	public void startTask(ITaskBobj40Ds task, IBoxiContext boxiContext)
			throws AgileException{
		Assert.isNotNull(task, "Cannot have a null Obj as parameter");

		IObjConfigurationBobj40Ds config = task.getConfiguration();

		// The context must be a BoxiContext, such as one from getContext; it receives the job
		// identity that stopTask reads later.
		BoxiContext context = (BoxiContext) boxiContext;

		ActaJobServerInterface actajobserverinterfacetmp = null;
		ActaRepository dbRepo = null;
		IEnterpriseSession session = null;
		try {
			session = openSession(config.getUsername(), DataEncrypter
					.getInstance().decryptString(config.getPassword()), config
					.getCmsName());
			dbRepo = getRepository(session, config.getDbName(), config
					.getLinkDir());

			String jobServerName = config.getJobServerName();
			String[] tokens = jobServerName.split(":");
			final String certificate = getCertificate(dbRepo, jobServerName,
					tokens[0], tokens[1]);
			final ActaJobServerInterface actajobserverinterface = new ActaJobServerInterface(config
					.getJobServerName(), certificate);
			// Copied to a variable declared outside the try so the status wait after the finally
			// block can reuse the same interface.
			actajobserverinterfacetmp = actajobserverinterface;

			// The task's job name is expanded first, and its repository GUID then selects the
			// command options and variables.
			final ALJob job = getJob(dbRepo, task.getJobName().getExpand());
			final String jobGuid = job.getGuid();
			final AwJobCommandOptions command = getJobCommandOptions(dbRepo,
					jobGuid, config.getJobServerName());

			final String userName = dbRepo.getProperties().getProperty(
					"database-user");
			final String passWord = dbRepo.getProperties().getProperty(
					"database-password");
			final Set<? extends IObjGlobalVarBobj40Ds> globalVars = task
					.getGlobalVars();

			// Keys are upper-cased so task and repository variable names match regardless of case,
			// e.g. $g_x matches $G_X; task variables differing only in case leave whichever was
			// iterated last.
			final Map<String, String> globalVariableMap = new HashMap<String, String>(
					globalVars.size());
			for (IObjGlobalVarBobj40Ds globalVariable : globalVars) {
				globalVariableMap.put(globalVariable.getName().toUpperCase(),
						globalVariable.getExpandedValue().getExpand());
			}

			ALVarParams paramList = new ALVarParams(dbRepo, jobGuid);
			ALSetOptions[] optionsArray = ALSetOptions.getOptions(dbRepo,
					jobGuid);
			// Only the first options set of the job is consulted when deciding how empty values
			// are sent.
			ALSetOptions options = null;
			if (optionsArray.length > 0) {
				options = optionsArray[0];
			}

			ALVarParam[] gvParams = paramList.getGlobalVariables();
			for (int j = 0; j < gvParams.length; j++) {
				String optionName = gvParams[j].getName();
				String value = globalVariableMap.get(optionName.toUpperCase());
				// A non-empty task value is quoted, e.g. abc becomes 'abc'; an empty one becomes
				// NULL only when the options define Job_GV_<name>; variables the task omits, or
				// empty ones without that option, are cleared.
				if (value != null && value.length() > 0) {
					value = "'" + value + "'";
					gvParams[j].setValue(value);
				} else if (options != null
						&& options.get("Job_GV_" + optionName) != null
						&& value != null) {
					gvParams[j].setValue("NULL");
				} else {
					gvParams[j].setValue(null);
				}
			}

			command.setVariableParameters(gvParams);
			// Overriding the system configuration if needed
			command.setProfile(task.getSystemConfiguration().getExpand());// NOSONAR

			// The launch runs on the shared single-thread executor and future.get blocks here
			// until it returns, so concurrent startTask calls launch their jobs one after another.
			Callable<JobIdentity> callable = new Callable<JobIdentity>() {
				@Override
				public JobIdentity call() throws Exception {
					return actajobserverinterface.launchJob(command
							.getJobExecutionCommand(userName, passWord));
				}
			};

			Future<JobIdentity> future = service.submit(callable);
			context.setJobIdentity(future.get());
		} catch (InterruptedException e) {
			throw new AgileException("Max duration was reached before task could finish. Task aborted.");
		} catch (Exception e) {
			throw new Bobj40DsException(
					"Error launching SAP Business Objects 4.x Data Services job",
					e);
		} finally {
			// The CMS session is only needed for lookups and the launch, so it is logged off
			// before the possibly long wait for the job to end.
			if (session != null) {
				session.logoff();
			}
		}

		// Waits with no poll limit; a failed job raises Bobj40DsFailureException with the job's
		// error log in its message.
		waitTestJobStatus(dbRepo, actajobserverinterfacetmp, context
				.getJobIdentity(), DI_NO_TIMEOUT);
	}

	@Override
	public boolean stopTask(ITaskBobj40Ds task, IBoxiContext boxiContext)
			throws AgileException {
		
		int status;
		
		Assert.isNotNull(task, "Cannot have a null Obj as parameter");

		BoxiContext context = (BoxiContext) boxiContext;
		final JobIdentity jobidentity = context.getJobIdentity();
		
		Assert.isNotNull(jobidentity, "Job Identity missing: job was not started or server failure");

		IObjConfigurationBobj40Ds config = task.getConfiguration();

		// Connects with an empty certificate, unlike the launch paths, which look one up from the
		// repository.
		ActaJobServerInterface actajobserverinterface = new ActaJobServerInterface(
				config.getJobServerName(), "");

		try {
				// Process and child ids from the stored identity are passed as decimal strings
				// together with the expanded job name.
				actajobserverinterface.stopJobWithID(Integer.toString(jobidentity.getPid()), Integer.toString(jobidentity.getCid()), task
						.getJobName().getExpand());
			// -1 means the status is not yet known, so the loop below polls at least once.
			status = -1;
		} catch (ActaException e) {
			throw new Bobj40DsException(
					"Error stopping SAP Business Objects 4.x Data Services job",
					e);
		}

		// Polls once per second until the job server reports a status other than -1, with no upper
		// bound on the wait.
		while (status == -1) {
			TimeUtil.sleep(1000);
			try {
				status = actajobserverinterface.getJastJobExecutionStatus(task
						.getJobName().getExpand(), jobidentity);
			} catch (IOException e) {
				throw new Bobj40DsException(
						"Error getting SAP Business Objects 4.x Data Services job status while stopping the job",
						e);
			}
		}
		
		// Every normal return gives true; failures surface only as exceptions.
		return true;
	}

	// *************************** Private Methods ********************

	/**
	 * Funcion que espera a que termine un trabajo DI y comprueba su estado
	 * final. Lanza una excepción si el trabajo termina con error, si no se
	 * encuentra su historial a tiempo o si no se puede obtener su estado.
	 * 
	 * @param dbRepo
	 *            Repositorio de DI de la conexión.
	 * @param actajobserverinterface
	 *            Interfaz del Job Server que ha lanzado el trabajo.
	 * @param jobidentity
	 *            Identidad del trabajo lanzado.
	 * @param timeoutRequest
	 *            Número máximo de consultas al historial (cada 100 ms), o
	 *            DI_NO_TIMEOUT para esperar sin límite.
	 * @throws Bobj40DsException
	 */
	private void waitTestJobStatus(final ActaRepository dbRepo,
			final ActaJobServerInterface actajobserverinterface,
			final JobIdentity jobidentity,
			final long timeoutRequest) throws Bobj40DsException {
		// Runs the history polling on the calling thread and returns 0 for success or -1 for
		// failure, including when no history is found within the poll limit.
		int status;
		try {

			Callable<Integer> callable = new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					int hasError;
					hasError = 1;
					int objectkey = -1;
					String resultString;
					int returnValue = -1;

					int queryCount = 0;
					ALHistories histories = new ALHistories(dbRepo);

					/**
					 * Esperamos que se cree con el primer log de la ejecución del job, para así conocer su estado.
					 */
					while ((objectkey < 0)
							&& ((timeoutRequest == DI_NO_TIMEOUT)
									|| (queryCount++ < timeoutRequest))) {
						// The key stays negative until the history row for the trace log exists;
						// each read is followed by a 100 ms sleep, and with a limit of 250 the
						// post-increment allows exactly 250 reads.
						objectkey = histories
								.getHistoryKeyByTraceLogFileName(jobidentity
										.getTracelog());
						Thread.sleep(100);
					}

					// Once a key is found, its history is re-read until the status no longer maps
					// to running.
					if (objectkey != -1) {
						resultString = new String();
						String[] keys = new String[1];
						keys[0] = Integer.toString(objectkey);

						// Re-reads happen back to back without sleeping; each pass keeps the
						// status and flag of the last history row returned, and an empty result
						// leaves resultString empty and hasError at 1, which ends as failure.
						do {
							ALHistory[] hist;
							hist = histories.getHistory(keys);

							for (int i = 0; i < hist.length; i++) {
								String status = hist[i].getStatus();
								String hasErrorS = hist[i].getHasError();
								hasError = 0;
								int ignoreError = 0;
								// An absent or empty flag counts as no error; a non-numeric one
								// throws NumberFormatException, which the outer catch wraps.
								if (hasErrorS != null && hasErrorS.length() > 0)
									hasError = Integer.parseInt(hasErrorS);
								resultString = getStatusByCode(status, hasError,
										ignoreError);
							}

						} while (resultString.equals("running")); // NOSONAR
						// A nonzero hasError or a status read as error counts as failure.
						returnValue = (hasError == 0 && !resultString.equals("error")) ? 0 : -1;
					}

					return returnValue;
				}
			};
			status = callable.call();
		} catch (Exception e) {
			throw new Bobj40DsException(
					"Error getting SAP Business Objects 4.x Data Services job status while launching the job",
					e);
		}

		// On failure the error log lines are concatenated into the exception message; if the log
		// cannot be read, a short note takes its place.
		if (status == -1) {
			ArrayList<?> log = null;
			String errorMessage = "";
			try {
				log = actajobserverinterface.getLog(new ActaLogFile(jobidentity
						.getErrorlog()));
			} catch (ActaException e) {
				errorMessage += "Error while retrieving the error log";
			}
			if (log != null) {
				for (Object currLog : log) {
					errorMessage += currLog;
				}
			}
			throw new Bobj40DsFailureException(
					"Failure executing SAP Business Objects 4.x Data Services Task\n" // NOSONAR
							+ errorMessage);
		}

	}

	/**
	 * Obtiene el estado en formato recurso a partir de los códigos existentes
	 * en el repositorio de datos de DI.
	 * 
	 * @param statusCode
	 *            Código de estado.
	 * @param hasError
	 *            Indica si ha hay algún error o mensaje en el log.
	 * @param ignoreError
	 *            Indica si se deben ignorar los errores o mensajes en el log.
	 * @return Estado en formato recurso.
	 */
	private String getStatusByCode(final String statusCode,
			final long hasError, final long ignoreError) {
		String retString = "error";

		// Branch order sets precedence: a status starting with S means running before any flag is
		// checked. Examples: D with hasError 0 gives succeeded, D with hasError 2 gives error,
		// hasError -1 gives warning, and an unmatched code such as X stays error.
		if (statusCode != null && statusCode.trim().startsWith("S")) {
			retString = "running";

		} else if (ignoreError > 0) {
			retString = "succeeded";

		} else if (hasError > 0) {
			retString = "error";

		} else if (hasError == -1) {
			retString = "warning";

		} else if (statusCode == null) {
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

	private IEnterpriseSession openSession(String username, String password,
			String cmsName) throws Bobj40DsException {
		// All three values must be non-null before logon is attempted.
		Assert.isNotNull(username);
		Assert.isNotNull(password);
		Assert.isNotNull(cmsName);

		ISessionMgr sessionMgr;
		try {
			sessionMgr = CrystalEnterprise.getSessionMgr();
		} catch (SDKException e) {
			throw new Bobj40DsException("Error creating BOBJ 4.0 Data Services session",
					e);
		}

		IEnterpriseSession session;
		try {
			session = sessionMgr.logon(username, password, cmsName, AUTH);
		} catch (SDKException e) {
			throw new Bobj40DsException("Error opening SAP Business Objects 4.x Data Services session", e);
		}

		// A null session is treated like a logon failure so callers always get a usable session or
		// an exception.
		if (session == null) {
			throw new Bobj40DsException("Error opening SAP Business Objects 4.x Data Services session");
		}
		return session;
	}

	private ActaRepository getRepository(IEnterpriseSession session,
			String dbName, String linkDir) throws Bobj40DsException {
		try {
			// LINK_DIR is set as a JVM-wide system property before the administrator is obtained,
			// so it affects every thread in the process and the last caller's value wins.
			System.setProperty("LINK_DIR", linkDir);
			AwAdministrator admin = AwAdministrator.getAwAdministrator();
			AwRepositories repositories = admin.getRepositories(session);

			AwRepository repo = repositories.getRepository(dbName);
			Properties prop = repo.getProperties();
			// machine-name is overwritten with the database connection string before the
			// ActaRepository is built from these properties.
			prop
					.setProperty("machine-name", prop
							.getProperty("database-conn-str"));

			return new ActaRepository(dbName, prop);
		} catch (ActaException e) {
			throw new Bobj40DsException(e);
		}
	}

	private String getCertificate(ActaRepository repo, String serverNamePort,
			String host, String port) {
		// serverNamePort is the full host:port string, and host and port are its two parts passed
		// separately.
		String certificate = ALCerts.getJobServerCerts(repo, serverNamePort,
				host, port);
		return certificate;

	}

	private ALJob getJob(ActaRepository dbRepo, String jobName)
			throws Bobj40DsException {
		ALJob job;
		ALJob foundJob = null;
		try {
			ALJobs jobs = new ALJobs(dbRepo);
			// Quotes in the name are doubled so they stay inside the literal
			ALJob[] jobArray = jobs.getBatchJobs("NAME = '" + jobName.replace("'", "''") + "'");
			for (int i = 0; i < jobArray.length; i++) {
				job = jobArray[i];
				// The query already filters by name; this exact, case-sensitive comparison keeps
				// the first matching job, and null is returned when none matches.
				if (job.getName().compareTo(jobName) == 0) {
					foundJob = job;
					break;
				}
			}

			return foundJob;
		} catch (ActaException e) {
			throw new Bobj40DsException(e);
		}

	}

	private AwJobCommandOptions getJobCommandOptions(ActaRepository dbRepo,
			String jobGuid, String serverNamePort) throws Bobj40DsException {
		try {
			return new AwJobCommandOptions(dbRepo, jobGuid, serverNamePort);
		} catch (ActaException e) {
			throw new Bobj40DsException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<Object> getJobServers(IObjConfigurationBobj40Ds config)
			throws Bobj40DsException, AgileException {
		IEnterpriseSession session = openSession(config.getUsername(),
				DataEncrypter.getInstance().decryptString(config.getPassword()),
				config.getCmsName());
		ActaRepository dbRepo = getRepository(session, config.getDbName(),
				config.getLinkDir());
		Set<Object> jobServersSet = new HashSet<Object>();

		ALMachines machines = new ALMachines(dbRepo);
		ALMachineInfo[] jobServers;
		try {
			jobServers = machines.getJobServerInfo("");
		} catch (ActaException e) {
			throw new Bobj40DsException(e);
		}
		if (jobServers.length > 0) {
			for (int i = 0; i < jobServers.length; i++) {
				String host = jobServers[i].getMachineName();
				String port = jobServers[i].getPortNumber();
				// Each entry becomes host:port, e.g. host srv01 with port 3500 gives srv01:3500,
				// the same format the configuration's job server name uses.
				String jobServerName = host + ":" + port;
				String jsCerts = ALCerts.getJobServerCerts(dbRepo,
						jobServerName, host, port);
				ActaJobServerInterface IJobServer = new ActaJobServerInterface(
						jobServerName, jsCerts, "");
				try {
					// Only servers reporting status 0 are returned; any exception while probing
					// drops that server from the set.
					if (IJobServer.getJobServerStatus() == 0) {
						jobServersSet.add(jobServerName);
					}
				} catch (Exception e) { // NOSONAR
					// do nothing;
				}
			}
		}

		// The set holds host:port strings, so duplicate entries collapse into one.
		return jobServersSet;
	}

	@Override
	public IBoxiContext getContext() {
		// Each call gives a fresh context; startTask fills it and stopTask reads it, so the same
		// instance must be passed to both.
		return new BoxiContext();
	}
}
