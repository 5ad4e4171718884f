/*
 * Builds an Eclipse error status for a failure to send an error message, carrying the given
 * throwable.
 */
package com.zendenia.core.event.job;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ErrorSendingMessage extends Status {
	public ErrorSendingMessage(Throwable exception) {
		super(IStatus.ERROR, "", 1, "An error occurred while trying to send an error message", exception);
	}
}
