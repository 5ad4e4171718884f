/*
 * Checked exception whose default message reports a rollback after a failed transaction and points
 * the reader to the cause. The other constructors take a detail, a cause, or both.
 */
package com.zendenia.core.exceptions;

public class AgileRollbackSuccessfulException extends AgileException {

	private static final long serialVersionUID = 1942495954888879303L;

	public AgileRollbackSuccessfulException() {
        super("Rollback successful after failed transaction (see 'Caused by:')");
    }
    
    public AgileRollbackSuccessfulException(String detail) {
        super(detail);
    }
    
    public AgileRollbackSuccessfulException(String detail, AgileException e) {
        super(detail, e);
    }
    
    public AgileRollbackSuccessfulException(Throwable e) {
        super(e);
    }
}
