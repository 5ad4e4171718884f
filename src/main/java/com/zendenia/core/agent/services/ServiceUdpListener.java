package com.zendenia.core.agent.services;

/**
 * Only supposed to add ServiceUDPEvent events to ServiceUDPSender Queue
 *
 */
public class ServiceUdpListener implements IServiceUdpListener {

	private ServiceUdpSender sender;

	public ServiceUdpListener(final ServiceUdpSender sender) {
		this.sender = sender;
	}

	/**
	 * 
	 * @param event
	 */
	@Override
	public void sendUdpMessage(final ServiceUdpEvent event) {
		sender.addToQueue(event);
	}
}
