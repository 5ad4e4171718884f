/*
 * Checked exception for agent reset failures; its constructors forward a message, a cause, or both
 * to AgileException, which logs the instance.
 */
package com.zendenia.core.exceptions;

public class AgileResetAgentException extends AgileException {
    private static final long serialVersionUID = 2917665618238097235L;

    public AgileResetAgentException(String message) {
        super(message);
    }

    public AgileResetAgentException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileResetAgentException(final Throwable t) {
        super(t);
    }
}
