package com.zendenia.core.event.job;

/**
 * The public interface for Jobs.
 */
public interface IJob {
	/**
	 * Schedules the Job for execution.
	 */
	void schedule();
}
