package com.zendenia.core.processor;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

/**
 * Creates an abstract version of a processor that specifically takes a task in
 * as an arguement.
 * 
 */
public abstract class TaskProcessor<T extends TaskImplementation> implements
		IProcessor {

	/**
	 * Pause between retries, in milliseconds. With a retry count of 3 and repeated failures, the
	 * run takes at least 15 seconds.
	 */
	public static final int RETRY_TIME = 5000; /* millis */

	private T taskImplementation;
	private ObjTaskDefinition<T> taskDefinition;
	private ProcessorLog pl;
	private int retryCount;
	private boolean cancelled;

	/**
	 * Constructor
	 * 
	 * @param taskImplementation
	 */
	public TaskProcessor(T taskImplementation) {
		// The creation log runs before any field is set.
		this.fetchLogProvider().logObjectCreation(this);
		this.taskImplementation = taskImplementation;
		this.pl = new ProcessorLog();
		this.retryCount = 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.processor.IProcessor#logProperties()
	 */
	@Override
	public void logProperties() {

		if (this.getTaskDefinition() != null) {
			pl.logProperties(this.getTaskDefinition());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.processor.IProcessor#process()
	 */
	@Override
	public ProcessorStatus process() {

		// The log is replaced on each run, so only the errors of the latest run are kept.
		this.pl = new ProcessorLog();

		/*
		 * Implement the retry mechanism for the module, assumes a failure
		 * result is a retry event
		 */
		ProcessorStatus status = this.execute(0);
		// Only FAILURE triggers a retry. Every other status, including FALSE and ABORTED, is
		// returned at once.
		if (!ProcessorStatus.FAILURE.equals(status)) {
			return status;
		}

		// A task definition is required here, or this throws a NullPointerException. With a retry
		// count of 0, the first failure is final.
		for (int i = 1; i <= this.getTaskDefinition().getRetry(); i++) {
			status = this.execute(i);

			// Increment the retry counter
			this.retryCount++;

			// Based on the status if it isnt a failure we should just quit
			if (!ProcessorStatus.FAILURE.equals(status)) {
				return status;
			}

			// Sleep between the retry
			try {
				// A sleep also follows the last failed retry before FAILURE is returned.
				// Interrupts are ignored.
				Thread.sleep(RETRY_TIME);
			} catch (InterruptedException e) {
				// TODO Log that the retry was interrupted
			}
		}

		return ProcessorStatus.FAILURE;
	}

	/**
	 * Private method that executes the inner units logic.
	 * 
	 * @param tryCount
	 * @return status of the execution, FAILURE if it threw
	 */
	private ProcessorStatus execute(final int tryCount) {
		ProcessorStatus status = null;

		// Manage the execution of this task
		try {
			// A null returned by the subclass passes through as the status, and process then
			// returns it.
			status = this.execute();
		} catch (Throwable e) {
			this.fetchLogProvider().logError(
					new AgileException(new StringBuilder(
							"Exception caught for ").append(
							taskDefinition.getName()).toString(), e));
			// Attempt numbers start at 0, so the first retry is recorded as "Execution # 1".
			pl.appendErrors("Execution # ", tryCount, "\n");
			pl.logException(e);
			status = ProcessorStatus.FAILURE;
		}

		return status;
	}

	/**
	 * Abstract method provides a consistent manner in which to execute
	 * processors.
	 * 
	 * @throws AgileException
	 */
	public abstract ProcessorStatus execute() throws AgileException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.processor.IProcessor#cancel()
	 */
	@Override
	public boolean cancel() {
		// Cancelling is not supported. Always returns false, and the cancelled flag is not
		// consulted here.
		return false;
	}

	////////////////////////////////
	// Getters & Setters
	////////////////////////////////

	public ObjTaskDefinition<T> getTaskDefinition() {
		return taskDefinition;
	}

	public void setTaskDefinition(ObjTaskDefinition<T> taskDefinition) {
		this.taskDefinition = taskDefinition;
	}

	public T getTaskImplementation() {
		return taskImplementation;
	}

	public void setTaskImplementation(T taskImplementation) {
		this.taskImplementation = taskImplementation;
	}

	@Override
	public ProcessorLog getExecutionLog() {
		return pl;
	}

	/**
	 * Returns the number of attempts tried by the processor
	 * 
	 * @return amount of times processor retries
	 */
	public int getRetryCount() {
		return retryCount;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelled() {
		return this.cancelled;
	}

	protected ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(TaskProcessor.class);
	}

}
