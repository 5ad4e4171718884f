/*
 * Callback contract for handing a ServiceUdpEvent off for UDP sending.
 */
package com.zendenia.core.agent.services;

public interface IServiceUdpListener {

	void sendUdpMessage(ServiceUdpEvent event) throws InterruptedException;
}
