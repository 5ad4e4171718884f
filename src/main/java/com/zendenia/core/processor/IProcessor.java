package com.zendenia.core.processor;

/**
 * Default Interface for all runnable processors in agileDS
 * 
 * 
 */
public interface IProcessor {

	/**
	 * Processes the Processor: processor must return one of the possible
	 * Processor status codes declared in ProcessorStatus
	 * 
	 * @return <code>ProcessorStatus</code> that holds the status of the
	 *         execution
	 */
	public ProcessorStatus process();

	/**
	 * Cancels the Processor: There is no guarantee as to when the process will
	 * stop. This method is valuable, but the processor may still complete before
	 * you are able to properly cancel it.
	 * 
	 * @return boolean that holds value of the cancellation
	 */
	public boolean cancel();

	/**
	 * Gets ExecutionLog: returns execution log of processor
	 * 
	 * @return <code>ProcessorLog</code> object that contains information on the
	 *         execution log of the processor
	 */
	public ProcessorLog getExecutionLog();

	/**
	 * Logs the properties of the Processor
	 */
	public void logProperties();
}
