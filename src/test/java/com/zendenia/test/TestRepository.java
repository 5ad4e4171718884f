package com.zendenia.test;

import com.zendenia.core.App;
import com.zendenia.core.businesslogic.IBusinessLogicInternal;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.Connection;
import com.zendenia.core.repository.bo.IConnection;

/**
 * Repositories of the tests: in-process HSQLDB databases behind connections saved in the test
 * home's connections.xml.
 */
public final class TestRepository {

	private static IConnection shared;

	private TestRepository() {
	}

	/**
	 * A new connection, saved, to the in-process database of that name; not connected.
	 */
	public static IConnection connection(String name) throws Exception {
		EquinoxHost.start();
		IConnectionMgr connections = App.getConnectionMgr();
		Connection connection = new Connection();
		connection.setName(name);
		connection.setUrl("jdbc:hsqldb:mem:" + name);
		connection.setUsername("SA");
		connection.setPassword("");
		connection.setDriver(connections.getDriverById("hsqldb"));
		connections.save(connection);
		return connections.getConnectionByName(name);
	}

	/**
	 * Creates a repository on the connected connection through the facade, as a console does
	 * while the built-in licence key is expired (createRepository refuses to store it): the empty
	 * repository, its lookups, hour-minutes, default users and Info, and no key.
	 */
	public static void create(IConnection connection) throws Exception {
		IBusinessLogicInternal facade = App.getBusinessLogicInternal();
		facade.createEmptyRepository(connection);
		facade.createLookupIds(connection);
		facade.createPersistHourMinutes(connection);
		facade.createDefaultUser(connection, "administrator", "guest");
		facade.createAndPersistInfo(connection);
	}

	/**
	 * The repository the tests share: created once, connected.
	 */
	public static synchronized IConnection shared() throws Exception {
		if (shared == null) {
			IConnection connection = connection("shared");
			App.getConnectionMgr().connect(connection);
			create(connection);
			shared = connection;
		}
		return shared;
	}
}
