/*
 * Checked exception for action failures; its constructors only pass a message, a cause, or both to
 * AgileException, which logs the instance.
 */
package com.zendenia.core.exceptions;

public class AgileActionException extends AgileException {
    private static final long serialVersionUID = 5536241071770662703L;

    public AgileActionException(String message) {
        super(message);
    }

    public AgileActionException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileActionException(final Throwable t) {
        super(t);
    }
}
