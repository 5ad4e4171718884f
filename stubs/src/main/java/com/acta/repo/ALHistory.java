/*
 * In-process stand-in for com.acta.repo.ALHistory of the Data Services SDK, for this project's tests and
 * runs: one row of a repository's job history as read: status S while running, then D (done) or E
 * (error); has-error empty while running, then "0" or "1".
 */
package com.acta.repo;

public class ALHistory {

	private final String status;
	private final String hasError;

	ALHistory(String status, String hasError) {
		this.status = status;
		this.hasError = hasError;
	}

	public String getStatus() {
		return status;
	}

	public String getHasError() {
		return hasError;
	}
}
