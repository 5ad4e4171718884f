/*
 * In-process stand-in for com.acta.admin.AwAdministrator of the Data Services SDK, for this project's
 * tests and runs: hands out the repositories registered in the CMS, which are those of the folder that
 * the system property ds.standin.home names (com.acta.standin.StandInHome).
 */
package com.acta.admin;

import com.acta.util.ActaException;
import com.crystaldecisions.sdk.framework.IEnterpriseSession;

public class AwAdministrator {

	private static final AwAdministrator INSTANCE = new AwAdministrator();

	private AwAdministrator() {
	}

	public static AwAdministrator getAwAdministrator() {
		return INSTANCE;
	}

	/** The repositories that the CMS session can see. */
	public AwRepositories getRepositories(IEnterpriseSession session) throws ActaException {
		if (session == null) {
			throw new ActaException("No CMS session given");
		}
		return new AwRepositories();
	}
}
