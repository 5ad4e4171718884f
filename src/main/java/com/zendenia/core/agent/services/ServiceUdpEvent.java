package com.zendenia.core.agent.services;

import com.zendenia.core.agent.bo.ObjAgent;

import java.util.EventObject;
import java.util.Set;

/**
 * This Event allows to transmit Obj through UDP in a general way
 */
public class ServiceUdpEvent extends EventObject {

	private static final long serialVersionUID = 2484495854967837637L;

	private Set<ObjAgent> agents;

	private String serviceId;

	/**
	 * 
	 * @param source
	 * @param agents
	 * @param serviceId
	 */
	public ServiceUdpEvent(final Object source, final Set<ObjAgent> agents,
			final String serviceId) {
		super(source);
		this.agents = agents;

		this.serviceId = serviceId;
	}

	public Set<ObjAgent> getAgents() {
		return agents;
	}

	public String getServiceId() {
		return serviceId;
	}

}
