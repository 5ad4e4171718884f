/*
 * In-process stand-in for com.acta.rw.JobIdentity of the Data Services SDK, for this project's tests
 * and runs: what a job server answers to a launch, naming the run (process id and id) and its logs.
 */
package com.acta.rw;

public class JobIdentity {

	private final int pid;
	private final int cid;
	private final String tracelog;
	private final String errorlog;

	JobIdentity(int pid, int cid, String tracelog, String errorlog) {
		this.pid = pid;
		this.cid = cid;
		this.tracelog = tracelog;
		this.errorlog = errorlog;
	}

	public int getPid() {
		return pid;
	}

	public int getCid() {
		return cid;
	}

	/** The name of the run's trace log, by which its history row is found. */
	public String getTracelog() {
		return tracelog;
	}

	/** The name of the run's error log. */
	public String getErrorlog() {
		return errorlog;
	}
}
