/*
 * Holds message constants for observer notifications about event triggers and execution-unit state
 * changes.
 */
package com.zendenia.core.observable.messages;

public class ObserverMessages {

	public static final String EVENT_TRIGGER = "EVENT_TRIGGER";
	public static final String EXECUTION_UNIT_STATE_CHANGE = "Execution Unit State change";

}
