/*
 * Checked exception for configuration failures; its constructors pass a message, a cause, or both
 * to AgileException, which logs the new instance.
 */
package com.zendenia.core.exceptions;

public class AgileConfigException extends AgileException {
    private static final long serialVersionUID = 8443281481271988031L;
      
    public AgileConfigException(String message) {
        super(message);
    }

    public AgileConfigException(final String message, final Throwable t) {
        super(message, t);
    }
    
    public AgileConfigException(final Throwable t) {
        super(t);
    }
}
