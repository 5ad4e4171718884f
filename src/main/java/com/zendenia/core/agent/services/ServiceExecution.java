package com.zendenia.core.agent.services;

import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.job.TaskProcessorJob;
import com.zendenia.core.service.bo.ObjServiceExecution;

import java.util.List;

import org.eclipse.core.runtime.jobs.Job;

/**
 * The execution service: each run cancels the running tasks that were aborted or have run past
 * their maximum duration, then runs the task instances dispatched to the agent, each in its
 * TaskProcessorJob, as many as the service has threads left.
 */
public class ServiceExecution extends AbstractService<ObjServiceExecution> {

	public ServiceExecution(ObjAgent agent) {
		super(agent, agent.getServiceExecution());
	}

	@Override
	protected void process() throws Exception {
		List<Instance> running = getRunningInstances();
		for (Job job : getRunningJobs(getBusinessLogic().getExecutionUnitInstancesToCancel(running,
				App.getConnectionMgr().getConnection(getAgent())))) {
			((TaskProcessorJob) job).cancelTask();
		}

		// The dispatched instances are read against the service as stored: its start date and its
		// maximum number of threads.
		getAgent().setServiceExecution(getService());
		scheduleJobs(getBusinessLogic().getDispatchedInstances(getAgent(), running));
	}

	@Override
	public String getServiceInstanceIdentifier() {
		return "ServiceExecution";
	}
}
