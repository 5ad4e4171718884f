/*
 * In-process stand-in for com.acta.repo.ALVarParams of the Data Services SDK, for this project's tests
 * and runs: the global variables that a job of the repository declares, with no value set.
 */
package com.acta.repo;

import java.util.List;

import com.acta.util.ActaException;

public class ALVarParams {

	private final ALVarParam[] globals;

	public ALVarParams(ActaRepository repository, String jobGuid) throws ActaException {
		if (repository == null) {
			throw new ActaException("No repository given");
		}
		List<String> names = repository.job(jobGuid).globals();
		globals = new ALVarParam[names.size()];
		for (int i = 0; i < globals.length; i++) {
			globals[i] = new ALVarParam(names.get(i));
		}
	}

	public ALVarParam[] getGlobalVariables() {
		return globals;
	}
}
