/*
 * Static guard methods that throw an AgileValidationException carrying the caller's message when a
 * condition fails, and return silently otherwise.
 */
package com.zendenia.core.validation;

import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.variable.IVariable;

/**
 * @see Assert
 *
 */
public class ValidationUtil {

	public static void validateNotEquals(IConnection conn1, IConnection conn2) throws AgileValidationException {

		// Equality is decided by IConnection.equals, and the message names both connections.
		if (conn1.equals(conn2)) {
			String message = ": " + conn1.getName() + ", " + conn2.getName();
			throw new AgileValidationException("Objects should not be same" + message);
		}
	}

	public static void isTrue(boolean bool, String message) throws AgileValidationException {
		if (!bool)
			throw new AgileValidationException(message);

	}

	public static void isNotNull(Object object, String message) throws AgileValidationException {
		if (object == null)
			throw new AgileValidationException(message);
	}

	public static void isNotBlankString(String string, String message) throws AgileValidationException {
		// The null check comes first so trim below is never reached with null; whitespace-only
		// strings such as "  " also fail.
		isNotNull(string, message);
		if (string.trim().equalsIgnoreCase(""))
			throw new AgileValidationException(message);
	}

	public static void isNotBlankVariable(IVariable variable, String message) throws AgileValidationException {
		isNotNull(variable, message);
		isNotBlankString(variable.getValue(), message);
	}

	public static void matches(String regex, String value, String message) throws AgileValidationException {
		// String.matches requires the whole value to match the regex, so "[0-9]+" rejects "12a".
		if (!value.matches(regex))
			throw new AgileValidationException(message);
	}
}
