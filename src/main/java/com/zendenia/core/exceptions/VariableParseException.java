/*
 * Checked exception for variable parsing failures; its constructors forward a message, a cause, or
 * both to AgileException, which logs it.
 */
package com.zendenia.core.exceptions;

public class VariableParseException extends AgileException {
    private static final long serialVersionUID = 3855661513137096309L;

    public VariableParseException(String message) {
        super(message);
    }

    public VariableParseException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public VariableParseException(final Throwable t) {
        super(t);
    }
}
