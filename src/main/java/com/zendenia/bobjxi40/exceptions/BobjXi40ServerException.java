package com.zendenia.bobjxi40.exceptions;

import com.zendenia.core.exceptions.AgileException;

/**
 * Exception for error communication to Server.
 * 
 */
public class BobjXi40ServerException extends AgileException {

	/**
	 * Serial ID for instance serialization.
	 */
	private static final long serialVersionUID = 7409244065290288549L;

	/**
	 * Default constructor.
	 */
	public BobjXi40ServerException() {
		// Extends AgileException directly, not BobjXi40Exception, so a catch of BobjXi40Exception
		// does not take session and connection errors.
		super();
	}

	/**
	 * Constructor with message.
	 * 
	 * @param message
	 *            Exception message.
	 */
	public BobjXi40ServerException(String message) {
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
	public BobjXi40ServerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor with cause.
	 * 
	 * @param cause
	 *            Exception cause.
	 */
	public BobjXi40ServerException(Throwable cause) {
		// Used for logout and session errors, which the processor logs in finally blocks without
		// rethrowing.
		super(cause);
	}
}
