/*
 * Drives each background service of one started agent through a single run() call and checks what
 * that run leaves in the repository. startedAgent connects the test repository, enables the
 * dispatcher, event, execution and report services, persists the agent and starts it once for the
 * whole class. Every test then builds its own objects on that shared connection and agent, so
 * objects from all tests sit side by side in one repository. forcedReportTask prepares a forced,
 * dispatched BI 4 report task that two tests reuse. The lastInstance overloads, logCount and
 * waitForStatus read instances and log entries back, polling up to TIMEOUT where the result
 * appears only after run() has returned.
 */
package com.zendenia.core.agent.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.bobjxi40.bo.SAPPrompt;
import com.zendenia.bobjxi40.bo.SAPPromptValue;
import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.bobjxi40.enumeration.EnmReportFormat;
import com.zendenia.bobjxi40.factory.ObjFactoryBobjXi40;
import com.zendenia.core.App;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.dao.ITransaction;
import com.zendenia.core.businesslogic.IBusinessLogicInternal;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.dispatcher.DispatcherMgr;
import com.zendenia.core.enumeration.EnmEventLogicType;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.variable.Variable;
import com.zendenia.core.variable.VariableProtected;
import com.zendenia.test.TestRepository;
import com.zendenia.util.DataEncrypter;

/**
 * One run of each service of a started agent, as its timer runs it. The repository has no valid
 * licence key, so the dispatcher finds no licensed thread; a task runs from an instance set
 * DISPATCHED to the agent behind that check.
 */
public class ServicesTest {

	/**
	 * Upper bound in milliseconds, 60 seconds, for each polling loop. The loops sleep 200 ms
	 * between checks, so they make at most about 300 checks before the final assert decides.
	 */
	private static final long TIMEOUT = 60000;

	/**
	 * Set once in startedAgent and read by every test and helper, so all objects are created and
	 * looked up on this one connection.
	 */
	private static IConnection connection;
	private static ObjAgent agent;
	private static IBusinessLogicInternal facade;

	@BeforeClass
	public static void startedAgent() throws Exception {
		// Set before anything connects, so code that reads this property during connection or
		// agent start already sees it.
		System.setProperty("bi4.standin.home", "example/bi4-cms");
		connection = TestRepository.connection("services");
		App.getConnectionMgr().connect(connection);
		TestRepository.create(connection);
		facade = App.getBusinessLogicInternal();
		agent = ObjFactory.createAgent("services-agent", connection);
		// All four services are enabled before the agent is persisted and started, so the started
		// agent carries them enabled.
		agent.getServiceDispatcher().setEnabled(true);
		agent.getServiceEvent().setEnabled(true);
		agent.getServiceExecution().setEnabled(true);
		agent.getServiceReport().setEnabled(true);
		facade.persist(agent);
		// startAgent returns the agent to work with, and the field is replaced by it, so later
		// tests and helpers use the returned object.
		agent = facade.startAgent(agent);
	}

	/**
	 * A BI 4 report task of the agent, in a group of its own, forced and dispatched by two runs of
	 * the dispatcher service.
	 */
	private static ObjTaskDefinition<TaskBobjXi40> forcedReportTask(String name, File output) throws Exception {
		// Connection settings for the report server. The password is stored as the result of
		// DataEncrypter.encryptString rather than as the plain string.
		ObjConfigurationBobjXi40 configuration = new ObjConfigurationBobjXi40(name + " CMS", connection);
		configuration.setCmsName("localhost");
		configuration.setPort("6405");
		configuration.setUsername("Administrator");
		configuration.setPassword(DataEncrypter.getInstance().encryptString("Secret123"));
		ObjTaskDefinition<TaskBobjXi40> task = ObjFactoryBobjXi40.createTaskBobjXi40(name, connection);
		TaskBobjXi40 report = task.getTaskImplementation();
		report.setConfiguration(configuration);
		// The first setPath names the report document to run, and the second, keyed by PDF, names
		// the file the PDF instance is written to.
		report.setPath(new Variable("Sales/Revenue by Region"));
		report.setDocumentKind(EnmReportFormat.WEBI);
		report.setInstanceFormat(EnmReportFormat.PDF);
		report.setInstanceName(new Variable(name));
		report.setPath(EnmReportFormat.PDF, new VariableProtected(output.getAbsolutePath()));
		// One prompt with the single value "North" is attached, so the report runs without asking
		// for input.
		SAPPrompt prompt = new SAPPrompt("Select Region:", connection);
		SAPPromptValue value = new SAPPromptValue("North", connection);
		value.setPromptValue(new Variable("North"));
		prompt.addPromptValue(value);
		report.addPrompt(prompt);
		ObjGroup group = ObjFactory.createGroup(name + " group", connection);
		group.addExecutionUnit(task);
		// The task joins the agent's managed tasks before anything is persisted, and
		// configuration, group and task are persisted together in one call.
		agent.addManagedTask(task);
		facade.persist(configuration, group, task);

		// Forces the group, then runs one ServiceDispatcher twice on the agent. Both dispatcher
		// runs are needed before the task reaches the state the callers read, for example WAITING
		// in the first test.
		facade.forceExecutionUnitExecutionSingle(group);
		ServiceDispatcher dispatcher = new ServiceDispatcher(agent);
		dispatcher.run();
		dispatcher.run();
		return task;
	}

	/**
	 * Passes the task through initializeAll and takes the last instance of the result. Polling
	 * loops call this anew on every check.
	 */
	private static ExecutionUnitInstance lastInstance(ObjTaskDefinition<?> task) throws Exception {
		return facade.getLastInstance(facade.initializeAll(task));
	}

	private static EventInstance lastInstance(ObjEvent event) throws Exception {
		return facade.getLastInstance(facade.initializeAll(event));
	}

	/**
	 * Counts the instance's log entries that contain the text, inside a transaction opened on the
	 * connection. The finally block rolls that transaction back if it is still active, so nothing
	 * is left open or committed, even when the count throws.
	 */
	private static int logCount(Instance instance, String text) throws Exception {
		ITransaction transaction = App.getConnectionMgr().getTransaction(connection);
		try {
			return App.getLogMgr().countByInstanceReferenceContainingText(instance, text);
		} finally {
			transaction.rollbackIfActive();
		}
	}

	@Test
	public void theDispatcherStartsAForcedGroupAndItsTaskWaitsForALicensedThread() throws Exception {
		// A temporary file is passed as the output, but this test only checks that the task waits
		// and that the dispatcher logged the lack of a thread.
		ObjTaskDefinition<TaskBobjXi40> task = forcedReportTask("waiting", File.createTempFile("waiting", ".pdf"));

		ExecutionUnitInstance instance = lastInstance(task);
		assertEquals(EnmInstanceStatus.WAITING, instance.retrieveStatus());
		assertTrue(logCount(instance, DispatcherMgr.NO_THREAD_AVAILABLE) > 0);
	}

	@Test
	public void theExecutionServiceRunsATaskDispatchedToItsAgent() throws Exception {
		File output = File.createTempFile("executed", ".pdf");
		ObjTaskDefinition<TaskBobjXi40> task = forcedReportTask("executed", output);
		// Compared with the previous test, this explicit dispatch to the agent is the only added
		// step. Without it, the task would stay WAITING as it does there.
		facade.dispatchTaskOnAgent(task, agent);

		new ServiceExecution(agent).run();

		// Waits until the status is final or TIMEOUT has passed. The assert that follows then
		// reports the last status seen instead of leaving the test hanging.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!lastInstance(task).retrieveStatus().isFinalStatus() && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals(EnmInstanceStatus.SUCCESS, lastInstance(task).retrieveStatus());
		// createTempFile leaves the file empty, so a non-zero length shows the report output was
		// written to that path.
		assertTrue(output.length() > 0);
	}

	/**
	 * Unlike the loop in the execution test, this waits for one exact status rather than any final
	 * one. On timeout, assertEquals fails with the expected and actual status.
	 */
	private static void waitForStatus(ObjEvent event, EnmInstanceStatus status) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!status.equals(lastInstance(event).retrieveStatus()) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertEquals(status, lastInstance(event).retrieveStatus());
	}

	@Test
	public void theEventServiceTurnsADueTimeEventOnACalendarTrue() throws Exception {
		File dates = File.createTempFile("dates", ".txt");
		// A single date, written as one line of the file, fills a new calendar named holidays,
		// which the event then uses.
		Files.write(dates.toPath(), "2031-01-01".getBytes());
		facade.createAndFillCalendarWithDates(dates.getPath(), "holidays", connection);
		ObjEventTime event = ObjFactory.createEventTime("due", connection);
		// A start five seconds in the past makes the event due by the time the event service runs.
		event.setStartDate(new Date(System.currentTimeMillis() - 5000));
		event.setCalendar(facade.findUniqueByName("holidays", ObjCalendar.class, connection));
		agent.addManagedEvent(event);
		facade.persist(event);

		new ServiceEvent(agent).run();

		waitForStatus(event, EnmInstanceStatus.TRUE);
	}

	@Test
	public void theEventServiceTurnsALogicEventTrueAndTheDispatcherStartsWhatItTriggers() throws Exception {
		ObjEventExternal first = ObjFactory.createEventExternal("first", connection);
		ObjEventExternal second = ObjFactory.createEventExternal("second", connection);
		ObjEventLogic both = ObjFactory.createEventLogic("both", EnmEventLogicType.LOGICAL_AND, connection);
		both.addParticipant(first);
		both.addParticipant(second);
		ObjGroup triggered = ObjFactory.createGroup("triggered", connection);
		both.addTriggers(triggered);
		agent.addManagedEvent(both);
		facade.persist(first, second, triggered, both);
		// Both participants are set TRUE, without forcing a repeated record, before the service
		// runs. The event combines them with LOGICAL_AND, so it needs both.
		facade.updateStatus(first, EnmInstanceStatus.TRUE, false);
		facade.updateStatus(second, EnmInstanceStatus.TRUE, false);

		new ServiceEvent(agent).run();
		waitForStatus(both, EnmInstanceStatus.TRUE);
		// A second run and a one-second pause follow the change to TRUE, and the event must still
		// be TRUE afterwards.
		new ServiceEvent(agent).run();
		Thread.sleep(1000);
		assertEquals(EnmInstanceStatus.TRUE, lastInstance(both).retrieveStatus());

		// One dispatcher run must start the group the TRUE logic event triggers. Its status is
		// read directly from the group object here.
		new ServiceDispatcher(agent).run();
		assertEquals(EnmInstanceStatus.RUNNING, facade.getLastInstance(triggered).retrieveStatus());
	}

	@Test
	public void theReportServiceKeepsItselfAlive() throws Exception {
		// Snapshot taken before the run. The 10 ms sleep keeps the new alive date strictly after
		// the old one, even on a coarse clock.
		ObjService before = facade.initialize(agent.getServiceReport());

		Thread.sleep(10);
		new ServiceReport(agent).run();

		ObjService after = facade.initialize(agent.getServiceReport());
		assertTrue(after.getLastAliveDate().after(before.getLastAliveDate()));
		assertTrue(after.isAlive());
	}
}
