/*
 * Subclass of AgileNoResultException, so a handler that catches that type also catches this one.
 * Its no-argument constructor uses the message "No Credential found".
 */
package com.zendenia.core.exceptions;

public class AgileNoCredentialFoundException extends AgileNoResultException {
  
    private static final long serialVersionUID = 7437568369626296570L;

    public AgileNoCredentialFoundException() {
        super("No Credential found");
    }
    
    public AgileNoCredentialFoundException(String detail) {
        super(detail);
    }
    
    public AgileNoCredentialFoundException(String detail, AgileException e) {
        super(detail, e);
    }
    
    public AgileNoCredentialFoundException(Throwable e) {
        super(e);
    }
}
