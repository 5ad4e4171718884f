package com.zendenia.bobj40ds.api.exceptions;

/**
 * The job ran and ended with an error; the message holds the job's error log.
 */
public class Bobj40DsFailureException extends Bobj40DsException {

	private static final long serialVersionUID = -4412986017522731390L;

	public Bobj40DsFailureException(String message) {
		super(message);
	}
}
