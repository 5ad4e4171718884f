package com.zendenia.core.agent.services;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.service.bo.ObjServiceReport;

/**
 * The report service: nothing in the code serves reports (its port and folder are never read),
 * so its runs only keep it alive.
 */
public class ServiceReport extends AbstractService<ObjServiceReport> {

	public ServiceReport(ObjAgent agent) {
		super(agent, agent.getServiceReport());
	}

	@Override
	protected void process() {
		// heartbeat only
	}

	@Override
	public String getServiceInstanceIdentifier() {
		return "ServiceReport";
	}
}
