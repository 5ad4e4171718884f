/*
 * Checked exception whose no-argument constructor uses the message "No result found"; its
 * two-argument form accepts only an AgileException cause, and AgileException logs each instance.
 */
package com.zendenia.core.exceptions;

public class AgileInitializedException extends AgileException {
  
    private static final long serialVersionUID = -3738319204214060545L;

    public AgileInitializedException() {
        super("No result found");
    }

    public AgileInitializedException(String detail) {
        super(detail);
    }

    public AgileInitializedException(String detail, AgileException e) {
        super(detail, e);
    }

    public AgileInitializedException(Throwable e) {
        super(e);
    }


}
