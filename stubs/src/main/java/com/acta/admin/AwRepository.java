/*
 * In-process stand-in for com.acta.admin.AwRepository of the Data Services SDK, for this project's tests
 * and runs: one repository registered in the CMS, with its connection properties.
 */
package com.acta.admin;

import java.util.Properties;

import com.acta.standin.StandInHome;

public class AwRepository {

	private final StandInHome.Repository repository;

	AwRepository(StandInHome.Repository repository) {
		this.repository = repository;
	}

	/** A new copy of the repository's properties (database-user, database-password, ...). */
	public Properties getProperties() {
		return repository.properties();
	}
}
