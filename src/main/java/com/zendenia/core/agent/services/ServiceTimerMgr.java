package com.zendenia.core.agent.services;

import com.zendenia.core.agent.IAgentMgr;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.timer.Timer;

public class ServiceTimerMgr implements IServiceTimerMgr {

	private IAgentMgr agentMgr;
	private long notificationSleepTime = 5000L;
	private Map<ObjAgent, ServiceUdpReceiver> serviceUdpReceiverByAgent = new HashMap<ObjAgent, ServiceUdpReceiver>();
	private Map<ObjAgent, ServiceUdpSender> serviceUdpSenderByAgent = new HashMap<ObjAgent, ServiceUdpSender>();
	private ServiceUdpSender adHocServiceUdpSender;

	// TimerNotification types
	private static final String START_PROCESSING = "Start Processing";

	private static final class ServiceTimerFilter implements
			NotificationFilter {

		private static final long serialVersionUID = -5621870794977630076L;

		private final String serviceIdentifier;

		ServiceTimerFilter(IService service) {
			serviceIdentifier = service.getServiceInstanceIdentifier();
		}

		@Override
		public boolean isNotificationEnabled(final Notification notification) {
			if (serviceIdentifier.equals(notification.getMessage())) {
				return true;
			}
			return false;
		}
	}

	/* Listener to react to Timer Notifications */
	private final class ServiceTimerListener implements NotificationListener {

		private IService service;
		private long currentSleepTime;

		public ServiceTimerListener(IService service) {
			this.service = service;
			currentSleepTime = service.getSleepTime();
		}

		@Override
		public void handleNotification(final Notification notification,
				final Object handback) {
			// Do what has to be done
			service.run();

			// Check if Sleep Time may have changed
			long sleepTime = service.getSleepTime();
			if (currentSleepTime != sleepTime) {
				// Change Period
				ServiceTimerMgr.this.changeNotificationPeriod(service);
				currentSleepTime = sleepTime;
			}
		}
	}

	private final Map<String, Timer> timers = new HashMap<String, Timer>();
	private final Map<String, Integer> serviceToNotificationId = new HashMap<String, Integer>();
	private final Map<String, NotificationListener> serviceToListener = new HashMap<String, NotificationListener>();

	/*
	 * Used to randomize on when the service will start the first time.
	 */
	private final Random random = new Random();

	@Override
	public void schedule(IService service) {
		// This is the identifier which is scheduled
		// (scheduleService should be called only once per service identifier)
		String serviceIdAsMessage = service.getServiceInstanceIdentifier();

		// Randomize on when the timer is starting (security to avoid every
		// service to start at once). The period is the sleep time of the service.
		Date date = new Date(System.currentTimeMillis()
				+ this.random.nextInt((int) notificationSleepTime));
		Integer notificationId = getAgentTimer(service.getAgent().getUuid())
				.addNotification(
						ServiceTimerMgr.START_PROCESSING, // type
						serviceIdAsMessage,
						null,
						date,
						service.getSleepTime(), 0L, // number of occurrences,
														// 0 = unlimited
						false);

		// Needed if we want to stop process in the future
		this.serviceToNotificationId.put(serviceIdAsMessage, notificationId);

		// Register Service in Event Listener
		NotificationListener listener = new ServiceTimerListener(service);
		NotificationFilter filter = new ServiceTimerFilter(service);
		getAgentTimer(service.getAgent().getUuid()).addNotificationListener(
				listener, filter, null);
		this.serviceToListener.put(serviceIdAsMessage, listener);
	}

	@Override
	public void start(String agentUUID) {
		getAgentTimer(agentUUID).start();

	}

	@Override
	public void stop(String agentUUID) {
		getAgentTimer(agentUUID).stop();
		getAgentTimer(agentUUID).removeAllNotifications();
		for (Iterator<Map.Entry<String, NotificationListener>> it = this.serviceToListener
				.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, NotificationListener> entry = it.next();
			try {
				getAgentTimer(agentUUID).removeNotificationListener(entry.getValue());
				it.remove();
				this.serviceToNotificationId.remove(entry.getKey());
			} catch (ListenerNotFoundException e) {
				// Nothing to do, server may have been stopped before
			}
		}

	}

	@Override
	public boolean isEmpty() {
		// Maybe improve this keeping track of pages services
		return true;
	}

	@Override
	public boolean isActive() {
		// Maybe improve this keeping track of pages services
		return true;
	}

	@Override
	public void changeNotificationPeriod(IService service) {
		String serviceInstanceIdentifier = service
				.getServiceInstanceIdentifier();
		Integer notificationId = this.serviceToNotificationId
				.get(serviceInstanceIdentifier);
		try {
			getAgentTimer(service.getAgent().getUuid()).removeNotification(
					notificationId);
		} catch (InstanceNotFoundException e) {
			// Nothing to do, may have been destroyed by timer.
			this.serviceToNotificationId.remove(serviceInstanceIdentifier);
		}
		// Added again with the new sleep time as its period
		this.serviceToNotificationId.put(serviceInstanceIdentifier,
				getAgentTimer(service.getAgent().getUuid()).addNotification(
						ServiceTimerMgr.START_PROCESSING, serviceInstanceIdentifier, null,
						new Date(System.currentTimeMillis() + service.getSleepTime()),
						service.getSleepTime(), 0L, false));
	}

	/**
	 * Ad hoc service message creation
	 */
	@Override
	public void createNotification(String serviceIdAsMessage, String agentUUID) {
		Date date = new Date();

		// Create the notification, sent once: the periodic notification of the
		// service stays the one kept for it
		getAgentTimer(agentUUID).addNotification(
				ServiceTimerMgr.START_PROCESSING, // type
				serviceIdAsMessage, null, date);
	}

	@Override
	public void sendMessageToService(String serviceId, ObjAgent agent,
			IConnection connection) throws AgileDaoException {
		Assert.isNotNull(serviceId, "Cannot have a null Obj as parameter");

		if (agent == null) {
			return;
		}
		Set<ObjAgent> dispatcherAgents = new HashSet<ObjAgent>();
		dispatcherAgents.addAll(this.getAgentMgr()
				.getDispatcherAgents(connection));

		ServiceUdpEvent serviceUdpEvent = new ServiceUdpEvent(this,
				dispatcherAgents, serviceId);
		ServiceUdpSender serviceUdpSender = getServiceUdpSenderByAgent(agent);
		if (serviceUdpSender != null) {
			serviceUdpSender.addToQueue(serviceUdpEvent);
		}
	}

	// Sends the message through a shared sender not bound to any agent
	@Override
	public void sendMessageToServiceAdHoc(String serviceId,
			IConnection connection) throws AgileDaoException {
		Assert.isNotNull(serviceId, "Cannot have a null Obj as parameter");

		Set<ObjAgent> dispatcherAgents = new HashSet<ObjAgent>();
		dispatcherAgents.addAll(this.getAgentMgr()
				.getDispatcherAgents(connection));

		ServiceUdpEvent serviceUdpEvent = new ServiceUdpEvent(this,
				dispatcherAgents, serviceId);
		ServiceUdpSender serviceUdpSender = getAdHocServiceUdpSender();
		if (serviceUdpSender != null) {
			serviceUdpSender.addToQueue(serviceUdpEvent);
		}
	}

	private synchronized ServiceUdpSender getAdHocServiceUdpSender() {
		if (adHocServiceUdpSender == null) {
			adHocServiceUdpSender = new ServiceUdpSender();
			// it then waits on its queue for good: a daemon, so it keeps no JVM alive
			adHocServiceUdpSender.setDaemon(true);
			adHocServiceUdpSender.start();
		}
		return adHocServiceUdpSender;
	}

	@Override
	public ServiceUdpReceiver createServiceUdpReceiver(ObjAgent agentDefinition) {
		ServiceUdpReceiver serviceUdpReceiver = new ServiceUdpReceiver(
				agentDefinition);
		serviceUdpReceiverByAgent.put(agentDefinition, serviceUdpReceiver);
		return serviceUdpReceiver;
	}

	@Override
	public ServiceUdpReceiver getServiceUdpReceiverByAgent(ObjAgent agent) {
		return serviceUdpReceiverByAgent.get(agent);
	}

	@Override
	public ServiceUdpSender createServiceUdpSender(ObjAgent agentDefinition) {
		ServiceUdpSender serviceUdpSender = new ServiceUdpSender();
		serviceUdpSenderByAgent.put(agentDefinition, serviceUdpSender);
		return serviceUdpSender;
	}

	@Override
	public ServiceUdpSender getServiceUdpSenderByAgent(ObjAgent agent) {
		return serviceUdpSenderByAgent.get(agent);
	}

	// One timer per agent, created on first use
	public Timer getAgentTimer(String agentUUID) {
		if (timers.get(agentUUID) == null) {
			timers.put(agentUUID, new Timer());
		}
		return timers.get(agentUUID);
	}

	public IAgentMgr getAgentMgr() {
		return agentMgr;
	}

	public void setAgentMgr(IAgentMgr agentMgr) {
		this.agentMgr = agentMgr;
	}

	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(ServiceTimerMgr.class);
	}

}
