/*
 * Checked exception for status failures; its two-argument form accepts only an AgileException
 * cause, and AgileException logs each instance.
 */
package com.zendenia.core.exceptions;

public class AgileStatusException extends AgileException {
  
    private static final long serialVersionUID = -1899573766193867962L;

    public AgileStatusException(String detail) {
        super(detail);
    }
    
    public AgileStatusException(String detail, AgileException e) {
        super(detail, e);
    }
    
    public AgileStatusException(Throwable e) {
        super(e);
    }
}
