/*
 * Checked exception for agent stop failures; its constructors pass a message, a cause, or both to
 * AgileException, which logs it on creation.
 */
package com.zendenia.core.exceptions;

public class AgileStopAgentException extends AgileException {
    private static final long serialVersionUID = -1781905996123845368L;

    public AgileStopAgentException(String message) {
        super(message);
    }

    public AgileStopAgentException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileStopAgentException(final Throwable t) {
        super(t);
    }
}
