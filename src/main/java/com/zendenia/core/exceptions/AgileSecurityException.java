/*
 * Checked exception for security failures; its constructors forward a message, a cause, or both to
 * AgileException, which logs each instance.
 */
package com.zendenia.core.exceptions;

public class AgileSecurityException extends AgileException {
  
    private static final long serialVersionUID = 3061077052224554699L;

    public AgileSecurityException(String message) {
        super(message);
    }

    public AgileSecurityException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileSecurityException(final Throwable t) {
        super(t);
    }
}
