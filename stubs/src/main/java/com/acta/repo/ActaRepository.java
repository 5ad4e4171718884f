/*
 * In-process stand-in for com.acta.repo.ActaRepository of the Data Services SDK, for this project's
 * tests and runs: a connection to a repository of the folder that the system property ds.standin.home
 * names (com.acta.standin.StandInHome). Connecting checks the database logon in the properties given.
 */
package com.acta.repo;

import java.util.Objects;
import java.util.Properties;

import com.acta.standin.StandInHome;
import com.acta.util.ActaException;

public class ActaRepository {

	private final String name;
	private final Properties properties;

	public ActaRepository(String name, Properties properties) throws ActaException {
		if (name == null || properties == null) {
			throw new ActaException("Cannot connect to a repository without its name and properties");
		}
		StandInHome.Repository repository = StandInHome.repository(name);
		if (repository == null) {
			throw new ActaException("Cannot connect to repository " + name + ": there is no such repository");
		}
		Properties actual = repository.properties();
		if (!Objects.equals(actual.getProperty("database-user"), properties.getProperty("database-user"))
				|| !Objects.equals(actual.getProperty("database-password"), properties.getProperty("database-password"))) {
			throw new ActaException("Cannot connect to repository " + name + ": logon refused for database user "
					+ properties.getProperty("database-user"));
		}
		this.name = name;
		this.properties = properties;
	}

	/** The properties the repository was opened with. */
	public Properties getProperties() {
		return properties;
	}

	String name() {
		return name;
	}

	/** The repository as the folder holds it now. */
	StandInHome.Repository current() throws ActaException {
		StandInHome.Repository repository = StandInHome.repository(name);
		if (repository == null) {
			throw new ActaException("Repository " + name + " no longer exists");
		}
		return repository;
	}

	/** The repository's job with that GUID; an unknown GUID throws. */
	StandInHome.Job job(String guid) throws ActaException {
		StandInHome.Job job = current().jobByGuid(guid);
		if (job == null) {
			throw new ActaException("Repository " + name + " holds no job with GUID " + guid);
		}
		return job;
	}
}
