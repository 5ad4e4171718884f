/*
 * Checked exception that carries the OSGi Bundle tied to the failure. Both constructors store the
 * bundle, and getBundle returns it. The bundle is set only after AgileException has already logged
 * the instance.
 */
package com.zendenia.core.exceptions;

import org.osgi.framework.Bundle;

public class AgileJobException extends AgileException {

	private static final long serialVersionUID = 3896356527777478611L;

	public Bundle getBundle() {
		return bundle;
	}

	private Bundle bundle;

	public AgileJobException(String message, Throwable cause, Bundle bundle) {
		super(message, cause);
		this.bundle = bundle;
	}

	public AgileJobException(Exception e, Bundle bundle) {
		super(e);
		this.bundle = bundle;
	}

}
