/*
 * Unchecked exception that logs itself on construction. fetchLogProvider is overridden, so the log
 * calls made here and in the AgileRuntimeException constructor go to this class's provider, not
 * the base class's.
 */
package com.zendenia.core.exceptions;

import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

public class ObjectNonInstantiableException extends AgileRuntimeException {
	private static final long serialVersionUID = 6403184631152746406L;

	public ObjectNonInstantiableException(String detail) {
		super(detail);
		this.fetchLogProvider().logError(this);
	}

	public ObjectNonInstantiableException(String detail, Throwable e) {
		super(detail, e);
		this.fetchLogProvider().logError(this);
	}

	public ObjectNonInstantiableException(Throwable e) {
		super(e);
		this.fetchLogProvider().logError(this);
	}
	
	@Override
	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(ObjectNonInstantiableException.class);
	}
}
