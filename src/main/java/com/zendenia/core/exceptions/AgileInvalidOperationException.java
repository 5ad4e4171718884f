/*
 * Checked exception with two constructors: no arguments, giving the message "No result found", or
 * a detail string.
 */
package com.zendenia.core.exceptions;

public class AgileInvalidOperationException extends AgileException {
  
    private static final long serialVersionUID = 615504572577707843L;

    public AgileInvalidOperationException() {
        super("No result found");
    }

    public AgileInvalidOperationException(String detail) {
        super(detail);
    }

}
