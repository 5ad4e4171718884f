/*
 * In-process stand-in machinery for the Data Services SDK stand-in (com.acta.*), for this project's
 * tests and runs; not a class of the SDK.
 *
 * The repositories' history table, kept in memory for the life of the JVM: one row per run, keyed by a
 * number per repository and found by the run's trace log name. Status "S" while the run goes on, then
 * "D" (done, has-error "0") or "E" (error, has-error "1").
 */
package com.acta.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInHistory {

	public static final String RUNNING = "S";
	public static final String DONE = "D";
	public static final String ERROR = "E";

	private static final Map<String, List<Row>> TABLES = new HashMap<String, List<Row>>();

	private StandInHistory() {
	}

	/** Adds a row to the repository's history and returns it. */
	public static synchronized Row add(String repository, String jobName, String traceLog) {
		List<Row> table = TABLES.computeIfAbsent(repository, r -> new ArrayList<Row>());
		Row row = new Row(table.size() + 1, jobName, traceLog);
		table.add(row);
		return row;
	}

	/** The key of the row of the run that writes that trace log, or -1 while there is none. */
	public static synchronized int keyOf(String repository, String traceLog) {
		List<Row> table = TABLES.get(repository);
		if (table != null && traceLog != null) {
			for (Row row : table) {
				if (row.traceLog.equals(traceLog)) {
					return row.key;
				}
			}
		}
		return -1;
	}

	/** The row with that key, or null. */
	public static synchronized Row row(String repository, int key) {
		List<Row> table = TABLES.get(repository);
		if (table == null || key < 1 || key > table.size()) {
			return null;
		}
		return table.get(key - 1);
	}

	public static final class Row {

		public final int key;
		public final String jobName;
		public final String traceLog;
		private String status = RUNNING;
		private String hasError = "";

		Row(int key, String jobName, String traceLog) {
			this.key = key;
			this.jobName = jobName;
			this.traceLog = traceLog;
		}

		public synchronized String status() {
			return status;
		}

		public synchronized String hasError() {
			return hasError;
		}

		public synchronized void end(boolean failed) {
			status = failed ? ERROR : DONE;
			hasError = failed ? "1" : "0";
		}
	}
}
