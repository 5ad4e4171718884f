/*
 * In-process stand-in machinery for the Data Services SDK stand-in (com.acta.*), for this project's
 * tests and runs; not a class of the SDK.
 *
 * The text of a launch command, as com.acta.repo.AwJobCommandOptions writes it and
 * com.acta.rw.ActaJobServerInterface reads it: properties text with the repository, its database
 * logon, the job's GUID, the job server, the system configuration and one "gv.<$VAR>" entry per global
 * variable given a value (the value as passed: 'quoted text' or NULL).
 */
package com.acta.standin;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import com.acta.util.ActaException;

public final class StandInCommand {

	private static final String GLOBAL = "gv.";

	public String repository;
	public String databaseUser;
	public String databasePassword;
	public String jobGuid;
	public String jobServer;
	public String systemConfiguration;
	public final Map<String, String> globals = new LinkedHashMap<String, String>();

	public String format() {
		Properties properties = new Properties();
		put(properties, "repository", repository);
		put(properties, "database-user", databaseUser);
		put(properties, "database-password", databasePassword);
		put(properties, "job-guid", jobGuid);
		put(properties, "job-server", jobServer);
		put(properties, "system-configuration", systemConfiguration);
		for (Map.Entry<String, String> global : globals.entrySet()) {
			put(properties, GLOBAL + global.getKey(), global.getValue());
		}
		StringWriter text = new StringWriter();
		try {
			properties.store(text, "launch command");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return text.toString();
	}

	public static StandInCommand parse(String text) throws ActaException {
		if (text == null || text.trim().isEmpty()) {
			throw new ActaException("Empty job launch command");
		}
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(text));
		} catch (IOException | IllegalArgumentException e) {
			throw new ActaException("Malformed job launch command", e);
		}
		StandInCommand command = new StandInCommand();
		command.repository = properties.getProperty("repository");
		command.databaseUser = properties.getProperty("database-user");
		command.databasePassword = properties.getProperty("database-password");
		command.jobGuid = properties.getProperty("job-guid");
		command.jobServer = properties.getProperty("job-server");
		command.systemConfiguration = properties.getProperty("system-configuration");
		for (String key : new TreeSet<String>(properties.stringPropertyNames())) {
			if (key.startsWith(GLOBAL)) {
				command.globals.put(key.substring(GLOBAL.length()), properties.getProperty(key));
			}
		}
		if (command.repository == null || command.jobGuid == null) {
			throw new ActaException("Job launch command names no repository or no job");
		}
		return command;
	}

	private static void put(Properties properties, String key, String value) {
		if (value != null) {
			properties.setProperty(key, value);
		}
	}
}
