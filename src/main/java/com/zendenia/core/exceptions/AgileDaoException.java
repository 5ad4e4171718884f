/*
 * Checked exception for Dao-layer failures; its constructors forward a message and/or cause to
 * AgileException, which logs it on creation.
 */
package com.zendenia.core.exceptions;

public class AgileDaoException extends AgileException {
    private static final long serialVersionUID = -9158031001713633852L;

    public AgileDaoException(String message) {
        super(message);
    }

    public AgileDaoException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileDaoException(final Throwable t) {
        super(t);
    }
}
