/*
 * In-process stand-in for com.crystaldecisions.sdk.framework.IEnterpriseSession of the CMS SDK, for
 * this project's tests and runs. A logged-on CMS session, made by CrystalEnterprise's session manager.
 */
package com.crystaldecisions.sdk.framework;

public interface IEnterpriseSession {

	/** Ends the session; ending it twice does nothing. */
	void logoff();
}
