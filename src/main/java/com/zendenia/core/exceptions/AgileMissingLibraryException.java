/*
 * Checked exception for a library that cannot be found; its constructors forward a message, a
 * cause, or both to AgileException, which logs it.
 */
package com.zendenia.core.exceptions;

public class AgileMissingLibraryException extends AgileException {
    private static final long serialVersionUID = 5666489241493720696L;

    public AgileMissingLibraryException(String message) {
        super(message);
    }

    public AgileMissingLibraryException(final String message, final Throwable t) {
        super(message, t);
    }

    public AgileMissingLibraryException(final Throwable t) {
        super(t);
    }
}
