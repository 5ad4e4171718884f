/*
 * In-process stand-in for com.acta.repo.ALMachines of the Data Services SDK, for this project's tests and
 * runs: the job servers registered for a repository, running or not. An empty filter lists them all;
 * otherwise the filter is a machine name, compared ignoring case.
 */
package com.acta.repo;

import java.util.ArrayList;
import java.util.List;

import com.acta.util.ActaException;

public class ALMachines {

	private final ActaRepository repository;

	public ALMachines(ActaRepository repository) {
		this.repository = repository;
	}

	public ALMachineInfo[] getJobServerInfo(String filter) throws ActaException {
		if (repository == null) {
			throw new ActaException("No repository given");
		}
		List<ALMachineInfo> machines = new ArrayList<ALMachineInfo>();
		for (String jobServer : repository.current().jobServers()) {
			int colon = jobServer.lastIndexOf(':');
			String host = colon < 0 ? jobServer : jobServer.substring(0, colon);
			String port = colon < 0 ? "" : jobServer.substring(colon + 1);
			if (filter == null || filter.trim().isEmpty() || filter.trim().equalsIgnoreCase(host)) {
				machines.add(new ALMachineInfo(host, port));
			}
		}
		return machines.toArray(new ALMachineInfo[0]);
	}
}
