package com.zendenia.bobj40ds.api.exceptions;

import com.zendenia.core.exceptions.AgileException;

/**
 * A Data Services call failed: logon, repository, job server or job status.
 */
public class Bobj40DsException extends AgileException {

	private static final long serialVersionUID = 2861402273537846815L;

	public Bobj40DsException(String message) {
		super(message);
	}

	public Bobj40DsException(String message, Throwable cause) {
		super(message, cause);
	}

	public Bobj40DsException(Throwable cause) {
		super(cause);
	}
}
