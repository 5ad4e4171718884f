/*
 * Checked exception for agent start failures; its constructors pass a message, a cause, or both to
 * AgileException, which logs it on creation.
 */
package com.zendenia.core.exceptions;

public class AgileStartAgentException extends AgileException {
    private static final long serialVersionUID = 7305237918575802095L;

    public AgileStartAgentException(String message) {
        super(message);
    }

    public AgileStartAgentException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileStartAgentException(final Throwable t) {
        super(t);
    }
}
