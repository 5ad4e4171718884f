/*
 * Holds a constant validation message for objects that must not be equal.
 */
package com.zendenia.core.messages;

public class ValidationMessages {
	public static final String OBJECTS_SHOULD_NOT_BE_EQUALS = "Objects should not be same";
}
