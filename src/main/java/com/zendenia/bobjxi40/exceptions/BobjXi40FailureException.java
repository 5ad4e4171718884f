package com.zendenia.bobjxi40.exceptions;

/**
 * Server has returned a failure for the task.
 * 
 */
public class BobjXi40FailureException extends BobjXi40Exception {

	/**
	 * Serial ID for instance serialization.
	 */
	private static final long serialVersionUID = -567893908586930019L;

	/**
	 * Default constructor.
	 */
	public BobjXi40FailureException() {
		// A subtype of BobjXi40Exception, so a catch of the parent also takes server-reported task
		// failures.
		super();
	}

	/**
	 * Constructor with message.
	 * 
	 * @param message
	 *            Exception message.
	 */
	public BobjXi40FailureException(String message) {
		super(message);
	}

	/**
	 * Constructor with message and cause.
	 * 
	 * @param message
	 *            Exception message.
	 * @param cause
	 *            Exception cause.
	 */
	public BobjXi40FailureException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor with cause.
	 * 
	 * @param cause
	 *            Exception cause.
	 */
	public BobjXi40FailureException(Throwable cause) {
		// Use this when the server answered but reported that the task itself failed.
		super(cause);
	}
}
