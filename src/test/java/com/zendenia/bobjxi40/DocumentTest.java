/*
 * Checks BI 4 document browsing and validation: before each test a BoSession logs on to the CMS
 * data under example/bi4-cms, and after it the session logs out. The finder tests walk from the
 * root folders into a folder by passing the parent wrapper back in, and read a document's prompts,
 * list of values and first value through a DocumentManager given its finder. The validation tests
 * start an Equinox host and run the validation manager on a configuration and then on a task,
 * expecting refusal until each required field is filled.
 */
package com.zendenia.bobjxi40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zendenia.bobjxi40.bo.IBobjXi40ObjectWrapper;
import com.zendenia.bobjxi40.bo.SAPPromptValue;
import com.zendenia.bobjxi40.bo.SAPPromptWrapper;
import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.bobjxi40.exceptions.BobjXi40ServerException;
import com.zendenia.core.App;
import com.zendenia.core.exceptions.AgileValidationException;
import com.zendenia.core.repository.bo.DummyConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.validation.ValidationMgr;
import com.zendenia.core.variable.Variable;
import com.zendenia.test.EquinoxHost;
import com.zendenia.util.DataEncrypter;
import com.zendenia.util.ExceptionUtil;

/**
 * The BI 4 documents as the task's editor reads them, and the task's validation rules.
 */
public class DocumentTest {

	/**
	 * JUnit 4 creates a new test instance per test method, so each test gets its own session.
	 */
	private final BoSession session = new BoSession();

	@Before
	public void logon() throws Exception {
		// The property is set before each logon so openSession reads the example CMS.
		System.setProperty("bi4.standin.home", "example/bi4-cms");
		session.openSession("Administrator", "Secret123", "localhost", "6405", 1000);
	}

	@After
	public void logout() throws Exception {
		session.logout();
	}

	/**
	 * Reduces wrappers to their display text so lists can be compared with assertEquals and
	 * containsAll.
	 */
	private static List<String> names(List<IBobjXi40ObjectWrapper> objects) {
		List<String> names = new ArrayList<String>();
		for (IBobjXi40ObjectWrapper object : objects) {
			names.add(object.getText());
		}
		return names;
	}

	@Test
	public void documentFinderListsTheDocumentsOfAFolder() throws Exception {
		DocumentFinder finder = new DocumentFinder();
		// A null parent gives the top level; the single root, Sales, is then passed back in to
		// list its children.
		List<IBobjXi40ObjectWrapper> roots = finder.getInfoObjectTree(session, null);
		assertEquals(List.of("Sales"), names(roots));
		List<String> documents = names(finder.getInfoObjectTree(session, roots.get(0)));
		// containsAll lets the folder hold further documents besides these two.
		assertTrue(documents.toString(), documents.containsAll(List.of("Orders", "Revenue by Region")));
	}

	@Test
	public void documentManagerReadsThePromptsAndTheirListsOfValues() throws Exception {
		DocumentManager manager = new DocumentManager();
		DocumentFinder finder = new DocumentFinder();
		// The finder is set on the manager before getPrompts is called.
		manager.setFinder(finder);
		List<SAPPromptWrapper> prompts = manager.getPrompts(session, finder.findByPath(session, "Sales/Revenue by Region"));

		assertEquals(1, prompts.size());
		SAPPromptWrapper prompt = prompts.get(0);
		assertEquals("Select Region:", prompt.getName());
		assertTrue(prompt.getAllowMultiValues());
		assertEquals(3, prompt.getLOVInformation().size());
		// The first of the prompt's stored values is read as its default.
		SAPPromptValue defaultValue = prompt.getPrompt().getPromptValues().iterator().next();
		assertEquals("North", defaultValue.getPromptValue().getValue());
	}

	@Test(expected = BobjXi40ServerException.class)
	public void aWrongPasswordIsRefused() throws Exception {
		// A separate session is used so the one from @Before stays logged on and @After can still
		// log it out.
		new BoSession().openSession("Administrator", "wrong", "localhost", "6405", 1000);
	}

	/**
	 * Passes only when validation throws AgileValidationException; any other exception propagates
	 * and fails the test, and acceptance fails with the entity in the message.
	 */
	private static void assertRefused(AgileEntity entity) throws Exception {
		try {
			App.getValidationMgr().validateObject(ValidationMgr.OBJECT, entity);
			fail("accepted " + entity);
		} catch (AgileValidationException expected) {
		}
	}

	@Test
	public void aConfigurationWithoutAPasswordIsRefused() throws Exception {
		// The Equinox host is started before App.getValidationMgr is used.
		EquinoxHost.start();
		ObjConfigurationBobjXi40 configuration = new ObjConfigurationBobjXi40("cms", new DummyConnection());
		configuration.setUsername("Administrator");
		configuration.setCmsName("localhost");
		try {
			App.getValidationMgr().validateObject(ValidationMgr.OBJECT, configuration);
			fail("accepted without a password");
		} catch (AgileValidationException expected) {
			// The exact root cause message is compared, so any change to that text breaks this
			// test.
			assertEquals("Password required", ExceptionUtil.getRootCause(expected).getMessage());
		}
	}

	@Test
	public void anEmptyFieldIsRefused() throws Exception {
		EquinoxHost.start();
		DummyConnection connection = new DummyConnection();
		ObjConfigurationBobjXi40 configuration = new ObjConfigurationBobjXi40("cms", connection);
		configuration.setUsername("Administrator");
		// The password is set encrypted, so the missing CMS name is the only empty field when the
		// next check refuses.
		configuration.setPassword(DataEncrypter.getInstance().encryptString("Secret123"));
		assertRefused(configuration);
		configuration.setCmsName("localhost");
		// With the CMS name set the same configuration must pass; validateObject throwing here
		// fails the test.
		App.getValidationMgr().validateObject(ValidationMgr.OBJECT, configuration);

		TaskBobjXi40 task = new TaskBobjXi40(connection);
		task.setConfiguration(configuration);
		// The task has a valid configuration but no path, so it must be refused; once setPath is
		// called it passes.
		assertRefused(task);
		task.setPath(new Variable("Sales/Revenue by Region"));
		App.getValidationMgr().validateObject(ValidationMgr.OBJECT, task);
	}
}
