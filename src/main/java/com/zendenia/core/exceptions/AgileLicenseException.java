/*
 * Checked exception for license failures; its two-argument form only takes an AgileException
 * cause, and AgileException logs every new instance.
 */
package com.zendenia.core.exceptions;

public class AgileLicenseException extends AgileException {
    private static final long serialVersionUID = 5542691696518945166L;
   
    public AgileLicenseException(String detail) {
        super(detail);
    }
    
    public AgileLicenseException(String detail, AgileException e) {
        super(detail, e);
    }
    
    public AgileLicenseException(Throwable e) {
        super(e);
    }
}
