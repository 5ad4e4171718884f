/*
 * Checked exception for validation failures; its constructors forward a message, a cause, or both
 * to AgileException, which logs each new instance.
 */
package com.zendenia.core.exceptions;

public class AgileValidationException extends AgileException {
    private static final long serialVersionUID = 3706425925625416994L;

    public AgileValidationException(String message) {
        super(message);
    }

    public AgileValidationException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileValidationException(final Throwable t) {
        super(t);
    }
}
