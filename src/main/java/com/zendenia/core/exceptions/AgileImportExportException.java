/*
 * Checked exception for import and export failures; each constructor forwards a message, a cause,
 * or both to AgileException, which logs it.
 */
package com.zendenia.core.exceptions;

public class AgileImportExportException extends AgileException {

	public AgileImportExportException(String message) {
		super(message);
	}

	public AgileImportExportException(String message, Throwable cause) {
		super(message, cause);
	}

	public AgileImportExportException(Throwable cause) {
		super(cause);
	}
	
}
