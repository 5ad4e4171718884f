/*
 * In-process stand-in for com.crystaldecisions.sdk.framework.ISessionMgr of the CMS SDK, for this
 * project's tests and runs.
 */
package com.crystaldecisions.sdk.framework;

import com.crystaldecisions.sdk.exception.SDKException;

public interface ISessionMgr {

	/**
	 * Logs on to the CMS named cms with the given authentication; a refused logon throws.
	 */
	IEnterpriseSession logon(String user, String password, String cms, String authentication) throws SDKException;
}
