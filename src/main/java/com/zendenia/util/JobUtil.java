/*
 * Helpers for running Eclipse jobs: they schedule system jobs with or without blocking, and poll
 * jobs, singly or by family, until those jobs finish or a timeout runs out. Polling sleeps in 500
 * ms steps, so a timeout is noticed only at that granularity.
 */
package com.zendenia.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;

public class JobUtil {
	public static IStatus scheduleAndWaitForCompletion(Job task) {
		// System jobs are hidden from the user's progress display.
		task.setSystem(true);
		task.schedule();
		try {
			// join blocks until the job finishes; an interrupt becomes an unchecked
			// RuntimeException.
			task.join();
			task.cancel();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}		
		IStatus result = task.getResult();	
		task.cancel();
		// A failure status is returned, not thrown; only its exception, if there is one, is
		// printed.
		if(!result.isOK() && result.getException() != null)
			result.getException().printStackTrace();
		return result;
	}

	public static void scheduleAndDoNotWaitForCompletion(Job task) {
		task.setSystem(true);
		task.schedule();
	}

	public static void joinWithTimeout(Job job, long timeoutInMillis) {
		long startTime = System.currentTimeMillis();

		// Job.NONE means the job is neither waiting, sleeping nor running; with a 2000 ms timeout,
		// the state is checked about every 500 ms for roughly 2 seconds.
		while (job.getState() != Job.NONE
				&& System.currentTimeMillis() - startTime < timeoutInMillis) {
			TimeUtil.sleep(500);
		}
		if (job.getState() != Job.NONE) {
			System.err.println("Job still running:");
			System.err.println(job.getName());
			System.err.println(job.getClass());
			System.err.println(job.getState());
			System.err.println(job);
			throw new RuntimeException("Timeout expired " + timeoutInMillis);
		}
	}
	
	public static void joinWithTimeout(String jobFamily, long timeout) {
		// A single start time covers the whole family, so the timeout bounds the total wait across
		// all its jobs rather than the wait for each one.
		long startTime = System.currentTimeMillis();
		// Only jobs in the family at the moment of this lookup are waited for.
		Job[] jobsInFamily = Platform.getJobManager().find(jobFamily);
		for(int i = 0; i < jobsInFamily.length; i++) {
			Job job = jobsInFamily[i];
			while (job.getState() != Job.NONE
					&& System.currentTimeMillis() - startTime < timeout) {
				TimeUtil.sleep(500);
			}
			if (job.getState() != Job.NONE) {
				System.err.println("Job still running:");
				System.err.println(job.getName());
				System.err.println(job.getClass());
				System.err.println(job.getState());
				System.err.println(job);
				throw new RuntimeException("Timeout expired " + timeout);
			}
		}
	}
}
