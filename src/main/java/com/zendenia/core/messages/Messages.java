/*
 * Holds a shared message text for recovery after an unexpected shutdown.
 */
package com.zendenia.core.messages;

public class Messages {

	public static final String RECOVERED_AGENT = "Recovered Agent and Services from unexpected shutdown.";

}
