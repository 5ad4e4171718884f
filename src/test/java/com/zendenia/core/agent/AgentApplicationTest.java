/*
 * Runs AgentApplication on its own thread for one agent stored in a fresh test repository. The
 * test polls the repository through the facade until the expected state appears or a 60 s cap
 * passes. agent() saves the repository and disconnects it, so the application connects by name.
 * start() records any throwable, and stop() asserts that the thread ended without one. One test
 * checks that the agent and three services start, then stop with no action request left. The other
 * sends the dispatcher's UDP message and checks that it makes the dispatcher run before its
 * hour-long timer.
 */
package com.zendenia.core.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.aspects.messaging.MessagingToDispatcherAspect;
import com.zendenia.core.businesslogic.IBusinessLogicInternal;
import com.zendenia.core.enumeration.EnmAgentStatus;
import com.zendenia.core.enumeration.EnmServiceStatus;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.test.TestRepository;

/**
 * The agent application's sequence run in this JVM against a repository of the test home: it
 * connects by the connection's name, starts the agent and its services, and stops them on a STOP
 * request made through the facade.
 */
public class AgentApplicationTest {

	/**
	 * The cap, in milliseconds, applies to each poll and to the thread join.
	 */
	private static final long TIMEOUT = 60000;

	private IBusinessLogicInternal facade;
	private IConnection connection;
	private Thread application;
	/**
	 * The one-element array lets the anonymous Runnable hand a throwable back. stop() reads it
	 * after the join.
	 */
	private final Throwable[] failure = new Throwable[1];

	/**
	 * A repository with one agent, saved under the name given and left disconnected for the
	 * application to connect.
	 */
	private ObjAgent agent(String name, boolean event, boolean execution, int udpPort, int dispatcherSleepTime) throws Exception {
		connection = TestRepository.connection(name);
		facade = App.getBusinessLogicInternal();
		App.getConnectionMgr().connect(connection);
		TestRepository.create(connection);
		ObjAgent agent = ObjFactory.createAgent(name + "-agent", connection);
		agent.setSleepTime(1000);
		// The agent's cycle is 1000 ms and the UDP port comes from the caller. The dispatcher is
		// always enabled, while the event and execution services follow the arguments.
		agent.setServiceUdpPort(udpPort);
		agent.getServiceDispatcher().setEnabled(true);
		agent.getServiceDispatcher().setSleepTime(dispatcherSleepTime);
		agent.getServiceEvent().setEnabled(event);
		agent.getServiceExecution().setEnabled(execution);
		facade.persist(agent);
		// The repository is left disconnected, so the polls wait on isConnected until the
		// application has connected it.
		App.getConnectionMgr().disconnect(connection);
		return agent;
	}

	private void start(final String connectionName, final String agentName) {
		application = new Thread(new Runnable() {
			public void run() {
				try {
					// run blocks until the agent stops, and any Exception or Error ends up in
					// failure.
					new AgentApplication().run(connectionName, agentName);
				} catch (Throwable e) {
					failure[0] = e;
				}
			}
		}, "agent application");
		application.start();
	}

	private static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Checks every 100 ms until the condition holds or TIMEOUT passes, then returns false
		// rather than throwing. An exception from the condition propagates.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end) {
			if (condition.call()) {
				return true;
			}
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * The agent as stored, once the application has connected its repository.
	 */
	private ObjAgent stored(ObjAgent agent) throws Exception {
		// The facade reads the stored agent, so this needs the connection to be connected.
		return facade.initializeAll(agent);
	}

	private void stop(ObjAgent agent) throws Exception {
		// The stop is requested through the facade. The thread must then end within TIMEOUT
		// without any recorded throwable.
		facade.stopAgentGracefully(stored(agent));
		application.join(TIMEOUT);
		assertFalse(application.isAlive());
		assertNull(failure[0]);
	}

	private static int freeUdpPort() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address. The port is read before
		// the socket closes.
		DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		try {
			return socket.getLocalPort();
		} finally {
			socket.close();
		}
	}

	@Test
	public void theAgentStartsWithItsServicesAndStopsOnAStopRequest() throws Exception {
		final ObjAgent agent = agent("application", true, true, freeUdpPort(), ObjService.MINIMAL_SLEEP_TIME);

		start("application", agent.getName());
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Until the application has connected, stored() cannot read, so the poll reports
				// false.
				if (!App.getConnectionMgr().isConnected(connection)) {
					return false;
				}
				ObjAgent stored = stored(agent);
				return EnmAgentStatus.STARTED.equals(stored.getStatus()) && stored.isAlive()
						&& stored.getServiceDispatcher().isAlive() && stored.getServiceEvent().isAlive()
						&& stored.getServiceExecution().isAlive();
			}
		}));

		stop(agent);
		// The test connects again to read the final state and disconnects in finally.
		App.getConnectionMgr().connect(connection);
		try {
			ObjAgent stopped = stored(agent);
			assertEquals(EnmAgentStatus.STOPPED, stopped.getStatus());
			// A stopped agent must keep no pending action request. Each of its three services must
			// also be STOPPED.
			assertNull(stopped.getActionRequest());
			for (ObjService service : new ObjService[] { stopped.getServiceDispatcher(), stopped.getServiceEvent(),
					stopped.getServiceExecution() }) {
				assertEquals(EnmServiceStatus.STOPPED, service.getStatus());
			}
		} finally {
			App.getConnectionMgr().disconnect(connection);
		}
	}

	@Test
	public void aServiceDispatcherMessageOnTheAgentsUdpPortWakesTheDispatcherUp() throws Exception {
		int port = freeUdpPort();
		// a period of an hour: only the first run, within 5 s of the start, comes from the timer
		final ObjAgent agent = agent("udp", false, false, port, ObjService.MAX_SLEEP_TIME);

		start("udp", agent.getName());
		final Date[] firstRun = new Date[1];
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				if (!App.getConnectionMgr().isConnected(connection)) {
					return false;
				}
				ObjService dispatcher = stored(agent).getServiceDispatcher();
				firstRun[0] = dispatcher.getLastAliveDate();
				// The first run counts once the dispatcher has a start date and a last alive date
				// later than it.
				return dispatcher.getStartDate() != null && firstRun[0].after(dispatcher.getStartDate());
			}
		}));

		// The message is the SERVICE_DISPATCHER text in UTF-8, sent over loopback to the port the
		// agent was given.
		byte[] message = MessagingToDispatcherAspect.SERVICE_DISPATCHER.getBytes(StandardCharsets.UTF_8);
		DatagramSocket socket = new DatagramSocket();
		try {
			socket.send(new DatagramPacket(message, message.length, InetAddress.getLoopbackAddress(), port));
		} finally {
			socket.close();
		}
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A last alive date later than the first run means a second run, well before the
				// hour-long period allows.
				return stored(agent).getServiceDispatcher().getLastAliveDate().after(firstRun[0]);
			}
		}));

		stop(agent);
	}
}
