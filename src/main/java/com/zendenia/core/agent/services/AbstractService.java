package com.zendenia.core.agent.services;

import com.zendenia.core.App;
import com.zendenia.core.CorePlugin;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.businesslogic.IBusinessLogicInternal;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.util.JobUtil;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Base of the services of an agent, run by the agent's timer. Each run reloads the service as
 * stored, does the service's work only while the service can process jobs (STARTED), and updates
 * its timestamp, which tells the dispatcher and the consoles that the service is alive.
 */
public abstract class AbstractService<T extends ObjService> implements IService {

	private final ObjAgent agent;
	private T service;
	private ServiceUdpListener serviceUdpListener;

	/**
	 * The jobs scheduled by this service that have not ended yet. A job leaves the list, and the
	 * job instance registry, when it is done.
	 */
	private final List<Job> jobs = Collections.synchronizedList(new ArrayList<Job>());

	protected AbstractService(ObjAgent agent, T service) {
		this.agent = agent;
		this.service = service;
	}

	/**
	 * The work of the service, done while it can process jobs.
	 */
	protected abstract void process() throws Exception;

	@Override
	public void run() {
		// The timer thread runs every service of the agent: a failure is logged and the next run
		// tries again.
		try {
			service = getBusinessLogic().initialize(service);
			if (getBusinessLogic().canProcessJobs(service)) {
				process();
			}
			service = getBusinessLogic().updateTimestamp(service);
		} catch (Exception e) {
			fetchLogProvider().logError(e);
		}
	}

	/**
	 * The instances of the jobs this service is running.
	 */
	protected List<Instance> getRunningInstances() {
		return CorePlugin.getJobInstanceRegistry().getInstancesForJobs(new ArrayList<Job>(jobs));
	}

	/**
	 * The running jobs of the instances given.
	 */
	protected List<Job> getRunningJobs(List<Instance> instances) {
		return CorePlugin.getJobInstanceRegistry().getJobsForInstances(instances);
	}

	/**
	 * Schedules the job that the job instance registry gives each instance, loaded for its
	 * execution. One instance that cannot run does not hold back the others.
	 */
	protected void scheduleJobs(List<? extends Instance> instances) {
		for (Instance instance : instances) {
			try {
				schedule(CorePlugin.getJobInstanceRegistry().getNewJobForInstance(getBusinessLogic().initializeForExecution(instance)));
			} catch (Exception e) {
				fetchLogProvider().logError(e);
			}
		}
	}

	/**
	 * Schedules the job of an instance and keeps it among the running jobs until it is done.
	 */
	private void schedule(final Job job) {
		jobs.add(job);
		job.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				jobs.remove(job);
				CorePlugin.getJobInstanceRegistry().cleanMapsByJob(job);
			}
		});
		JobUtil.scheduleAndDoNotWaitForCompletion(job);
	}

	@Override
	public long getSleepTime() {
		return service.getSleepTime();
	}

	@Override
	public void setServiceUdpListener(ServiceUdpListener serviceUdpListener) {
		this.serviceUdpListener = serviceUdpListener;
	}

	public ServiceUdpListener getServiceUdpListener() {
		return serviceUdpListener;
	}

	@Override
	public ObjAgent getAgent() {
		return agent;
	}

	/**
	 * The service as stored at the last run.
	 */
	public T getService() {
		return service;
	}

	protected IBusinessLogicInternal getBusinessLogic() {
		return App.getBusinessLogicInternal();
	}

	protected ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(getClass());
	}
}
