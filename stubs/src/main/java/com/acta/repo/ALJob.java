/*
 * In-process stand-in for com.acta.repo.ALJob of the Data Services SDK, for this project's tests and
 * runs: one batch job of a repository.
 */
package com.acta.repo;

public class ALJob {

	private final String name;
	private final String guid;

	ALJob(String name, String guid) {
		this.name = name;
		this.guid = guid;
	}

	public String getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}
}
