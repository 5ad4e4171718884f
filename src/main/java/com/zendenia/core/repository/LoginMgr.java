/*
 * Authenticates a user against a repository with JAAS and stores the resulting Subject in the
 * ApplicationContext for that connection. Before each login it makes sure the JAAS configuration
 * property points to a file, using the login.config bundled with the core plugin when none is set.
 * The "login" entry of that configuration then gets the connection, username and password through
 * LoginCallbackHandler.
 */
package com.zendenia.core.repository;

import com.zendenia.core.ApplicationContext;
import com.zendenia.core.CorePlugin;
import com.zendenia.core.aspects.auth.LoginCallbackHandler;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

import java.io.IOException;
import java.net.URL;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class LoginMgr implements ILoginMgr {
	
	/* (non-Javadoc)
	 * @see com.zendenia.core.repository.ILoginMgr#login(com.zendenia.core.repository.bo.IConnection, java.lang.String, java.lang.String)
	 */
	@Override
	public void login(IConnection iConn, String username, String password) throws AgileException {
		setAuthFileProperty();	
		LoginContext lc = null;
		try {
            lc = new LoginContext("login", new LoginCallbackHandler(iConn, username, password));
        } catch (LoginException le) {
        	throw new AgileException(le);
        }catch (SecurityException e) {
			throw new AgileException(e);
		}
        // attempt authentication
        try {
            // The Subject is stored only after login succeeds; a LoginException is rethrown
            // wrapped in AgileException.
            lc.login();
            Subject subject = 
            	lc.getSubject();
		
	        ApplicationContext.getInstance().login(iConn, subject);
        } catch (LoginException le) {
            throw new AgileException(le);
        }
	}
	
	private void setAuthFileProperty() throws AgileException {
		String pathProperty = System.getProperty("java.security.auth.login.config");
		// An existing non-empty setting is kept, so a configuration given at startup takes
		// precedence over the bundled file.
		if(pathProperty == null || pathProperty.isEmpty()) {
			URL fileURL = FileLocator.find(CorePlugin.getDefault().getBundle(), new Path("login.config"), null);
			String path = null;
			try {
				// The bundle entry is turned into a file URL because the JAAS system property
				// expects a file path.
				path = FileLocator.toFileURL(fileURL).getFile();
			} catch (IOException e) {
				throw new AgileException(e);
			}
			System.setProperty("java.security.auth.login.config", path);
		}		
	}
		
}
