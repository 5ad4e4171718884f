/*
 * Checked exception for failed dynamic evaluation; its two-argument constructor takes an
 * Exception, not any Throwable, as the cause, and AgileException logs each instance.
 */
package com.zendenia.core.exceptions;

public class AgileDynamicEvaluationException extends AgileException {
    private static final long serialVersionUID = -5633704682896817324L;

    public AgileDynamicEvaluationException(String message) {
        super(message);
    }

    public AgileDynamicEvaluationException(final String message, final Exception e) {
        super(message, e);
    }
    
    public AgileDynamicEvaluationException(final Throwable t) {
        super(t);
    }
}
