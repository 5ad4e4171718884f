package com.zendenia.core.agent.services;

import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.aspects.messaging.MessagingToDispatcherAspect;
import com.zendenia.core.dispatcher.job.JobDispatcher;
import com.zendenia.core.service.bo.ObjServiceDispatcher;
import com.zendenia.util.JobUtil;

/**
 * The dispatcher service: each run dispatches the groups and tasks of the repository through a
 * JobDispatcher of the agent, and waits for it.
 */
public class ServiceDispatcher extends AbstractService<ObjServiceDispatcher> {

	public ServiceDispatcher(ObjAgent agent) {
		super(agent, agent.getServiceDispatcher());
	}

	@Override
	protected void process() {
		JobDispatcher job = new JobDispatcher(getAgent());
		App.setMgrInjections(job, 0);
		JobUtil.scheduleAndWaitForCompletion(job);
	}

	/**
	 * The message that the UDP path sends to wake the dispatcher up.
	 */
	@Override
	public String getServiceInstanceIdentifier() {
		return MessagingToDispatcherAspect.SERVICE_DISPATCHER;
	}
}
