/*
 * Checked exception for failures loading from XML; its constructors forward a message, a cause, or
 * both to AgileException, which logs it.
 */
package com.zendenia.core.exceptions;

public class LoadFromXmlException extends AgileException {
    private static final long serialVersionUID = 8599954965212028384L;

    public LoadFromXmlException(String message) {
        super(message);
    }

    public LoadFromXmlException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public LoadFromXmlException(final Throwable t) {
        super(t);
    }
}
