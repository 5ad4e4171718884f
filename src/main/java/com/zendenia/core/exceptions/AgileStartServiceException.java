/*
 * Checked exception for service start failures; its constructors pass a message, a cause, or both
 * to AgileException, which logs it on creation.
 */
package com.zendenia.core.exceptions;

public class AgileStartServiceException extends AgileException {
    private static final long serialVersionUID = -2312528239002588179L;

    public AgileStartServiceException(String message) {
        super(message);
    }

    public AgileStartServiceException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileStartServiceException(final Throwable t) {
        super(t);
    }
}
