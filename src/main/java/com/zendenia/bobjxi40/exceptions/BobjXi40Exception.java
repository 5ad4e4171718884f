package com.zendenia.bobjxi40.exceptions;

import com.zendenia.core.exceptions.AgileException;

/**
 * Generic exception for communication with {@link Webi} or {@link CrystalReport} Server.
 * 
 */
public class BobjXi40Exception extends AgileException {

	/**
	 * Serial ID for instance serialization.
	 */
	private static final long serialVersionUID = -382985925981837709L;

	/**
	 * Default constructor.
	 */
	public BobjXi40Exception() {
		// Wraps a failure talking to the report server; callers catch it as AgileException since
		// the class adds no state of its own.
		super();
	}

	/**
	 * Constructor with message.
	 * 
	 * @param message
	 *            Exception message.
	 */
	public BobjXi40Exception(String message) {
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
	public BobjXi40Exception(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor with cause.
	 * 
	 * @param cause
	 *            Exception cause.
	 */
	public BobjXi40Exception(Throwable cause) {
		// Keeps the cause so the full stack trace can reach the execution log through
		// AgileException.
		super(cause);
	}
}
