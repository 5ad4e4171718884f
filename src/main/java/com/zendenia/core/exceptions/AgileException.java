/*
 * Base checked exception for the package. Each constructor logs the new instance through
 * fetchLogProvider once super has run. addDetails attaches bracketed values, and getMessage places
 * them before the plain message.
 */
package com.zendenia.core.exceptions;

import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

public class AgileException extends Exception {

	private StringBuilder details;
	private static final long serialVersionUID = 5969181041104192759L;

	public AgileException() {
		super();
		// This runs before any subclass constructor body, so subclass fields are still unset when
		// the instance is logged.
		fetchLogProvider().logCheckedException(this);
	}

	public AgileException(String message) {
		super(message);
		fetchLogProvider().logCheckedException(this);
	}

	public AgileException(String message, Throwable cause) {
		super(message, cause);
		fetchLogProvider().logCheckedException(this);
	}

	public AgileException(Throwable cause) {
		super(cause);
		fetchLogProvider().logCheckedException(this);
	}

	/**
	 * Each call adds one bracketed group; for example, addDetails("id", 7) appends "[id 7 ]". A
	 * null element prints as "null", but a null array adds nothing.
	 */
	public void addDetails(Object...objs) {

		if (objs == null) {
			return;
		}
		if (details == null) {
			details = new StringBuilder();
		}
		details.append('[');
		for (Object obj : objs) {
			String msg = String.valueOf(obj);
			details.append(msg).append(' ');
		}
		details.append(']');
	}

	/**
	 * With details "[id 7 ]" and message "failed" this returns "details: [id 7 ]: failed"; a null
	 * message makes it end in "null".
	 */
	@Override
	public String getMessage() {
		String sm = super.getMessage();
		StringBuilder builder = new StringBuilder();
		if (details != null) {
			builder.append("details: ").append(details.toString()).append(": ");
		}
		return builder.append(sm).toString();
	}

	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(AgileException.class);
	}


}
