/*
 * In-process stand-in for com.acta.repo.AwJobCommandOptions of the Data Services SDK, for this project's
 * tests and runs: builds the command that launches a job of a repository on a job server. The job is
 * not looked up here: the job server finds (or misses) it by its GUID when it runs the command.
 */
package com.acta.repo;

import com.acta.standin.StandInCommand;
import com.acta.util.ActaException;

public class AwJobCommandOptions {

	private final ActaRepository repository;
	private final String jobGuid;
	private final String jobServer;
	private ALVarParam[] globals = new ALVarParam[0];
	private String profile;

	public AwJobCommandOptions(ActaRepository repository, String jobGuid, String jobServer) throws ActaException {
		if (repository == null || jobGuid == null) {
			throw new ActaException("A job command needs a repository and a job GUID");
		}
		this.repository = repository;
		this.jobGuid = jobGuid;
		this.jobServer = jobServer;
	}

	/** The global variables to pass; those whose value is null are not passed. */
	public void setVariableParameters(ALVarParam[] globals) {
		this.globals = globals == null ? new ALVarParam[0] : globals.clone();
	}

	/** The system configuration to run with. */
	public void setProfile(String profile) {
		this.profile = profile;
	}

	/** The launch command, logging on to the repository's database as user/password. */
	public String getJobExecutionCommand(String user, String password) {
		StandInCommand command = new StandInCommand();
		command.repository = repository.name();
		command.databaseUser = user;
		command.databasePassword = password;
		command.jobGuid = jobGuid;
		command.jobServer = jobServer;
		command.systemConfiguration = profile;
		for (ALVarParam global : globals) {
			if (global != null && global.value() != null) {
				command.globals.put(global.getName(), global.value());
			}
		}
		return command.format();
	}
}
