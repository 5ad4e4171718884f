/*
 * In-process stand-in for com.crystaldecisions.sdk.exception.SDKException of the CMS SDK, for this
 * project's tests and runs. Only what the callers need: a checked exception that the logon throws.
 */
package com.crystaldecisions.sdk.exception;

public class SDKException extends Exception {

	private static final long serialVersionUID = 1L;

	public SDKException(String message) {
		super(message);
	}
}
