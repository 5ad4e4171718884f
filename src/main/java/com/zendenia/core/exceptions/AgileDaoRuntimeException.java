/*
 * Unchecked variant of AgileDaoException built on AgileRuntimeException, so it is logged as an
 * error on creation; its two-argument form only takes an AgileException cause.
 */
package com.zendenia.core.exceptions;

public class AgileDaoRuntimeException extends AgileRuntimeException {
    private static final long serialVersionUID = -4774798909904195887L;
    
    public AgileDaoRuntimeException(String detail) {
        super(detail);
    }
    
    public AgileDaoRuntimeException(String detail, AgileException e) {
        super(detail, e);
    }
    
    public AgileDaoRuntimeException(Throwable e) {
        super(e);
    }
}
