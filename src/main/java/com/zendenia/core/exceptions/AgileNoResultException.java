/*
 * Checked exception for a lookup that found nothing; the no-argument constructor uses "No result
 * found", and the two-argument form only accepts an AgileException cause.
 */
package com.zendenia.core.exceptions;

public class AgileNoResultException extends AgileException {
    private static final long serialVersionUID = 1422742883676464944L;

    public AgileNoResultException() {
        super("No result found");
    }
    
    public AgileNoResultException(String detail) {
        super(detail);
    }
    
    public AgileNoResultException(String detail, AgileException e) {
        super(detail, e);
    }
    
    public AgileNoResultException(Throwable e) {
        super(e);
    }
    
}
