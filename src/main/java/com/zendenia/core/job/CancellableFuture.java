package com.zendenia.core.job;

import com.zendenia.core.processor.IProcessor;
import com.zendenia.core.processor.ProcessorStatus;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Subclass of FutureTask whose cancel() first asks the processor to cancel.
 *
 */
public class CancellableFuture extends FutureTask<ProcessorStatus> {

	private IProcessor processor;

	/**
	 * Creates a new CancellableFuture
	 * @param processor processor to run
	 */
	public CancellableFuture(final IProcessor processor) {
		super(new Callable<ProcessorStatus>() {
			
			@Override
			public ProcessorStatus call() {
				return processor.process();
			}
		});
		this.processor = processor;
	}
	
	/**
	 * See TaskProcessorJob.cancelTask() before modifying this method.
	 * 
	 * Asks the processor to cancel; only if it succeeds is the future itself cancelled.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		
		// A future that is already done or cancelled leaves the processor untouched and reports
		// false.
		if (isCancelled() || isDone()) {
			// If already canceled or finished, we have no work to do
			return false;
		}
		// 1.---- Let the processor cancel the Task ----
		boolean canceled = processor.cancel();
		
		// 2.---- update the FutureTask and return.
		return canceled && super.cancel(mayInterruptIfRunning);
		
	}

}
