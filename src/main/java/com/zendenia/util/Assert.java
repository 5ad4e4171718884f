/*
 * Delegates the common checks to the Eclipse runtime Assert and implements isNull and isEquals
 * itself, throwing this package's subclass of its failure exception.
 */
package com.zendenia.util;

/**
 * The assertions of {@link org.eclipse.core.runtime.Assert}, plus isNull and isEquals. A failed
 * assertion throws an unchecked {@link org.eclipse.core.runtime.AssertionFailedException}.
 */
public final class Assert {

	private Assert() {
	}

	public static void isLegal(boolean expression, String message) {
		org.eclipse.core.runtime.Assert.isLegal(expression, message);
	}

	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}

	public static void isTrue(boolean expression) {
		org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static void isTrue(boolean expression, String message) {
		org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}

	public static void isNull(Object object) {
		isNull(object, "");
	}

	public static void isNull(Object object, String message) {
		if (object != null) {
			throw new AssertionFailedException("not null object: " + message);
		}
	}

	public static void isEquals(Object expected, Object actual, String message) {
		// Two nulls pass, and a null against a non-null fails; otherwise expected.equals decides,
		// so isEquals(1, 1L, m) fails because an Integer never equals a Long.
		if (expected == null ? actual != null : !expected.equals(actual)) {
			throw new AssertionFailedException("expected " + expected + " but was " + actual + ": " + message);
		}
	}
}
