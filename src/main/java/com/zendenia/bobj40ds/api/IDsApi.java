package com.zendenia.bobj40ds.api;

import java.util.Set;

import com.zendenia.bobj40ds.api.exceptions.Bobj40DsException;
import com.zendenia.core.exceptions.AgileException;

/**
 * Data Services operations: test a configuration, run and stop a task's batch job, and list the
 * job servers that are up.
 */
public interface IDsApi {

	/**
	 * Logs on, opens the repository and launches a job that does not exist; passes when the job
	 * server answers that the job is missing, and throws for any other failure.
	 */
	void testConfiguration(IObjConfigurationBobj40Ds config) throws Bobj40DsException;

	/**
	 * Launches the task's job with its global variables and system configuration, stores the job's
	 * identity in the context and waits until the job ends; a failed job throws
	 * {@link com.zendenia.bobj40ds.api.exceptions.Bobj40DsFailureException} with its error log.
	 */
	void startTask(ITaskBobj40Ds task, IBoxiContext context) throws AgileException;

	/**
	 * Stops the job that startTask launched with this context, and waits until it has stopped.
	 */
	boolean stopTask(ITaskBobj40Ds task, IBoxiContext context) throws AgileException;

	/**
	 * The repository's job servers that are up, each as a "host:port" String.
	 */
	Set<Object> getJobServers(IObjConfigurationBobj40Ds config) throws Bobj40DsException, AgileException;

	/**
	 * A new, empty context for one startTask/stopTask pair.
	 */
	IBoxiContext getContext();
}
