/*
 * Checks moving a workflow between repositories. Setup fills one source repository with a group
 * and two tasks sharing a configuration, an entry whose context is each task, a calendar with
 * dates read from a file, and further objects. The tests then export it to XML and import it into
 * a fresh repository, load an export as a Workflow, change it and merge the diff back into the
 * source, and export execution history and import it into a copy. objects() renders a repository
 * as a sorted set of strings. Two repositories compare equal only when the same objects, with the
 * same UUIDs, entries and dates, exist in both.
 */
package com.zendenia.core.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.core.App;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.Workflow;
import com.zendenia.core.transfer.WorkflowUtil;
import com.zendenia.core.variable.bo.StaticEntry;
import com.zendenia.test.TestRepository;
import com.zendenia.test.Workflows;

/**
 * Workflows written to XML and read back, merged from a changed copy, and the execution history
 * exported and imported.
 */
public class WorkflowTransferTest {

	private static IBusinessLogicInternal facade;
	private static IConnection source;
	/**
	 * Kept so the history test can set this event's status.
	 */
	private static ObjEventExternal external;

	@BeforeClass
	public static void createSource() throws Exception {
		// The source is connected and created before the facade persists anything on it.
		source = TestRepository.connection("blXmlSource");
		App.getConnectionMgr().connect(source);
		TestRepository.create(source);
		facade = App.getBusinessLogicInternal();
		ObjGroup group = ObjFactory.createGroup("xGroup", source);
		facade.persist(group);
		external = ObjFactory.createEventExternal("xExternal", source);
		facade.persist(external);
		facade.persist(ObjFactory.createCalendar("xCalendar", source), ObjFactory.createStaticEntry("xEntry", "1", source),
				ObjFactory.createResource("xResource", source), ObjFactory.createAgent("xAgent", source));
		ObjConfigurationBobjXi40 configuration = Workflows.configuration("xCms", source);
		StaticEntry host = ObjFactory.createStaticEntry("HOST", "srv", source);
		// Each entry's context is a task built by Workflows.task. The tasks are reached through
		// getContext and persisted in the next call, after the configuration and before the
		// entries.
		host.setContext(Workflows.task("xExtract", group, configuration));
		StaticEntry port = ObjFactory.createStaticEntry("PORT", "6405", source);
		port.setContext(Workflows.task("xLoad", group, configuration));
		facade.persist(configuration, host.getContext(), port.getContext(), host, port);
		// Dates are written to a temporary file, one per line, and loaded into the stored
		// xCalendar.
		File dates = File.createTempFile("dates", ".txt");
		Files.write(dates.toPath(), "2030-12-25\n2031-01-01".getBytes());
		facade.addDatesCalendarFromFile(dates.getPath(), facade.findUniqueByName("xCalendar", ObjCalendar.class, source), false, true);
	}

	private static IConnection emptyRepository(String name) throws Exception {
		IConnection connection = TestRepository.connection(name);
		App.getConnectionMgr().connect(connection);
		// The connection is connected before createEmptyRepository runs on it, as in createSource.
		facade.createEmptyRepository(connection);
		return connection;
	}

	/** The workflow objects, with the static entries of each unit's context and the dates of each calendar. */
	private static Set<String> objects(IConnection connection) throws Exception {
		// The TreeSet sorts and de-duplicates the strings, so the order of findAllWorkflowObjects
		// does not affect the comparison.
		Set<String> objects = new TreeSet<String>();
		for (Obj obj : facade.findAllWorkflowObjects(connection)) {
			String details = "";
			// Execution units carry their context entries, and calendars carry their dates as
			// sorted year-month-day strings from %tF. Every other object has empty details.
			if (obj instanceof ObjExecutionUnit) {
				details = facade.getStaticEntriesWithContext((ObjExecutionUnit) obj).toString();
			} else if (obj instanceof ObjCalendar) {
				details = new TreeSet<String>(facade.getDatesCalendar((ObjCalendar) obj).stream()
						.map(date -> String.format("%tF", date.getDate())).collect(Collectors.toList())).toString();
			}
			// The UUID is part of each string, so the import must keep the source's UUIDs for the
			// sets to match.
			objects.add(obj.getClass().getSimpleName() + " " + obj.getName() + " " + obj.getUuid() + " " + details);
		}
		return objects;
	}

	@Test
	public void aWorkflowExportedToXmlIsImportedWhole() throws Exception {
		File file = File.createTempFile("workflow", ".xml");
		facade.exportToXML(source, file.getPath(), null);
		IConnection target = emptyRepository("blXmlTarget");
		facade.importFromXML(file.getPath(), null, target, null);
		assertEquals(objects(source), objects(target));
	}

	@Test
	public void aChangedCopyOfTheWorkflowIsMerged() throws Exception {
		File file = File.createTempFile("workflow", ".xml");
		facade.exportToXML(source, file.getPath(), null);
		// The loaded Workflow is a separate in-memory copy; the source is unchanged until
		// mergeWorkflow runs.
		Workflow changed = facade.loadWorkflow(file);
		for (AgileEntity entity : changed.getWorklowObjects()) {
			if (entity instanceof ObjCalendar && "xCalendar".equals(((Obj) entity).getName())) {
				((Obj) entity).setDescription("holidays");
			}
		}
		// The new calendar exists only in the loaded copy, so the diff must carry it as an
		// addition.
		changed.add(ObjFactory.createCalendar("xNew", source));

		// The diff compares the changed copy with the full workflow of the source and is merged
		// into the source.
		facade.mergeWorkflow(WorkflowUtil.diff(changed, facade.loadFullWorkflow(source)), source, null);
		assertEquals("holidays", facade.findUniqueByName("xCalendar", ObjCalendar.class, source).getDescription());
		// No assertion follows; the lookup itself is the only check on xNew.
		facade.findUniqueByName("xNew", ObjCalendar.class, source);
	}

	@Test
	public void theHistoryExportedIsImportedIntoACopyOfTheWorkflow() throws Exception {
		// Sets a status so that there is history to export.
		facade.updateStatus(external, EnmInstanceStatus.TRUE, false);
		File file = File.createTempFile("workflow", ".xml");
		facade.exportToXML(source, file.getPath(), null);
		IConnection copy = emptyRepository("blHistoryCopy");
		facade.importFromXML(file.getPath(), null, copy, null);

		File dir = Files.createTempDirectory("ehistory").toFile();
		// The window runs from the epoch to one minute ahead, covering all history recorded so
		// far.
		facade.exportEHistory(source, dir, new Date(0), new Date(System.currentTimeMillis() + 60000), null);
		// Exporting the history leaves the source event's status as it was.
		assertEquals(EnmInstanceStatus.TRUE, facade.getStatus(facade.initializeAll(external)));
		facade.importEHistory(copy, dir, null);

		ObjEventExternal copied = facade.findUniqueByName("xExternal", ObjEventExternal.class, copy);
		// The event of the same name in the copy has one instance entry after the import; at most
		// 10 are asked for.
		assertEquals(1, facade.getInstanceEntries(copied, 10).size());
		assertTrue(dir.list().length > 0);
	}
}
