package com.zendenia.core.agent.services;

import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.service.bo.ObjServiceEvent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;

/**
 * The event service: each run cancels the event jobs to cancel, then evaluates the instances of
 * the agent's events that are ready for evaluation (the events other than logic events first,
 * then the logic events, which read the others), each in the job the job instance registry gives
 * it.
 */
public class ServiceEvent extends AbstractService<ObjServiceEvent> {

	public ServiceEvent(ObjAgent agent) {
		super(agent, agent.getServiceEvent());
	}

	@Override
	protected void process() throws Exception {
		List<Instance> running = getRunningInstances();
		for (Job job : getRunningJobs(getBusinessLogic().getEventInstancesToCancel(running,
				App.getConnectionMgr().getConnection(getAgent())))) {
			job.cancel();
		}

		List<Instance> ready = new ArrayList<Instance>(getBusinessLogic().getEventNonLogicInstancesReadyToExecute(getAgent(), running));
		ready.addAll(getBusinessLogic().getEventLogicInstancesReadyToExecute(getAgent(), running));
		scheduleJobs(ready);
	}

	@Override
	public String getServiceInstanceIdentifier() {
		return "ServiceEvent";
	}
}
