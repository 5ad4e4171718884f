/*
 * Checked exception for service stop failures; its constructors pass a message, a cause, or both
 * to AgileException, which logs it on creation.
 */
package com.zendenia.core.exceptions;

public class AgileStopServiceException extends AgileException {
    private static final long serialVersionUID = -1004835706739932697L;

    public AgileStopServiceException(String message) {
        super(message);
    }

    public AgileStopServiceException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileStopServiceException(final Throwable t) {
        super(t);
    }
}
