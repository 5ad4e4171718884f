/*
 * In-process stand-in for com.acta.repo.ALHistories of the Data Services SDK, for this project's tests
 * and runs: reads the repository's job history (com.acta.standin.StandInHistory), which the job
 * servers write as their runs go. Each read takes a few milliseconds, as a query to the repository
 * database would.
 */
package com.acta.repo;

import java.util.ArrayList;
import java.util.List;

import com.acta.standin.StandInHistory;

public class ALHistories {

	private static final long QUERY_MILLIS = 2;

	private final ActaRepository repository;

	public ALHistories(ActaRepository repository) {
		this.repository = repository;
	}

	/** The key of the history row of the run writing that trace log, or -1 while there is none. */
	public int getHistoryKeyByTraceLogFileName(String traceLog) {
		query();
		return StandInHistory.keyOf(repository.name(), traceLog);
	}

	/** The rows with those keys; keys with no row are skipped. */
	public ALHistory[] getHistory(String[] keys) {
		query();
		List<ALHistory> rows = new ArrayList<ALHistory>();
		if (keys != null) {
			for (String key : keys) {
				StandInHistory.Row row;
				try {
					row = StandInHistory.row(repository.name(), Integer.parseInt(key.trim()));
				} catch (NumberFormatException | NullPointerException e) {
					row = null;
				}
				if (row != null) {
					synchronized (row) {
						rows.add(new ALHistory(row.status(), row.hasError()));
					}
				}
			}
		}
		return rows.toArray(new ALHistory[0]);
	}

	private static void query() {
		try {
			Thread.sleep(QUERY_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
