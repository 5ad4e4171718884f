/*
 * Subclass of AgileNoResultException, so handlers for that type also catch it. Its no-argument
 * constructor uses "No result found", and its two-argument form takes an AgileException cause.
 */
package com.zendenia.core.exceptions;

public class DefaultObjectNotFoundException extends AgileNoResultException {

    private static final long serialVersionUID = 3623278548864260275L;

    public DefaultObjectNotFoundException() {
        super("No result found");
    }
    
    public DefaultObjectNotFoundException(String detail) {
        super(detail);
    }
    
    public DefaultObjectNotFoundException(String detail, AgileException e) {
        super(detail, e);
    }
    
    public DefaultObjectNotFoundException(Throwable e) {
        super(e);
    }
}
