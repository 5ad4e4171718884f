package com.zendenia.core.agent;

import com.zendenia.core.App;
import com.zendenia.core.ApplicationContext;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.services.IService;
import com.zendenia.core.agent.services.IServiceTimerMgr;
import com.zendenia.core.agent.services.ServiceDispatcher;
import com.zendenia.core.agent.services.ServiceEvent;
import com.zendenia.core.agent.services.ServiceExecution;
import com.zendenia.core.agent.services.ServiceReport;
import com.zendenia.core.agent.services.ServiceUdpListener;
import com.zendenia.core.agent.services.ServiceUdpReceiver;
import com.zendenia.core.agent.services.ServiceUdpSender;
import com.zendenia.core.businesslogic.IBusinessLogicInternal;
import com.zendenia.core.enumeration.EnmAgentAction;
import com.zendenia.core.enumeration.EnmAgentStatus;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * The agent program, the application com.zendenia.core.agent. Its arguments are the name of a
 * connection of the AWF home (-Dawf.home or AWF_HOME) and the name of an agent of that repository.
 * It starts the agent and its enabled services, and runs them until a STOP request; a RESTART
 * request stops and starts them again.
 */
public class AgentApplication implements IApplication {

	private volatile boolean stopping;
	private final CountDownLatch stopped = new CountDownLatch(1);

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		try {
			if (args == null || args.length != 2) {
				System.err.println("Arguments: <connection name> <agent name>");
				return Integer.valueOf(1);
			}
			run(args[0], args[1]);
			return IApplication.EXIT_OK;
		} catch (Exception e) {
			LogUtil.getLogProvider(AgentApplication.class).logError(e);
			e.printStackTrace();
			return Integer.valueOf(1);
		} finally {
			// The program ends with the agent: Equinox's launcher (java -jar org.eclipse.osgi.jar)
			// sets osgi.noShutdown to true over any -D given, and would keep the framework, and so
			// the JVM, running after the application.
			System.setProperty("osgi.noShutdown", "false");
		}
	}

	/**
	 * The platform is shutting down: the agent stops as on a STOP request.
	 */
	@Override
	public void stop() {
		stopping = true;
		try {
			stopped.await(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Connects to the repository of the connection and runs its agent until it is asked to stop.
	 */
	public void run(String connectionName, String agentName) throws Exception {
		try {
			ApplicationContext.createInstance();
			// log4j.properties writes under ${awf.home}, which a home given as AWF_HOME leaves unset
			System.setProperty(ApplicationContext.AWF_HOME_PROP, ApplicationContext.getInstance().getHomePath());
			LogUtil.initializeLogging(ApplicationContext.DEFAULT_LOG_NAME);

			IBusinessLogicInternal businessLogic = App.getBusinessLogicInternal();
			IConnection connection = App.getConnectionMgr().getConnectionByName(connectionName);
			businessLogic.connectWithTimeout(connection, true);
			try {
				ApplicationContext.getInstance().setLicenseKeys(businessLogic.getAllLicenseKeys(connection));
				ApplicationContext.getInstance().setTotalReservedThreadsInAgents(businessLogic.countAgentsReservedThreads(connection));

				ObjAgent agent = (ObjAgent) businessLogic.getAgentByName(agentName, connection);
				EnmAgentAction action;
				do {
					agent = businessLogic.initializeAll(businessLogic.stopAgentAndServicesIfAlreadyStarted(agent));
					agent = businessLogic.startAgent(agent);
					action = runAgent(agent);
				} while (EnmAgentAction.RESTART.equals(action));
			} finally {
				businessLogic.disconnect(connection);
			}
		} finally {
			stopped.countDown();
		}
	}

	/**
	 * Runs the started agent: its UDP receiver and sender, its services on its timer, and every
	 * sleep time of the agent its timestamp, until a STOP or RESTART request. Then stops all of
	 * them and the agent, and returns the request.
	 */
	private EnmAgentAction runAgent(ObjAgent agent) throws Exception {
		IBusinessLogicInternal businessLogic = App.getBusinessLogicInternal();
		IServiceTimerMgr timerMgr = App.getServiceTimerMgr();

		ServiceUdpReceiver receiver = timerMgr.createServiceUdpReceiver(agent);
		receiver.start();
		ServiceUdpSender sender = timerMgr.createServiceUdpSender(agent);
		sender.start();
		EnmAgentAction action = null;
		try {
			for (IService service : createServices(agent)) {
				service.setServiceUdpListener(new ServiceUdpListener(sender));
				timerMgr.schedule(service);
			}
			timerMgr.start(agent.getUuid());

			while (action == null) {
				Thread.sleep(agent.getSleepTime());
				agent = businessLogic.initialize(businessLogic.updateTimestamp(agent));
				if (EnmAgentAction.getStopRestart().contains(agent.getActionRequest())) {
					action = agent.getActionRequest();
				} else if (stopping) {
					action = EnmAgentAction.STOP;
				}
			}
		} finally {
			timerMgr.stop(agent.getUuid());
			receiver.cancel();
			sender.cancel();
			// the receiver frees the agent's port before a restart binds it again
			receiver.join(agent.getSleepTime());
		}

		agent = businessLogic.initializeAll(agent);
		businessLogic.stopAgentServices(agent);
		agent = businessLogic.createAgentRequest(agent, null);
		businessLogic.setStatus(agent, EnmAgentStatus.STOPPED);
		return action;
	}

	/**
	 * A service for each enabled service of the agent.
	 */
	private List<IService> createServices(ObjAgent agent) {
		List<IService> services = new ArrayList<IService>();
		if (agent.getServiceDispatcher().isEnabled()) {
			services.add(new ServiceDispatcher(agent));
		}
		if (agent.getServiceEvent().isEnabled()) {
			services.add(new ServiceEvent(agent));
		}
		if (agent.getServiceExecution().isEnabled()) {
			services.add(new ServiceExecution(agent));
		}
		if (agent.getServiceReport().isEnabled()) {
			services.add(new ServiceReport(agent));
		}
		return services;
	}
}
