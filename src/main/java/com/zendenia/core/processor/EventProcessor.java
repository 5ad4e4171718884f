package com.zendenia.core.processor;

import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

/**
 * Creates an abstract version of a processor that specifically takes an event
 * in as an arguement.
 * 
 */
public abstract class EventProcessor<T extends ObjEvent> implements IProcessor {

	/**
	 * Processor for one event. It logs and records any failure of execute as FALSE.
	 */
	private T event;
	private ProcessorLog pl;

	/**
	 * Constructor
	 * 
	 * @param event
	 */
	public EventProcessor(T event) {
		this.event = event;
		// One log per processor. It is never reset, so calling process again adds to the old
		// errors.
		this.pl = new ProcessorLog();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.processor.IProcessor#logProperties()
	 */
	@Override
	public void logProperties() {
		pl.logProperties(this.getEvent());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.processor.IProcessor#process()
	 */
	@Override
	public ProcessorStatus process() {
		// Manage the execution of this event
		try {
			return this.execute();
		} catch (Throwable e) {
			this.fetchLogProvider().logError(
					new AgileException(new StringBuilder(
							"Exception caught for ").append(event.getName())
							.toString(), e));
			pl.appendErrors(e);
			// A failure maps to FALSE, not FAILURE, so the event is treated as false rather than
			// retried.
			return ProcessorStatus.FALSE;
		}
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
		// Cancelling is not supported. Always returns false.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zendenia.core.processor.IProcessor#getExecutionLog()
	 */
	@Override
	public ProcessorLog getExecutionLog() {
		return this.pl;
	}

	////////////////////////////////
	// Getters & Setters
	////////////////////////////////

	protected T getEvent() {
		return event;
	}

	protected ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(EventProcessor.class);
	}

}
