/*
 * Base unchecked exception, so methods that throw it need not declare it. Each constructor logs
 * the new instance as an error through fetchLogProvider once super has run.
 */
package com.zendenia.core.exceptions;

import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

public class AgileRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 497261798031812794L;

    public AgileRuntimeException(String detail) {
        super(detail);
        fetchLogProvider().logError(this);
    }
    
    public AgileRuntimeException(String detail, Throwable e) {
        super(detail, e);
        fetchLogProvider().logError(this);
    }
    
    public AgileRuntimeException(Throwable e) {
        super(e);
        fetchLogProvider().logError(this);
    }
    
    /**
     * Constructors call this method, so an override in a subclass runs before that subclass's own
     * field initialisers.
     */
    public ILogProvider fetchLogProvider() {
    	return LogUtil.getLogProvider(AgileRuntimeException.class);
    	
    }
}
