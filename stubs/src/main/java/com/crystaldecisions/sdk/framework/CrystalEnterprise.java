/*
 * In-process stand-in for com.crystaldecisions.sdk.framework.CrystalEnterprise of the CMS SDK, for this
 * project's tests and runs.
 *
 * The CMS it logs on to is the folder that the system property ds.standin.home names:
 *   users.properties  one line per CMS user, user=password (enterprise authentication)
 *   cms.properties    optional; names = the CMS names it answers to, comma-separated (host or
 *                     host:port, compared ignoring case); without it any CMS name is accepted
 * The files are read at every logon.
 */
package com.crystaldecisions.sdk.framework;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import com.crystaldecisions.sdk.exception.SDKException;

/**
 * Stands in for the real SDK, which contacts a CMS server: each logon instead checks local files,
 * in a fixed order. The home folder is checked first, then that the authentication is
 * secEnterprise, then the CMS name, then the user's password. A missing folder is therefore
 * reported even when the authentication type is also wrong.
 */
public class CrystalEnterprise {

	private static final String HOME_PROPERTY = "ds.standin.home";

	private static final String ENTERPRISE_AUTHENTICATION = "secEnterprise";

	private CrystalEnterprise() {
	}

	public static ISessionMgr getSessionMgr() throws SDKException {
		return new SessionMgr();
	}

	private static final class SessionMgr implements ISessionMgr {

		@Override
		public IEnterpriseSession logon(String user, String password, String cms, String authentication)
				throws SDKException {
			File home = home(cms);
			if (!ENTERPRISE_AUTHENTICATION.equalsIgnoreCase(authentication)) {
				throw new SDKException("Authentication type '" + authentication + "' is not enabled on CMS " + cms);
			}
			Properties cmsNames = read(new File(home, "cms.properties"), false, cms);
			String names = cmsNames.getProperty("names");
			if (names != null && !listed(names, cms)) {
				throw new SDKException("Cannot reach CMS " + cms + ": no CMS answers to that name");
			}
			Properties users = read(new File(home, "users.properties"), true, cms);
			String expected = user == null ? null : users.getProperty(user);
			if (expected == null || !expected.equals(password)) {
				throw new SDKException("Logon to CMS " + cms + " refused for user '" + user
						+ "': unknown user or wrong password");
			}
			return new EnterpriseSession();
		}

		private static boolean listed(String names, String cms) {
			for (String name : names.split(",")) {
				if (name.trim().equalsIgnoreCase(cms == null ? "" : cms.trim())) {
					return true;
				}
			}
			return false;
		}

		private static File home(String cms) throws SDKException {
			String path = System.getProperty(HOME_PROPERTY);
			if (path == null || path.trim().isEmpty()) {
				throw new SDKException("Cannot reach CMS " + cms + ": system property " + HOME_PROPERTY + " is not set");
			}
			File home = new File(path);
			if (!home.isDirectory()) {
				throw new SDKException("Cannot reach CMS " + cms + ": " + home + " is not a folder");
			}
			return home;
		}

		private static Properties read(File file, boolean required, String cms) throws SDKException {
			Properties properties = new Properties();
			if (!file.isFile()) {
				if (required) {
					throw new SDKException("Cannot reach CMS " + cms + ": " + file + " is missing");
				}
				return properties;
			}
			try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
				properties.load(reader);
			} catch (IOException e) {
				throw new SDKException("Cannot reach CMS " + cms + ": cannot read " + file + ": " + e.getMessage());
			}
			return properties;
		}
	}

	private static final class EnterpriseSession implements IEnterpriseSession {

		private volatile boolean loggedOff;

		@Override
		public void logoff() {
			// Logging off here only sets a flag that toString shows, whereas the real SDK's logoff
			// ends the session on the CMS.
			loggedOff = true;
		}

		@Override
		public String toString() {
			return loggedOff ? "CMS session (logged off)" : "CMS session";
		}
	}
}
