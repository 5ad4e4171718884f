package com.zendenia.bobj40ds.api;

/**
 * Where and as whom Data Services jobs are run.
 */
public interface IObjConfigurationBobj40Ds {

	/** CMS user. */
	String getUsername();

	/** CMS password, encrypted with com.zendenia.util.DataEncrypter. */
	String getPassword();

	/** CMS name, as given to the logon. */
	String getCmsName();

	/** Name of the repository registered in the CMS. */
	String getDbName();

	/** Install folder; set as the JVM-wide system property LINK_DIR, so it must not be null. */
	String getLinkDir();

	/** Job server as "host:port". */
	String getJobServerName();
}
