package com.zendenia.core.agent.services;

import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.DatagramChannel;

/**
 * <b>NIO Version</b> of the ServiceUdpReceiver thread
 **/
public class ServiceUdpReceiver extends Thread {

	private ObjAgent agent;

	private String errorMessage;

	public ServiceUdpReceiver(ObjAgent agent) {
		this.agent = agent;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void run() {
		// Bind a datagram channel socket on the agent's service UDP port
		DatagramChannel channel;
		DatagramSocket dsocket = null;
		try {
			channel = DatagramChannel.open();
			SocketAddress address = new InetSocketAddress(agent
					.getServiceUdpPort());
			dsocket = channel.socket();
			dsocket.bind(address);
		} catch (IOException e) {
			getLogProvider().logError(e);
			try {
				String message = "Unable to start service UDP receiver for agent "
						+ this.agent.getName()
						+ " on port "
						+ this.agent.getServiceUdpPort()
						+ ": \n" + e.getMessage();
				setErrorMessage(message);
				App.getBusinessLogic().addLog(agent, message, null, null,
						EnmLogType.WARNING);
				System.out.println(message);
			} catch (AgileException e1) {
				// Nothing to do
			}
			return;
		}

		try {
			// Placeholder for new data
			byte[] buffer = new byte[2048];
			String msg = null;
			// Check if Agent is asking termination
			while (!isInterrupted()) {
				DatagramPacket packet = new DatagramPacket(buffer,
						buffer.length);
				// The next call will block until a message is received
				try {
					dsocket.receive(packet);
				} catch (ClosedByInterruptException cbie) {
					// Thread was cancelled: quit silently in case of normal
					// shutdown.
					continue;
				}
				msg = new String(buffer, 0, packet.getLength());
				if ((packet != null) && (packet.getLength() >= 1)) {
					// After receiving ServiceMsg
					App.getServiceTimerMgr().createNotification(msg,
							agent.getUuid());
					packet = null;
				}
			}
		} catch (IOException e) {
			getLogProvider().logError(e);
		} finally {
			dsocket.close();
		}
	}

	public final void cancel() {
		this.interrupt();
	}

	private ILogProvider getLogProvider() {
		return LogUtil.getLogProvider(ServiceUdpReceiver.class);
	}

}
