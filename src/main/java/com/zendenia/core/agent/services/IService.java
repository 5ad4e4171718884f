package com.zendenia.core.agent.services;

import com.zendenia.core.agent.bo.ObjAgent;

public interface IService extends Runnable {

	/**
	 * Gets the period between two runs of the service
	 * 
	 * @return
	 */
	abstract public long getSleepTime();

	/**
	 * Gets the unique service identifier, used as the message of the timer
	 * notifications
	 * 
	 * @return
	 */
	abstract public String getServiceInstanceIdentifier();

	/**
	 * 
	 * @param serviceUdpListener
	 */
	public void setServiceUdpListener(ServiceUdpListener serviceUdpListener);

	/**
	 * Gets the agent running the service
	 */
	public ObjAgent getAgent();
}
