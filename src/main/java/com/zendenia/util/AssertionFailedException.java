package com.zendenia.util;

/**
 * Thrown when an assertion fails; the Eclipse runtime's unchecked assertion failure.
 */
public class AssertionFailedException extends org.eclipse.core.runtime.AssertionFailedException {

	private static final long serialVersionUID = 1L;

	public AssertionFailedException(String message) {
		super(message);
	}
}
