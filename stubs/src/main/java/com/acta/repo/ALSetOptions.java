/*
 * In-process stand-in for com.acta.repo.ALSetOptions of the Data Services SDK, for this project's tests
 * and runs: the options set on a job; Job_GV_<$VAR> holds the default value of each global variable
 * that has one.
 */
package com.acta.repo;

import java.util.HashMap;
import java.util.Map;

import com.acta.util.ActaException;

public class ALSetOptions {

	private final Map<String, String> options;

	ALSetOptions(Map<String, String> options) {
		this.options = options;
	}

	/** The job's options: one set. */
	public static ALSetOptions[] getOptions(ActaRepository repository, String jobGuid) throws ActaException {
		if (repository == null) {
			throw new ActaException("No repository given");
		}
		Map<String, String> options = new HashMap<String, String>();
		for (Map.Entry<String, String> value : repository.job(jobGuid).defaults().entrySet()) {
			options.put("Job_GV_" + value.getKey(), value.getValue());
		}
		return new ALSetOptions[] { new ALSetOptions(options) };
	}

	/** The option's value, or null when it is not set. */
	public Object get(String key) {
		return options.get(key);
	}
}
