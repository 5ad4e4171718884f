package com.zendenia.core.registry;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.instance.bo.Instance;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Associates Objd Instances and Jobs 1 to 1.
 * 
 */
public interface IJobInstanceRegistry {

	/**
	 * Returns a Job for each Instance, keyed by Instance.
	 */
	public Map<Instance,Job> getNewJobsForInstances(List<Instance> instances) throws AgileException;
	
	/**
	 * Returns the Job for one Instance and records the pair, so the Instance can later be looked
	 * up from the Job and the Job from the Instance.
	 */
	public Job getNewJobForInstance(Instance instance) throws AgileException;
	
	/**
	 * Returns the Instances that these Jobs are handling.
	 */
	public List<Instance> getInstancesForJobs(List<Job> jobs);

	/**
	 * Instances with no recorded Job are left out, so the result can be shorter than the input.
	 */
	public List<Job> getJobsForInstances(List<Instance> instances);
	
	/**
	 * Removes all mappings for the Job.
	 */
	public void cleanMapsByJob(Job job);

}
