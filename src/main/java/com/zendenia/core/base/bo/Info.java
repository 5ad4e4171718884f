/*
 * Holds the version string stored with the data and checks it against the version built into this
 * code.
 */
package com.zendenia.core.base.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileVersionMismatchException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * PROPERTY access makes JAXB map getter and setter pairs, so awfVersion is written and read
 * through getAwfVersion and setAwfVersion.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Info extends AgileEntity {
	public static final String BUNDLE_VERSION = "Bundle-Version";
	private String awfVersion = new String();

	public Info() {}
	
	public Info(IConnection repository) {
		super(repository);
	}
	
	public Info(IConnection repository, String awfVersion) {
		this(repository);
		this.awfVersion = awfVersion;
	}

	public String getAwfVersion() {
		return awfVersion;
	}

	public void setAwfVersion(String awfVersion) {
		this.awfVersion = awfVersion;
	}

	/**
	 * Throws when the stored string differs from getCurrentVersion, including when it is null; for
	 * example a stored 3.15.2 gives the message current '3.16.0'; database '3.15.2'.
	 */
	public void checkCurrentVersion() throws AgileVersionMismatchException {
		if (!getCurrentVersion().equals(getAwfVersion())) {
			throw new AgileVersionMismatchException("Version mismatch - current: '"
					+ getCurrentVersion() + "'; database: '" + getAwfVersion()
					+ "'");
		}
	}
	
	public static String getCurrentVersion() {
		return "3.16.0";
	}
	
	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitInfo(this);
	}
	
}
