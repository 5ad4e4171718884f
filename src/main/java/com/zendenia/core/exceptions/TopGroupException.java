/*
 * Checked exception for top-group failures; its constructors pass a message, a cause, or both to
 * AgileException, which logs the instance.
 */
package com.zendenia.core.exceptions;

public class TopGroupException extends AgileException {

	private static final long serialVersionUID = 6474194289553181418L;

	public TopGroupException(String message) {
		super(message);
	}
	
	public TopGroupException(String message, Throwable cause) {
		super(message, cause);
	}

	public TopGroupException(Throwable cause) {
		super(cause);
	}

}
