/*
 * Holds process-wide settings for one installation. It resolves a home directory, derives the logs
 * and config directories from it, checks that the required configuration files exist, and keeps
 * license limits and the login subject of each connection. createInstance builds the single
 * instance and returns that same instance on later calls, whatever path they pass, until reset
 * clears it; getInstance asserts that it exists. Construction fails with AgileConfigException
 * unless the home holds config/connections.xml and config/hibernate.properties, and it creates the
 * logs directory when that is missing.
 */
package com.zendenia.core;

import com.zendenia.core.exceptions.AgileConfigException;
import com.zendenia.core.exceptions.AgileLicenseException;
import com.zendenia.core.key.KeyUtil;
import com.zendenia.core.key.LicenseInfo;
import com.zendenia.core.key.bo.Key;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.Assert;
import com.zendenia.util.FileUtil;
import com.zendenia.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import org.eclipse.core.runtime.Platform;

public class ApplicationContext {

	private static ApplicationContext instance;

	public static final String AWF_HOME_ENV="AWF_HOME";
	public static final String AWF_HOME_PROP="awf.home";
	private String homePath;
	private String logsPath;
	private String configPath;
	private String logFilename;
	private Collection<Key> licenseKeys;
	/**
	 * Sum of thread limits over the license keys that pass validation; recomputed from zero by
	 * setLicenseKeys.
	 */
	private int limit;
	private int totalReservedThreadsInAgents;
	/**
	 * At most one Subject per connection; login refuses a second entry while one is present.
	 */
	private Map<IConnection,Subject> logged = new HashMap<IConnection, Subject>();
	private boolean statsEnabled;
	private boolean logStackTracesInDB;
	private boolean watchLogProperties;

	private static final String CONFIG = "config";
	private static final String CONNECTIONS = "connections.xml";
	private static final String LOG4J_PROPERTIES = "log4j.properties";
	private static final String HIBERNATE_PROPERTIES = "hibernate.properties";
	private static final String LOGS = "logs";
	public static final String DEFAULT_LOG_NAME="awf.log";

	public static ApplicationContext createInstance(String path) throws AgileConfigException {
		// A later call with a different path still returns the first instance.
		if (instance == null) {
			instance = new ApplicationContext(path);
		}
		return instance;
	}
	
	public static ApplicationContext createInstance() throws AgileConfigException {
		// The awf.home system property wins over the AWF_HOME environment variable; when both are
		// absent, the null path reaches the constructor's install-location fallback.
		String path = System.getProperty(AWF_HOME_PROP);
		if(path==null){
			path = System.getenv(AWF_HOME_ENV);
		}
		return createInstance(path);
	}

	public static ApplicationContext getInstance() {
		Assert.isNotNull(instance);
		return instance;
	}

	public static boolean isInitialized() {
		if (instance != null) {
			return true;
		}
		return false;
	}

	private ApplicationContext(String path) throws AgileConfigException {
		// An empty or null path falls back to the platform install location, and construction
		// fails only if that is empty too.
		if (StringUtil.isStringEmptyOrNull(path)) {
			path = Platform.getInstallLocation().getURL().getFile();
		}
		if (StringUtil.isStringEmptyOrNull(path)) {
			throw new AgileConfigException(
					"Missing environment variable. Please set: "+ AWF_HOME_ENV);
		}
		
		logStackTracesInDB=false;
		setWatchLogProperties(false);
		logFilename=DEFAULT_LOG_NAME;
		// Example: home /opt/awf gives /opt/awf/, /opt/awf/logs/ and /opt/awf/config/ where the
		// separator is a slash.
		this.homePath = addSeparator(path);
		this.logsPath = addSeparator(this.homePath + LOGS);
		this.configPath = addSeparator(this.homePath + CONFIG);
		// Runs before the logs directory is created, so a home that fails validation never gets a
		// logs folder made in it.
		this.validateHome();
		this.initializeLogDirectory();
		this.limit=0;
		this.totalReservedThreadsInAgents=0;
	}

	private String addSeparator(String path){
		if(path.endsWith(File.separator)){
			return path;
		}
		return path+File.separator;
		
	}
	private void validateHome() throws AgileConfigException {
		if (!FileUtil.isDirectory(homePath)) {
			throw new AgileConfigException("Unable to find: "
							+ homePath
							+ ". Please configure properly your "+ AWF_HOME_ENV +" environment variable.");
		}
		if (!connectionsPresent()) {
			throw new AgileConfigException(
					"Missing connections configuration file: "
							+ this.getConnectionsPath());
		}
		if (!this.hibernateConfigPresent()) {
			throw new AgileConfigException(
					"Missing hibernate.properties file: "
							+ this.getHibernateConfigPath());
		}
	}

	private void initializeLogDirectory() throws AgileConfigException {
		File log = new File(this.logsPath);
		if (!log.exists()) {
			// mkdir creates only the last level; the home it sits in was already confirmed to be a
			// directory.
			if (!log.mkdir()) {
				throw new AgileConfigException("Cannot create directory: "
						+ logsPath);
			}
		}
	}

	public boolean validateLog4J() {
		if (FileUtil.fileExists(this.configPath + LOG4J_PROPERTIES)
				&& this.logsPath != null) {
			return true;
		}
		return false;
	}

	public boolean hibernateConfigPresent() {
		return FileUtil.fileExists(this.configPath + HIBERNATE_PROPERTIES);
	}

	public boolean connectionsPresent() {
		return FileUtil.fileExists(this.configPath + CONNECTIONS);
	}

	public String getLog4JProperties() {
		return this.configPath + LOG4J_PROPERTIES;
	}

	public String getLogFilePath() {
		return this.logsPath+logFilename;
	}

	public String getHibernateConfigPath() throws AgileConfigException {
		// Throws instead of returning a path to a file that does not exist.
		if (hibernateConfigPresent()) {
			return this.configPath + HIBERNATE_PROPERTIES;
		} else {
			throw new AgileConfigException(
					"Missing hibernate.properties file. Please configure " + AWF_HOME_ENV +" properly.");
		}
	}

	public String getConnectionsPath() throws AgileConfigException {
		if (connectionsPresent()) {
			return this.configPath + CONNECTIONS;
		} else {
			throw new AgileConfigException(
					"Missing connections configuration file. Please configure " + AWF_HOME_ENV +" properly.");
		}
	}

	public void setLogFilename(String logFileName) {
		this.logFilename=logFileName;
	}

	public void setLogStackTracesInDB(boolean logStackTracesInDB) {
		this.logStackTracesInDB=logStackTracesInDB;
	}

	public boolean isLogStackTracesInDB() {
		return logStackTracesInDB;
	}

	public void setWatchLogProperties(boolean watchLogProperties) {
		this.watchLogProperties=watchLogProperties;
	}

	public boolean isWatchLogProperties() {
		return watchLogProperties;
	}

	public String getConfigPath() {
		return configPath;
	}

	public synchronized void setLicenseKeys(Key...keys) throws AgileLicenseException{
		// Arrays.asList gives a fixed-size list view over the given keys.
		this.setLicenseKeys(Arrays.asList(keys));
	}

	public synchronized void setLicenseKeys(Collection<Key> licenseKeys) throws AgileLicenseException {
		// An unmodifiable view of the caller's collection, not a copy, so later changes the caller
		// makes are still visible through getLicenseKeys.
		this.licenseKeys = Collections.unmodifiableCollection(licenseKeys);
		this.limit=0;
		for(Key key: licenseKeys){
			try{
			// A key that KeyUtil rejects is skipped without notice. Example: two keys with limits
			// 5 and 10, the second rejected, leave limit at 5.
			KeyUtil.validateKey(key);
			}
			catch (AgileLicenseException e) {
				continue;				
			}
			LicenseInfo info = key.getInfo();
			limit+=info.getThreadLimit();
		}
	}

	public synchronized Collection<Key> getLicenseKeys() {
		return licenseKeys;
	}
	
	public static void reset() {
		// The next createInstance builds a fresh context, validating the home again.
		ApplicationContext.instance=null;
	}

	public String getLogsPath() {
		return logsPath;
	}

	public String getHomePath() {
		return homePath;
	}

	public void setStatsEnabled(boolean statsEnabled) {
		this.statsEnabled = statsEnabled;		
	}

	public boolean isStatsEnabled() {
		return statsEnabled;
	}

	public void login(IConnection connection, Subject subject) {
		
		// Fails when this connection already has a subject, so logout must come before logging in
		// again.
		Assert.isTrue(!logged.containsKey(connection),"Someone is already logged in.");		
		logged.put(connection,subject);
	}

	public void logout(IConnection connection) {
		// Removing a connection that is not logged in does nothing.
		logged.remove(connection);
	}
	
	public boolean isLoggedIn(IConnection connection) {		
		return logged.containsKey(connection);
	}
	

	public Subject getSubject(IConnection connection) {		
		// Returns null for a connection that is not logged in.
		return logged.get(connection);
	}

	public int getLicenseThreadLimit() {
		// Stays 0 until setLicenseKeys has run.
		return limit;
	}

	public int getTotalReservedThreadsInAgents() {
		return totalReservedThreadsInAgents;
	}

	public void setTotalReservedThreadsInAgents(
			int agentsReservedLicences) {
		// Stored as given; nothing here compares it with the license thread limit.
		this.totalReservedThreadsInAgents=agentsReservedLicences;		
	}
	
}
