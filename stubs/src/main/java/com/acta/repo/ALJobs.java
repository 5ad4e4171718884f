/*
 * In-process stand-in for com.acta.repo.ALJobs of the Data Services SDK, for this project's tests and
 * runs: the batch jobs of a repository. The condition may be empty (all jobs) or NAME = 'text', with
 * quotes in the text doubled; the name is compared exactly.
 */
package com.acta.repo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.acta.standin.StandInHome;
import com.acta.util.ActaException;

public class ALJobs {

	private static final Pattern NAME_IS = Pattern.compile("(?i)\\s*NAME\\s*=\\s*'((?:[^']|'')*)'\\s*");

	private final ActaRepository repository;

	public ALJobs(ActaRepository repository) throws ActaException {
		if (repository == null) {
			throw new ActaException("No repository given");
		}
		this.repository = repository;
	}

	public ALJob[] getBatchJobs(String condition) throws ActaException {
		String name = null;
		if (condition != null && !condition.trim().isEmpty()) {
			Matcher matcher = NAME_IS.matcher(condition);
			if (!matcher.matches()) {
				throw new ActaException("Unsupported job condition: " + condition);
			}
			name = matcher.group(1).replace("''", "'");
		}
		List<ALJob> jobs = new ArrayList<ALJob>();
		for (StandInHome.Job job : repository.current().jobs()) {
			if (name == null || job.name().equals(name)) {
				jobs.add(new ALJob(job.name(), job.guid()));
			}
		}
		return jobs.toArray(new ALJob[0]);
	}
}
