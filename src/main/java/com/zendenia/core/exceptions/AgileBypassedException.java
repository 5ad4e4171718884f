/*
 * Checked exception whose no-argument constructor uses a fixed message: the event is false and the
 * execution unit will be bypassed. The other constructors take a detail, a cause, or both.
 */
package com.zendenia.core.exceptions;

public class AgileBypassedException extends AgileException {
  
    private static final long serialVersionUID = 1422742883676464944L;

    public AgileBypassedException()
    {
        super("Event is false; execution unit will be bypassed");
    }
    
    public AgileBypassedException(String detail) {
        super(detail);
    }
    
    public AgileBypassedException(String detail, AgileException e) {
        super(detail, e);
    }
    
    public AgileBypassedException(Throwable e) {
        super(e);
    }
}
