/*
 * Thin wrappers over the application connection manager: connect only when not already connected,
 * disconnect only when connected, fetch a test connection, and create an initialized repository
 * with a license key.
 */
package com.zendenia.util;

import com.zendenia.core.App;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

public class RepositoryUtil {
	public static IConnection getTestConnection() throws AgileException {
		return DBConfig.getMyTestConnection();
	}
	
	public static void initRepository(String licenseKey, IConnection connection) throws AgileException {
		if(!App.getConnectionMgr().isConnected(connection))
			App.getConnectionMgr().connect(connection);
		// Runs only after the connection is ensured by the check above.
		App.getConnectionMgr().createInitializedRepository(connection, licenseKey);
	}
	
	public static void connect(IConnection conn) throws AgileException {
		if(!App.getConnectionMgr().isConnected(conn))
			App.getConnectionMgr().connect(conn);
	}

	public static void disconnect(IConnection conn) throws AgileException {
		if(App.getConnectionMgr().isConnected(conn))
			App.getConnectionMgr().disconnect(conn);
	}
}
