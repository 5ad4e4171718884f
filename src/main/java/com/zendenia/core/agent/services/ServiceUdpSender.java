/*
 * Runs as a background thread that turns queued events into UDP datagrams. addToQueue blocks until
 * the unbounded queue accepts an event, and run takes events one at a time. For each event it
 * sends the event's service id to the hostname and service UDP port of every non-null agent in the
 * event's set. Interrupting the thread through cancel ends the loop.
 */
package com.zendenia.core.agent.services;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ServiceUdpSender extends Thread {
	private BlockingQueue<ServiceUdpEvent> queue = new LinkedBlockingQueue<ServiceUdpEvent>();
	
	public ServiceUdpSender() { }
	@Override
	public void run() {
		while (!isInterrupted()) {
			try {
				ServiceUdpEvent event=null;
				try {
				   event=queue.take();
				} catch (InterruptedException e) {
					// keep the interrupt status so the loop ends
					interrupt();
					continue;
				 }
				String serviceClassName=event.getServiceId();
				Set<ObjAgent> agents=event.getAgents();
				
				for ( ObjAgent agent : agents ) { 
					if (agent==null) {
						continue;
					}
					String host=agent.getHostname();
					// The id is encoded with the platform's default charset.
					byte[] message = serviceClassName.getBytes();

					// A failed lookup or send throws an IOException that is caught outside this
					// loop, so the remaining agents of the same event get nothing, while later
					// events are still served.
					InetAddress address = InetAddress.getByName(host);
					DatagramPacket packet = new DatagramPacket(message, message.length, address, agent.getServiceUdpPort());

					// A fresh socket on an ephemeral port is opened and closed for each datagram.
					DatagramSocket dsocket = new DatagramSocket();
					dsocket.send(packet);
					
					dsocket.close();
				}
			} catch (IOException e) {
				// log the failure and keep serving the queue
				getLogProvider().logError(new AgileRuntimeException("Exception while sending UDP Agent message", e));
			}
		}
	}
	
	public void addToQueue(ServiceUdpEvent event) {
		try {
			queue.put(event);
		} catch (InterruptedException e) {
			// interruption is ignored
		}
	}
	private ILogProvider getLogProvider(){
        return LogUtil.getLogProvider(ServiceUdpReceiver.class);
	}
	
	public final void cancel() {
		interrupt();
	}
}
