/*
 * Checked exception built from a message only. It has an optional uniqueInfo string, which stays
 * null until setUniqueInfo is called after construction.
 */
package com.zendenia.core.exceptions;

public class AgileUniqueServiceException extends AgileException {
	private static final long serialVersionUID = -1241401113476893402L;

	public AgileUniqueServiceException(String message) {
		super(message);
	}

	public void setUniqueInfo(String uniqueInfo) {
		this.uniqueInfo = uniqueInfo;
	}
	
	public String getUniqueInfo() {
		return this.uniqueInfo;
	}
	
	private String uniqueInfo;
}
