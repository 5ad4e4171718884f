/*
 * Unchecked exception that wraps either a cause or a message, so callers need not declare it.
 */
package com.zendenia.core.json;

public class JsonException extends RuntimeException {
    private static final long serialVersionUID = 732921398416302962L;

    public JsonException(Throwable cause) {
        super(cause);
    }
    
    public JsonException(String message) {
        super(message);
    }
}
