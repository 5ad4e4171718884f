/*
 * Runs BI 4 report tasks end to end on a test repository. Setup creates the repository once, then
 * persists and starts one agent; each test builds a configuration, a report task with prompts and
 * an export path, and a group holding the task, all persisted and recorded in a shared map. run()
 * forces the group, dispatches until the task waits for a thread, dispatches the task directly to
 * the agent, then schedules and joins its job and returns the reloaded last instance. Tests then
 * check the written PDF or Excel file, the instance status and its log lines.
 */
package com.zendenia.bobjxi40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.jobs.Job;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.zendenia.bobjxi40.bo.SAPPrompt;
import com.zendenia.bobjxi40.bo.SAPPromptValue;
import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.bobjxi40.enumeration.EnmReportFormat;
import com.zendenia.bobjxi40.factory.ObjFactoryBobjXi40;
import com.zendenia.core.App;
import com.zendenia.core.CorePlugin;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.base.dao.ITransaction;
import com.zendenia.core.businesslogic.IBusinessLogicInternal;
import com.zendenia.core.dispatcher.DispatcherMgr;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.variable.Variable;
import com.zendenia.core.variable.VariableProtected;
import com.zendenia.core.variable.bo.DynamicEntry;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.test.TestRepository;
import com.zendenia.util.DataEncrypter;

/**
 * A BI 4 report task run end to end against the BI 4 stand-in (example/bi4-cms), from an instance
 * set DISPATCHED through the facade, as the dispatcher would leave it.
 */
public class ReportRunTest {

	/**
	 * Set once in repository() and shared by every test: the repository connection and the started
	 * agent.
	 */
	private static IConnection connection;
	private static ObjAgent agent;
	/**
	 * Maps each task to the group created with it so run() can force that group; entries stay for
	 * the whole class.
	 */
	private static final Map<ObjTaskDefinition<?>, ObjGroup> groups = new HashMap<ObjTaskDefinition<?>, ObjGroup>();

	@BeforeClass
	public static void repository() throws Exception {
		System.setProperty("bi4.standin.home", "example/bi4-cms");
		connection = TestRepository.connection("bi4");
		// The connection is registered with the manager before the schema is created and the agent
		// persisted.
		App.getConnectionMgr().connect(connection);
		TestRepository.create(connection);
		agent = ObjFactory.createAgent("bi4-agent", connection);
		App.getBusinessLogicInternal().persist(agent);
		// The field is replaced with what startAgent returns, and that agent is the one given the
		// tasks and the dispatch calls.
		agent = App.getBusinessLogicInternal().startAgent(agent);
	}

	private static ObjTaskDefinition<TaskBobjXi40> task(String name, String password, EnmReportFormat format, File output, String... regions)
			throws Exception {
		// Uses format for both the instance and the export, and the file's absolute path as the
		// output.
		return task(name, password, format, format, output.getAbsolutePath(), regions);
	}

	private static ObjTaskDefinition<TaskBobjXi40> task(String name, String password, EnmReportFormat format, EnmReportFormat exportFormat,
			String output, String... regions) throws Exception {
		// Always the Sales/Revenue by Region Web Intelligence document, with one Select Region:
		// prompt holding the given regions.
		return task(name, password, "Sales/Revenue by Region", EnmReportFormat.WEBI, format, exportFormat, output, prompt("Select Region:", regions));
	}

	/**
	 * Each value becomes one prompt value named after it and added in order; no values gives an
	 * empty prompt.
	 */
	private static SAPPrompt prompt(String name, String... values) {
		SAPPrompt prompt = new SAPPrompt(name, connection);
		for (String value : values) {
			SAPPromptValue promptValue = new SAPPromptValue(value, connection);
			promptValue.setPromptValue(new Variable(value));
			prompt.addPromptValue(promptValue);
		}
		return prompt;
	}

	/**
	 * The configuration gets an encrypted password; the task gets path, document kind, instance
	 * format and name, an export path and the prompts, then a group and the agent's management
	 * before everything is persisted.
	 */
	private static ObjTaskDefinition<TaskBobjXi40> task(String name, String password, String document, EnmReportFormat kind, EnmReportFormat format,
			EnmReportFormat exportFormat, String output, SAPPrompt... prompts) throws Exception {
		ObjConfigurationBobjXi40 configuration = new ObjConfigurationBobjXi40(name + " CMS", connection);
		configuration.setCmsName("localhost");
		configuration.setPort("6405");
		configuration.setUsername("Administrator");
		configuration.setPassword(DataEncrypter.getInstance().encryptString(password));
		ObjTaskDefinition<TaskBobjXi40> task = ObjFactoryBobjXi40.createTaskBobjXi40(name, connection);
		TaskBobjXi40 report = task.getTaskImplementation();
		report.setConfiguration(configuration);
		report.setPath(new Variable(document));
		report.setDocumentKind(kind);
		report.setInstanceFormat(format);
		report.setInstanceName(new Variable(name));
		// A PDF export path is held in a VariableProtected, any other format in a plain Variable.
		report.setPath(exportFormat, EnmReportFormat.PDF.equals(exportFormat) ? new VariableProtected(output) : new Variable(output));
		for (SAPPrompt prompt : prompts) {
			report.addPrompt(prompt);
		}
		ObjGroup group = ObjFactory.createGroup(name + " group", connection);
		group.addExecutionUnit(task);
		agent.addManagedTask(task);
		// Configuration, group and task are persisted in one call, after the group and agent links
		// are set.
		App.getBusinessLogicInternal().persist(configuration, group, task);
		groups.put(task, group);
		return task;
	}

	/**
	 * The operator forces the task's group, the dispatcher starts it and finds no licensed thread
	 * for the task; the task is then set DISPATCHED to the agent, behind that check, and run.
	 */
	private static ExecutionUnitInstance run(ObjTaskDefinition<TaskBobjXi40> task) throws Exception {
		IBusinessLogicInternal facade = App.getBusinessLogicInternal();
		facade.forceExecutionUnitExecutionSingle(groups.get(task));
		// Two dispatch rounds; the assertions below require that the task's last instance is then
		// WAITING, with at least one NO_THREAD_AVAILABLE line in its log.
		facade.dispatch(agent);
		facade.dispatch(agent);
		ExecutionUnitInstance waiting = facade.getLastInstance(facade.initializeAll(task));
		assertEquals(EnmInstanceStatus.WAITING, waiting.retrieveStatus());
		assertTrue(logCount(waiting, DispatcherMgr.NO_THREAD_AVAILABLE) > 0);
		facade.dispatchTaskOnAgent(task, agent);
		// The task is initialized again to get its last instance as it stands after the direct
		// dispatch.
		ExecutionUnitInstance instance = facade.getLastInstance(facade.initializeAll(task));
		// The job is built for the instance prepared by initializeForExecution; join blocks until
		// it ends, so the status read next is final.
		Job job = CorePlugin.getJobInstanceRegistry().getNewJobForInstance(facade.initializeForExecution(instance));
		job.schedule();
		job.join();
		// The instance is read once more so the returned status is the one the job left.
		return facade.getLastInstance(facade.initializeAll(task));
	}

	private static int logCount(ExecutionUnitInstance instance, String text) throws Exception {
		// The count runs inside a transaction that is rolled back in finally, so nothing stays
		// open even when the count throws.
		ITransaction transaction = App.getConnectionMgr().getTransaction(connection);
		try {
			return App.getLogMgr().countByInstanceReferenceContainingText(instance, text);
		} finally {
			transaction.rollbackIfActive();
		}
	}

	@Test
	public void aDispatchedReportTaskWritesTheReportWithItsPromptValues() throws Exception {
		// createTempFile leaves an empty file that the run must fill.
		File output = File.createTempFile("revenue", ".pdf");
		ObjTaskDefinition<TaskBobjXi40> task = task("revenue", "Secret123", EnmReportFormat.PDF, output, "North", "South");

		ExecutionUnitInstance instance = run(task);

		assertEquals(EnmInstanceStatus.SUCCESS, instance.retrieveStatus());
		String text = new PdfTextExtractor(new PdfReader(output.getAbsolutePath())).getTextFromPage(1);
		// Only the two chosen regions may appear; East being absent shows the prompt values
		// filtered the report.
		assertTrue(text, text.contains("North") && text.contains("South") && !text.contains("East"));
	}

	/**
	 * The report path, expanded through the facade for the implementation of the task as the
	 * facade hands it out, and by the run, is the one given by the entry.
	 */
	@SuppressWarnings("unchecked")
	private static void assertWrittenTo(File report, ObjTaskDefinition<TaskBobjXi40> task) throws Exception {
		IBusinessLogicInternal facade = App.getBusinessLogicInternal();
		// The task is reloaded by name so the check uses the stored copy rather than the object
		// built in this test.
		ObjTaskDefinition<TaskBobjXi40> stored = facade.findUniqueByName(task.getName(), ObjTaskDefinition.class, connection);
		facade.expand(stored.getTaskImplementation(), stored);
		// Expansion must resolve the braces, e.g. {OUT}/context.pdf with OUT set to dir becomes
		// dir/context.pdf, equal to report.getPath().
		assertEquals(report.getPath(), stored.getTaskImplementation().getPath(EnmReportFormat.PDF));
		assertEquals(EnmInstanceStatus.SUCCESS, run(task).retrieveStatus());
		// The run must also have written a file of nonzero length at that path.
		assertTrue(report.length() > 0);
	}

	@Test
	public void aReportPathUsesAnEntryOfItsTask() throws Exception {
		File dir = Files.createTempDirectory("context").toFile();
		// {OUT} refers to the entry created next, whose context is set to this task.
		ObjTaskDefinition<TaskBobjXi40> task = task("context", "Secret123", EnmReportFormat.PDF, EnmReportFormat.PDF, "{OUT}/context.pdf", "North");
		StaticEntry out = ObjFactory.createStaticEntry("OUT", dir.getPath(), connection);
		out.setContext(task);
		App.getBusinessLogicInternal().persist(out);

		assertWrittenTo(new File(dir, "context.pdf"), task);
	}

	@Test
	public void aReportPathUsesADynamicEntryThatReadsAStaticEntryThroughAwf() throws Exception {
		File dir = Files.createTempDirectory("dynamic").toFile();
		ObjTaskDefinition<TaskBobjXi40> task = task("dynamic", "Secret123", EnmReportFormat.PDF, EnmReportFormat.PDF, "{DYNAMIC_DIR}/dynamic.pdf",
				"North");
		// BASE_DIR is a static entry with no context set; DYNAMIC_DIR is a script that reads
		// BASE_DIR through AWF, so {DYNAMIC_DIR} expands to dir.
		App.getBusinessLogicInternal().persist(ObjFactory.createStaticEntry("BASE_DIR", dir.getPath(), connection),
				new DynamicEntry("DYNAMIC_DIR", "x = AWF.readEntry('BASE_DIR').getValue();", connection));

		assertWrittenTo(new File(dir, "dynamic.pdf"), task);
	}

	@Test
	public void aCrystalRangePromptReadBackRunsFromItsFirstValueToItsSecond() throws Exception {
		File output = File.createTempFile("orders", ".pdf");
		SAPPrompt months = prompt("Month Range", "1", "4");
		// uuids whose hash order is the reverse of the order the values were added in
		Iterator<SAPPromptValue> values = months.getPromptValues().iterator();
		values.next().setUuid("b");
		values.next().setUuid("a");
		// Orders is a Crystal Reports document, given a Country prompt of France along with the
		// month range.
		ObjTaskDefinition<TaskBobjXi40> task = task("orders", "Secret123", "Sales/Orders", EnmReportFormat.CRYSTAL_REPORT, EnmReportFormat.PDF,
				EnmReportFormat.PDF, output.getAbsolutePath(), prompt("Country", "France"), months);

		// Success with both 100 and 250 on page one requires the range read back from 1 to 4
		// despite the reversed uuid order.
		assertEquals(EnmInstanceStatus.SUCCESS, run(task).retrieveStatus());
		String text = new PdfTextExtractor(new PdfReader(output.getAbsolutePath())).getTextFromPage(1);
		assertTrue(text, text.contains("100") && text.contains("250"));
	}

	@Test
	public void aWrongPasswordEndsInFailureWithTheServersMessageInTheLog() throws Exception {
		// An .xls file, exported through the single-format helper with EXCEL for both instance and
		// export.
		File output = File.createTempFile("refused", ".xls");
		ObjTaskDefinition<TaskBobjXi40> task = task("refused", "wrong", EnmReportFormat.EXCEL, output, "North");

		ExecutionUnitInstance instance = run(task);

		assertEquals(EnmInstanceStatus.FAILURE, instance.retrieveStatus());
		// The temp file starts empty, so a size of zero shows the failed run wrote nothing.
		assertEquals(0, Files.size(output.toPath()));
		// The server's refusal text must be copied into this instance's log.
		assertTrue(logCount(instance, "user name or password is not valid") > 0);
	}

	@Test
	public void aWebiInstanceIsExportedToTheAskedFormat() throws Exception {
		File output = File.createTempFile("north", ".xls");
		// The instance stays Web Intelligence and is exported to Excel; the file is read as UTF-8
		// text, so only North must appear in it.
		ObjTaskDefinition<TaskBobjXi40> task = task("north", "Secret123", EnmReportFormat.WEBI, EnmReportFormat.EXCEL, output.getAbsolutePath(), "North");

		assertEquals(EnmInstanceStatus.SUCCESS, run(task).retrieveStatus());
		String text = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("North") && !text.contains("South"));
	}

	@Test
	public void aPromptValueOutsideItsListOfValuesFailsTheRun() throws Exception {
		File output = File.createTempFile("west", ".pdf");
		// West lies outside the prompt's list of values, so the run must fail and leave the file
		// empty.
		ObjTaskDefinition<TaskBobjXi40> task = task("west", "Secret123", EnmReportFormat.PDF, output, "West");

		assertEquals(EnmInstanceStatus.FAILURE, run(task).retrieveStatus());
		assertEquals(0, Files.size(output.toPath()));
	}
}
