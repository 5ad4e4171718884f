/*
 * Checked exception for statement execution failures; its constructors forward a message, a cause,
 * or both to AgileException, which logs the new instance.
 */
package com.zendenia.core.exceptions;

public class AgileStatementExecutionException extends AgileException {
    private static final long serialVersionUID = -1899732766193899962L;

    public AgileStatementExecutionException(String message) {
        super(message);
    }

    public AgileStatementExecutionException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileStatementExecutionException(final Throwable t) {
        super(t);
    }
}
