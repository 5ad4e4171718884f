/*
 * In-process stand-in for com.acta.repo.ALMachineInfo of the Data Services SDK, for this project's tests
 * and runs: one job server registered for a repository.
 */
package com.acta.repo;

public class ALMachineInfo {

	private final String machineName;
	private final String portNumber;

	ALMachineInfo(String machineName, String portNumber) {
		this.machineName = machineName;
		this.portNumber = portNumber;
	}

	public String getMachineName() {
		return machineName;
	}

	public String getPortNumber() {
		return portNumber;
	}
}
