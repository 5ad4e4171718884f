/*
 * In-process stand-in for com.acta.util.ActaLogFile of the Data Services SDK, for this project's tests
 * and runs: names one log file of a job server (a trace or error log of a run), to be read with
 * com.acta.rw.ActaJobServerInterface.getLog.
 */
package com.acta.util;

public class ActaLogFile {

	private final String name;

	public ActaLogFile(String name) {
		this.name = name;
	}

	/** The log file's name, as the job server gave it. */
	@Override
	public String toString() {
		return name;
	}
}
