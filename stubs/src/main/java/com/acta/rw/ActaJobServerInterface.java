/*
 * In-process stand-in for com.acta.rw.ActaJobServerInterface of the Data Services SDK, for this
 * project's tests and runs: a connection to the job server "host:port", which runs in this JVM
 * (com.acta.standin.StandInJobServer). A job server that is not up refuses every call.
 */
package com.acta.rw;

import java.io.IOException;
import java.util.ArrayList;

import com.acta.standin.StandInJobServer;
import com.acta.util.ActaException;
import com.acta.util.ActaLogFile;

public class ActaJobServerInterface {

	private final StandInJobServer server;
	private final String certificate;

	public ActaJobServerInterface(String hostPort, String certificate) {
		this.server = StandInJobServer.at(hostPort);
		this.certificate = certificate == null ? "" : certificate;
	}

	/** The third argument is kept for the callers; the stand-in does not use it. */
	public ActaJobServerInterface(String hostPort, String certificate, String option) {
		this(hostPort, certificate);
	}

	/**
	 * Launches the command (made by com.acta.repo.AwJobCommandOptions) and returns at once; the
	 * certificate must be the one the command's repository holds for this job server.
	 */
	public JobIdentity launchJob(String command) throws ActaException {
		StandInJobServer.Run run = server.launch(command, certificate);
		return new JobIdentity(run.pid, run.cid, run.traceLog, run.errorLog);
	}

	/** Asks the run to stop; it ends shortly after with an error. */
	public void stopJobWithID(String pid, String cid, String jobName) throws ActaException {
		server.stop(pid, cid, jobName);
	}

	/** -1 while the run goes on (or is stopping), then 0 when it ended without error and 1 with one. */
	public int getJastJobExecutionStatus(String jobName, JobIdentity identity) throws IOException {
		if (identity == null) {
			throw new IOException("No job identity given");
		}
		return server.executionStatus(jobName, identity.getPid(), identity.getCid());
	}

	/** The lines of a log of this job server, each ending with a line break. */
	public ArrayList<String> getLog(ActaLogFile logFile) throws ActaException {
		if (logFile == null) {
			throw new ActaException("No log file given");
		}
		return server.log(logFile.toString());
	}

	/** 0 while the job server is up; a job server that is not up refuses the connection. */
	public int getJobServerStatus() throws ActaException {
		server.checkRunning();
		return 0;
	}
}
