/*
 * In-process stand-in machinery for the Data Services SDK stand-in (com.acta.*), for this project's
 * tests and runs; not a class of the SDK.
 *
 * The job servers, one per "host:port", kept for the life of the JVM. A job server is up while some
 * repository of the ds.standin.home folder lists it under job-servers. A launch checks the command
 * (repository, its database logon, the job server's registration and certificate), then runs the job
 * in a background thread: the run adds its history row (status S), resolves the job's global
 * variables from the command and the job's defaults, runs for the job's seconds unless stopped, and
 * ends its row with D/0 or, when the job fails or is stopped, E/1 with the reason in its error log.
 * A job GUID that the repository does not hold also gets a row, ended E/1, whose error log names the
 * GUID. Trace and error logs are kept in memory as lines.
 */
package com.acta.standin;

import java.io.IOException;
import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import com.acta.standin.StandInHome.Job;
import com.acta.standin.StandInHome.Repository;
import com.acta.util.ActaException;

public final class StandInJobServer {

	private static final Map<String, StandInJobServer> SERVERS = new HashMap<String, StandInJobServer>();

	/** Process ids, shared by all job servers of the JVM. */
	private static final AtomicInteger PIDS = new AtomicInteger(4100);

	private final String hostPort;
	private final Map<String, Run> runs = new LinkedHashMap<String, Run>();
	private final Map<String, List<String>> logs = new HashMap<String, List<String>>();
	private int lastCid;

	private StandInJobServer(String hostPort) {
		this.hostPort = hostPort;
	}

	public static synchronized StandInJobServer at(String hostPort) {
		String key = hostPort == null ? "" : hostPort.trim().toLowerCase();
		return SERVERS.computeIfAbsent(key, StandInJobServer::new);
	}

	/** Throws unless the job server is up. */
	public void checkRunning() throws ActaException {
		if (!StandInHome.isJobServerRunning(hostPort)) {
			throw new ActaException("Cannot connect to job server " + hostPort,
					new ConnectException("Connection refused: " + hostPort));
		}
	}

	/** Starts a run of the command and returns it at once. */
	public Run launch(String commandText, String certificate) throws ActaException {
		checkRunning();
		StandInCommand command = StandInCommand.parse(commandText);
		Repository repository = StandInHome.repository(command.repository);
		if (repository == null) {
			throw new ActaException("Job server " + hostPort + " cannot open repository " + command.repository
					+ ": there is no such repository");
		}
		if (!repository.hasJobServer(hostPort)) {
			throw new ActaException("Job server " + hostPort + " is not registered for repository " + repository.name());
		}
		if (!repository.certificate(hostPort).equals(certificate)) {
			throw new ActaException("Job server " + hostPort + " refused the certificate given for repository "
					+ repository.name());
		}
		Properties properties = repository.properties();
		if (!Objects.equals(properties.getProperty("database-user"), command.databaseUser)
				|| !Objects.equals(properties.getProperty("database-password"), command.databasePassword)) {
			throw new ActaException("Job server " + hostPort + " cannot log on to repository " + repository.name()
					+ " as database user " + command.databaseUser);
		}
		Job job = repository.jobByGuid(command.jobGuid);

		Run run;
		synchronized (this) {
			int pid = PIDS.incrementAndGet();
			int cid = ++lastCid;
			String stamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new Date());
			String suffix = stamp + "_" + pid + "_" + cid + "_" + command.jobGuid.replaceAll("[^A-Za-z0-9-]", "") + ".txt";
			run = new Run(pid, cid, job == null ? null : job.name(), "trace_" + suffix, "error_" + suffix);
			runs.put(pid + "/" + cid, run);
			logs.put(run.traceLog, Collections.synchronizedList(new ArrayList<String>()));
			logs.put(run.errorLog, Collections.synchronizedList(new ArrayList<String>()));
		}
		Thread thread = new Thread(() -> execute(run, command, repository, job),
				"ds-standin-job-" + run.pid);
		thread.setDaemon(true);
		thread.start();
		return run;
	}

	/** Asks the run to stop; a run that has ended is left as it is. */
	public void stop(String pid, String cid, String jobName) throws ActaException {
		checkRunning();
		Run run;
		synchronized (this) {
			run = runs.get(pid + "/" + cid);
		}
		if (run == null) {
			throw new ActaException("Job server " + hostPort + " runs no job with process id " + pid + " and id " + cid);
		}
		if (run.jobName != null && !run.jobName.equals(jobName)) {
			throw new ActaException("Process " + pid + " on job server " + hostPort + " runs job " + run.jobName
					+ ", not " + jobName);
		}
		if (!run.hasEnded()) {
			log(run, run.traceLog, "INFO", "Stop requested for job " + run.jobName);
			run.stopRequested = true;
		}
	}

	/** -1 while the run goes on, then 0 when it ended without error and 1 when with one. */
	public int executionStatus(String jobName, int pid, int cid) throws IOException {
		if (!isRunning()) {
			throw new ConnectException("Connection refused: " + hostPort);
		}
		Run run;
		synchronized (this) {
			run = runs.get(pid + "/" + cid);
		}
		if (run == null) {
			throw new IOException("Job server " + hostPort + " runs no job with process id " + pid + " and id " + cid);
		}
		if (run.jobName != null && !run.jobName.equals(jobName)) {
			throw new IOException("Process " + pid + " on job server " + hostPort + " runs job " + run.jobName
					+ ", not " + jobName);
		}
		synchronized (run) {
			return !run.ended ? -1 : run.failed ? 1 : 0;
		}
	}

	/** The lines of one of this job server's logs, each ending with a line break. */
	public ArrayList<String> log(String name) throws ActaException {
		checkRunning();
		List<String> lines;
		synchronized (this) {
			lines = logs.get(name);
		}
		if (lines == null) {
			throw new ActaException("Job server " + hostPort + " has no log file " + name);
		}
		synchronized (lines) {
			return new ArrayList<String>(lines);
		}
	}

	private boolean isRunning() {
		try {
			return StandInHome.isJobServerRunning(hostPort);
		} catch (ActaException e) {
			return false;
		}
	}

	private void execute(Run run, StandInCommand command, Repository repository, Job job) {
		String jobName = job == null ? command.jobGuid : job.name();
		log(run, run.traceLog, "INFO", "Process " + run.pid + " started on job server " + hostPort + " for repository "
				+ repository.name());
		StandInHistory.Row row = StandInHistory.add(repository.name(), jobName, run.traceLog);
		String failure;
		try {
			failure = runJob(run, command, repository, job);
		} catch (RuntimeException e) {
			failure = "Job " + jobName + " stopped on an internal error: " + e;
		}
		if (failure != null) {
			log(run, run.errorLog, "ERROR", failure);
			log(run, run.traceLog, "INFO", "Job " + jobName + " ended with an error");
		} else {
			log(run, run.traceLog, "INFO", "Job " + jobName + " completed successfully");
		}
		row.end(failure != null);
		run.end(failure != null);
	}

	/** Runs the job; returns why it failed, or null. */
	private String runJob(Run run, StandInCommand command, Repository repository, Job job) {
		if (job == null) {
			return "Cannot find a batch job with GUID <" + command.jobGuid + "> in repository <" + repository.name() + ">";
		}
		if (!repository.acceptsSystemConfiguration(command.systemConfiguration)) {
			return "System configuration <" + command.systemConfiguration + "> does not exist in repository <"
					+ repository.name() + ">";
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String global : job.globals()) {
			values.put(global, job.defaults().get(global));
		}
		for (Map.Entry<String, String> given : command.globals.entrySet()) {
			if (!values.containsKey(given.getKey())) {
				return "Global variable <" + given.getKey() + "> is not declared in job <" + job.name() + ">";
			}
			values.put(given.getKey(), valueOf(given.getValue()));
		}
		if (command.systemConfiguration != null && !command.systemConfiguration.trim().isEmpty()) {
			log(run, run.traceLog, "INFO", "System configuration: " + command.systemConfiguration.trim());
		}
		for (Map.Entry<String, String> value : values.entrySet()) {
			log(run, run.traceLog, "INFO", "Global variable " + value.getKey() + " = "
					+ (value.getValue() == null ? "NULL" : "'" + value.getValue() + "'"));
		}

		long millis;
		String seconds = job.seconds();
		String secondsText = seconds.startsWith("$") ? values.get(seconds) : seconds;
		try {
			millis = Math.max(0L, Math.round(Double.parseDouble(secondsText == null ? "" : secondsText.trim()) * 1000));
		} catch (NumberFormatException e) {
			return "Job <" + job.name() + ">: invalid number of seconds <" + secondsText + ">"
					+ (seconds.startsWith("$") ? " in " + seconds : "");
		}

		log(run, run.traceLog, "INFO", "Job " + job.name() + " is running");
		long end = System.currentTimeMillis() + millis;
		long left;
		while ((left = end - System.currentTimeMillis()) > 0 && !run.stopRequested) {
			try {
				Thread.sleep(Math.min(left, 20L));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				run.stopRequested = true;
			}
		}
		if (run.stopRequested) {
			return "Job <" + job.name() + "> was stopped on request (process id " + run.pid + ")";
		}
		String condition = failingCondition(job.failWhen(), values);
		if (condition == null) {
			return null;
		}
		String error = job.error().isEmpty() ? "Job <" + job.name() + "> failed" : job.error();
		return condition.equals("always") ? error : error + " (" + condition + ")";
	}

	/** The condition that makes the job fail, or null; a malformed condition fails the job. */
	private static String failingCondition(String failWhen, Map<String, String> values) {
		if (failWhen.equalsIgnoreCase("never") || failWhen.isEmpty()) {
			return null;
		}
		if (failWhen.equalsIgnoreCase("always")) {
			return "always";
		}
		for (String condition : StandInHome.list(failWhen)) {
			int equals = condition.indexOf('=');
			if (equals < 0) {
				return "malformed fail-when condition " + condition;
			}
			String variable = condition.substring(0, equals).trim();
			String expected = condition.substring(equals + 1).trim();
			String actual = values.get(variable);
			if (expected.equals(actual == null ? "" : actual)) {
				return variable + "=" + expected;
			}
		}
		return null;
	}

	/** A value as passed: 'quoted text' is the text, NULL is no value, anything else is taken as is. */
	private static String valueOf(String passed) {
		if (passed == null || passed.trim().equalsIgnoreCase("NULL")) {
			return null;
		}
		String text = passed.trim();
		if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
			return text.substring(1, text.length() - 1).replace("''", "'");
		}
		return text;
	}

	/** Appends a line to one of the run's logs: time, process id, level and text. */
	private void log(Run run, String name, String level, String text) {
		List<String> lines;
		synchronized (this) {
			lines = logs.get(name);
		}
		String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		lines.add(stamp + "  " + run.pid + "  " + level + "  " + text + System.lineSeparator());
	}

	/** One run of a job on this job server. */
	public static final class Run {

		public final int pid;
		public final int cid;
		public final String traceLog;
		public final String errorLog;
		final String jobName;
		volatile boolean stopRequested;
		private boolean ended;
		private boolean failed;

		Run(int pid, int cid, String jobName, String traceLog, String errorLog) {
			this.pid = pid;
			this.cid = cid;
			this.jobName = jobName;
			this.traceLog = traceLog;
			this.errorLog = errorLog;
		}

		synchronized boolean hasEnded() {
			return ended;
		}

		synchronized void end(boolean failed) {
			this.ended = true;
			this.failed = failed;
		}
	}
}
