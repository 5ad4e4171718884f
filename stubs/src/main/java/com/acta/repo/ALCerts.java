/*
 * In-process stand-in for com.acta.repo.ALCerts of the Data Services SDK, for this project's tests and
 * runs: the certificate a repository holds for one of its job servers (empty for a job server that is
 * not registered for it). Both forms are here: with "host:port" alone, and with host and port as well,
 * in which case host and port name the job server.
 */
package com.acta.repo;

import com.acta.util.ActaException;

public class ALCerts {

	private ALCerts() {
	}

	public static String getJobServerCerts(ActaRepository repository, String hostPort) {
		return certificate(repository, hostPort);
	}

	public static String getJobServerCerts(ActaRepository repository, String hostPort, String host, String port) {
		return certificate(repository, host + ":" + port);
	}

	private static String certificate(ActaRepository repository, String hostPort) {
		if (repository == null || hostPort == null) {
			return "";
		}
		try {
			return repository.current().certificate(hostPort);
		} catch (ActaException e) {
			return "";
		}
	}
}
