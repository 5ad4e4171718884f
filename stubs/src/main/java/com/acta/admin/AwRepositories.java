/*
 * In-process stand-in for com.acta.admin.AwRepositories of the Data Services SDK, for this project's
 * tests and runs: the repositories registered in the CMS.
 */
package com.acta.admin;

import com.acta.standin.StandInHome;
import com.acta.util.ActaException;

public class AwRepositories {

	AwRepositories() {
	}

	/** The registered repository of that name; an unknown name throws. */
	public AwRepository getRepository(String name) throws ActaException {
		StandInHome.Repository repository = StandInHome.repository(name);
		if (repository == null) {
			throw new ActaException("Repository " + name + " is not registered in the CMS");
		}
		return new AwRepository(repository);
	}
}
