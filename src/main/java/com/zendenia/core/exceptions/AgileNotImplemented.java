/*
 * Unchecked exception built on AgileRuntimeException, so it is logged as an error on creation. Its
 * no-argument constructor supplies a fixed not-implemented message.
 */
package com.zendenia.core.exceptions;

public class AgileNotImplemented extends AgileRuntimeException {
    private static final long serialVersionUID = -8955726597779257082L;

    public AgileNotImplemented() {
        super("Functionnality is not implemented");
    }
    
    public AgileNotImplemented(String detail) {
        super(detail);
    }
    
    public AgileNotImplemented(String detail, AgileException e) {
        super(detail, e);
    }
    
    public AgileNotImplemented(Throwable e) {
        super(e);
    }
}
