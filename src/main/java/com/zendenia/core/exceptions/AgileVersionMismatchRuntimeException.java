/*
 * Unchecked counterpart of AgileVersionMismatchException. It extends AgileRuntimeException, so
 * callers need not declare it, and it is logged as an error on creation.
 */
package com.zendenia.core.exceptions;

public class AgileVersionMismatchRuntimeException extends AgileRuntimeException {
    private static final long serialVersionUID = 365511469529592572L;

    public AgileVersionMismatchRuntimeException(String message) {
        super(message);
    }

    public AgileVersionMismatchRuntimeException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileVersionMismatchRuntimeException(final Throwable t) {
        super(t);
    }
}
