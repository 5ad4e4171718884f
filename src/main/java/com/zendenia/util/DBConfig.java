package com.zendenia.util;

import com.zendenia.core.App;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

/**
 * Names the repository used by tests.
 */
public class DBConfig {

	/**
	 * System property holding the name of the test connection.
	 */
	public static final String TEST_CONNECTION_PROP = "awf.test.connection";

	/**
	 * Returns a copy of the configured connection named by the awf.test.connection property.
	 */
	public static IConnection getMyTestConnection() throws AgileException {
		return App.getConnectionMgr().getConnectionByName(System.getProperty(TEST_CONNECTION_PROP));
	}
}
