/*
 * Checks the repository life cycle through the public facade: creating, checking, disconnecting
 * and dropping a repository, saving and deleting connection definitions, and handling licence
 * keys. Each test connects its own named repository, except the key test that uses the shared one.
 * The built-in key is expired, so the tests expect it to be refused wherever the facade checks it.
 * Only a direct DAO write can store it, and removeExpiredLicenseKeys must then remove it.
 */
package com.zendenia.core.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.base.dao.ITransaction;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.key.bo.Key;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.test.EquinoxHost;
import com.zendenia.test.TestRepository;
import com.zendenia.util.ExceptionUtil;

/**
 * Repositories, saved connections and licence keys through the facade.
 */
public class RepositoryFacadeTest {

	/** The text of the built-in community key (ConnectionMgr.initRepositoryData), expired in 2020. */
	static final String BUILT_IN_KEY = "Community Edition                                                        2010010120200101001cbf4d25e-e3dc-4112-a4d4-88ee4299b0dfPcVAFfqh82+8LvcQW0TkS//h171AIv6OEeM6T2gGstBmDGX6e6jdgm/wO+pjeMA4bEEK85dv/oZ0yIgt+TniG39Mnbi/PHvxBteTpNA2MeXYzkbCJCa2vFc6mhI8WAyG39uGwW2y/m6c/ye4nLvAW2HZLEC1tZ9PYEV7w0Lv3zU=";

	private static IBusinessLogic facade;

	@BeforeClass
	public static void startHost() throws Exception {
		// The host must be running before App hands out the facade.
		EquinoxHost.start();
		facade = App.getBusinessLogic();
	}

	/**
	 * The refusal can be wrapped, so the message is read from the root cause.
	 */
	private static void assertExpired(AgileException e) {
		String message = ExceptionUtil.getRootCause(e).getMessage();
		assertTrue(message, message.contains("expired"));
	}

	@Test
	public void createRepositoryIsRefusedWhileTheBuiltInKeyIsExpired() throws Exception {
		IConnection connection = TestRepository.connection("blRefused");
		facade.connect(connection);
		try {
			// Creating a repository stores the built-in key, and since that key is expired the
			// whole creation is refused.
			facade.createRepository(connection);
			fail("the expired built-in key was stored");
		} catch (AgileException e) {
			assertExpired(e);
		}
		// Neither the calendar nor the key is left behind by the refused creation.
		assertTrue(facade.findByClass(connection, ObjCalendar.class).isEmpty());
		assertTrue(facade.getAllLicenseKeys(connection).isEmpty());
		facade.disconnect(connection);
	}

	@Test
	public void aRepositoryIsConnectedCheckedDisconnectedAndDropped() throws Exception {
		IConnection connection = TestRepository.connection("blLifecycle");
		facade.connect(connection);
		TestRepository.create(connection);
		// TestRepository.create gives a repository that passes the diagram and calendar check.
		assertTrue(facade.validateConnectionDiagramAndCalendar(connection));
		facade.disconnect(connection);
		assertFalse(facade.isConnected(connection));

		// After a disconnect the same connection reconnects, with the stored repository checked on
		// the way.
		facade.connectAndCheck(connection);
		assertTrue(facade.isConnected(connection));
		facade.dropRepository(connection);
		// The DAO factory is asked directly whether the tables are gone, since the facade gives no
		// such check.
		assertFalse(DAOFactory.getDAOFactory(connection).checkTablesForObjectsArePresent());
		facade.disconnect(connection);
	}

	@Test
	public void connectAndCheckRefusesARepositoryWithoutInfo() throws Exception {
		IConnection connection = TestRepository.connection("blNoInfo");
		facade.connect(connection);
		// Creates the tables without the info record, so connectAndCheck finds no version.
		App.getBusinessLogicInternal().createEmptyRepository(connection);
		facade.disconnect(connection);
		try {
			facade.connectAndCheck(connection);
			fail("a repository without its version was accepted");
		} catch (AgileException expected) {
		} finally {
			// The failed check may have left the connection open; this closes it either way, so
			// later tests start clean.
			facade.disconnectIfConnected(connection);
		}
	}

	@Test
	public void aConnectionIsSavedListedAndDeleted() throws Exception {
		IConnection connection = TestRepository.connection("blSaved");
		connection.setUsername("reader");
		facade.saveConnection(connection);
		// The stored definition keeps the username set before saving.
		assertEquals("reader", facade.getConnectionByName("blSaved").getUsername());
		assertTrue(names().contains("blSaved"));

		facade.deleteConnection(connection);
		assertFalse(names().contains("blSaved"));
		try {
			// After deletion the lookup by name throws rather than returning null.
			facade.getConnectionByName("blSaved");
			fail("a deleted connection was found");
		} catch (AgileNoResultException expected) {
		}
	}

	/**
	 * Lists the names of all saved connections.
	 */
	private static List<String> names() throws AgileException {
		List<String> names = new ArrayList<String>();
		for (IConnection each : facade.getConnections()) {
			names.add(each.getName());
		}
		return names;
	}

	@Test
	public void aKeyThatKeyUtilRefusesIsNotAdded() throws Exception {
		IConnection connection = TestRepository.shared();
		Key expired = new Key(BUILT_IN_KEY, connection);
		try {
			// The expired key goes in the first set, and the other two sets are empty; the
			// facade's key check must refuse it.
			facade.updateKeys(connection, Collections.singleton(expired), Collections.<Key> emptySet(), Collections.<Key> emptySet());
			fail("an expired key was added");
		} catch (AgileException e) {
			assertExpired(e);
		}
		assertTrue(facade.getAllLicenseKeys(connection).isEmpty());
	}

	@Test
	public void expiredKeysAreRemoved() throws Exception {
		IConnection connection = TestRepository.connection("blKeys");
		facade.connect(connection);
		TestRepository.create(connection);
		// as a repository created before 2020 holds it
		ITransaction transaction = App.getConnectionMgr().getTransaction(connection);
		// The key is written through the base DAO inside a transaction, outside the facade's
		// check, so an expired key does get stored.
		App.getConnectionMgr().getDAOService(connection, IBaseDao.class).persist(new Key(BUILT_IN_KEY, connection));
		// Without the commit, the facade's read below would not see the key.
		transaction.commitTransaction();
		assertEquals(1, facade.getAllLicenseKeys(connection).size());

		// The only key is expired, so the repository is left with none.
		facade.removeExpiredLicenseKeys(connection);
		assertTrue(facade.getAllLicenseKeys(connection).isEmpty());
		facade.disconnect(connection);
	}
}
