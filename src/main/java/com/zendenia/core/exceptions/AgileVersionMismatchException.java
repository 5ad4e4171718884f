/*
 * Checked exception for version mismatches; its constructors forward a message, a cause, or both
 * to AgileException, which logs the instance on creation.
 */
package com.zendenia.core.exceptions;

public class AgileVersionMismatchException extends AgileException {
    private static final long serialVersionUID = 2571993390833344269L;

    public AgileVersionMismatchException(String message) {
        super(message);
    }

    public AgileVersionMismatchException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileVersionMismatchException(final Throwable t) {
        super(t);
    }
}
