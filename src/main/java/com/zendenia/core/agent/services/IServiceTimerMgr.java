package com.zendenia.core.agent.services;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.repository.bo.IConnection;

public interface IServiceTimerMgr {

	/**
	 * Schedules the service on the timer of its agent
	 * 
	 * @param service
	 */
	public void schedule(IService service);

	public void start(String agentUUID);

	public void stop(String agentUUID);

	public void changeNotificationPeriod(IService service);

	public boolean isEmpty();

	public boolean isActive();

	public void createNotification(String serviceIdAsMessage, String agentUUID);

	/**
	 * Service UDP Receiver and Sender methods
	 * 
	 * @param agent
	 * @return
	 */
	public ServiceUdpReceiver createServiceUdpReceiver(ObjAgent agent);

	public ServiceUdpReceiver getServiceUdpReceiverByAgent(ObjAgent agent);

	public ServiceUdpSender createServiceUdpSender(ObjAgent agent);

	public ServiceUdpSender getServiceUdpSenderByAgent(ObjAgent agent);

	/**
	 * This Method will try to create a Service Notification messages and send
	 * it to the Dispatcher Queue
	 * 
	 * @param serviceId
	 * @throws AgileDaoException
	 */
	public void sendMessageToService(String serviceId, ObjAgent agent,
			IConnection connection) throws AgileDaoException;

	/**
	 * This Method will try to create a Service Notification messages and send
	 * it to the Dispatcher Queue
	 * 
	 * @param serviceId
	 * @throws AgileDaoException
	 */
	public void sendMessageToServiceAdHoc(String serviceId,
			IConnection connection) throws AgileDaoException;
}
