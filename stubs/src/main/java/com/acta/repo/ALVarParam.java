/*
 * In-process stand-in for com.acta.repo.ALVarParam of the Data Services SDK, for this project's tests
 * and runs: one global variable of a job, with the value to pass at launch ('quoted text', NULL, or
 * null to pass none).
 */
package com.acta.repo;

public class ALVarParam {

	private final String name;
	private String value;

	ALVarParam(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	String value() {
		return value;
	}
}
