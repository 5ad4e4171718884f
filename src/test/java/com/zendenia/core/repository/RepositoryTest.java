/*
 * Checks repository lifecycles through the connection manager that App hands out. One case shows
 * that creating a repository with an expired built-in key fails and stores no users. Another
 * creates, validates, reconnects and drops a repository. Two more show that saved credentials are
 * encrypted on disk, and that a key set in a system property gives different ciphertext from the
 * default key.
 */
package com.zendenia.core.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.codec.binary.Base32;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.ApplicationContext;
import com.zendenia.core.base.bo.Info;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.base.dao.ITransaction;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.key.bo.Key;
import com.zendenia.core.reporting.bo.HourMinute;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.test.TestRepository;
import com.zendenia.util.DataEncrypter;
import com.zendenia.util.ExceptionUtil;

/**
 * Repositories through ConnectionMgr, as the bundle joins the managers.
 */
public class RepositoryTest {

	@Test
	public void theBuiltInKeyIsRefusedOnceExpiredAndNothingIsLeft() throws Exception {
		IConnectionMgr connections = App.getConnectionMgr();
		IConnection connection = TestRepository.connection("refused");
		connections.connect(connection);
		try {
			// This call is expected to throw, and the test only passes if the root cause's message
			// mentions "expired".
			connections.createInitializedRepository(connection);
			fail("an expired key was stored");
		} catch (AgileException e) {
			assertTrue(ExceptionUtil.getRootCause(e).getMessage(), ExceptionUtil.getRootCause(e).getMessage().contains("expired"));
		}
		// A transaction is opened before querying, and rolled back in the finally block, so the
		// check leaves no open transaction behind before disconnecting.
		ITransaction transaction = connections.getTransaction(connection);
		try {
			// Zero users after the failed creation shows the refused key left no partial data
			// behind.
			assertEquals(0, App.getBaseMgr().findByClass(connection, User.class).size());
		} finally {
			transaction.rollbackIfActive();
			connections.disconnect(connection);
		}
	}

	@Test
	public void createConnectDisconnectAndDropARepository() throws Exception {
		IConnectionMgr connections = App.getConnectionMgr();
		IConnection connection = TestRepository.connection("created");
		connections.connect(connection);
		TestRepository.create(connection);

		ITransaction transaction = connections.getTransaction(connection);
		try {
			assertTrue(connections.validateConnectionForTablesMainDiagramAndBaseCalendar(connection));
			assertEquals("Base Calendar", App.getCalendarMgr().getBaseCalendar(connection).getName());
			// A freshly created repository is expected to hold two users, no keys, one Info row
			// and one calendar.
			assertEquals(2, App.getBaseMgr().findByClass(connection, User.class).size());
			assertEquals(0, App.getBaseMgr().findByClass(connection, Key.class).size());
			assertEquals(1, App.getBaseMgr().findByClass(connection, Info.class).size());
			// 24 * 60 = 1440, one HourMinute row for each minute of a day.
			assertEquals(24 * 60, connections.getDAOService(connection, IBaseDao.class).findAll(HourMinute.class).size());
			assertEquals(1, App.getBaseMgr().findByClass(connection, ObjCalendar.class).size());
		} finally {
			transaction.rollbackIfActive();
		}

		connections.disconnect(connection);
		assertFalse(connections.isConnected(connection));
		// The connection is looked up again by its name and reconnected. Connection state is then
		// checked on the original object.
		connections.connectWithTimeout(connections.getConnectionByName("created"), true);
		assertTrue(connections.isConnected(connection));

		connections.dropRepository(connection);
		// After the drop, the tables for objects must be gone even though the connection is still
		// open; only then is it disconnected.
		assertFalse(DAOFactory.getDAOFactory(connection).checkTablesForObjectsArePresent());
		connections.disconnect(connection);
	}

	@Test
	public void aSavedConnectionIsReadBackWithItsCredentialsEncrypted() throws Exception {
		IConnection saved = TestRepository.connection("saved");
		saved.setUsername("operator");
		saved.setPassword("s3cret-password");
		App.getConnectionMgr().save(saved);

		// The raw connections file is read as UTF-8 text, so a plain-text username or password in
		// it would show up as a substring.
		String file = new String(Files.readAllBytes(Paths.get(ApplicationContext.getInstance().getConnectionsPath())),
				StandardCharsets.UTF_8);
		assertFalse(file.contains("s3cret-password"));
		assertFalse(file.contains("operator"));
		// Reading the connection back through the manager must give the clear values, so
		// decryption on read reverses encryption on save.
		IConnection read = App.getConnectionMgr().getConnectionByName("saved");
		assertEquals("operator", read.getUsername());
		assertEquals("s3cret-password", read.getPassword());
		assertNotNull(read.getDriver());
	}

	@Test
	public void theKeyOfItsSettingEncryptsTheCredentialsInsteadOfTheBuiltInKey() throws Exception {
		// the key is read when the class loads, so a loader of its own loads the class again
		URL[] urls = { DataEncrypter.class.getProtectionDomain().getCodeSource().getLocation(),
				Base32.class.getProtectionDomain().getCodeSource().getLocation() };
		// The property must be set before the new loader initialises the class, and it is cleared
		// in the finally block so later tests see the default key again.
		System.setProperty(DataEncrypter.KEY_PROP, "another.awf.key!");
		// The platform parent cannot see the application class path, so DataEncrypter is defined
		// afresh from its own jar, and the commons-codec jar is listed so Base32 resolves.
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())) {
			Object encrypter = loader.loadClass(DataEncrypter.class.getName()).getMethod("getInstance").invoke(null);
			String encrypted = (String) encrypter.getClass().getMethod("encryptString", String.class).invoke(encrypter, "secret");
			assertEquals("secret", encrypter.getClass().getMethod("decryptString", String.class).invoke(encrypter, encrypted));
			// The same text encrypted by the normally loaded class, with its default key, must
			// differ from the other key's result.
			assertNotEquals(DataEncrypter.getInstance().encryptString("secret"), encrypted);
		} finally {
			System.clearProperty(DataEncrypter.KEY_PROP);
		}
	}
}
