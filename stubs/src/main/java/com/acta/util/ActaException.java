/*
 * In-process stand-in for com.acta.util.ActaException of the Data Services SDK, for this project's
 * tests and runs: the checked exception of the repository, administration and job server calls.
 */
package com.acta.util;

public class ActaException extends Exception {

	private static final long serialVersionUID = 1L;

	public ActaException(String message) {
		super(message);
	}

	public ActaException(String message, Throwable cause) {
		super(message, cause);
	}
}
