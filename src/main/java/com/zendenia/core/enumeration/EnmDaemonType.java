/*
 * Defines the two service platform values, keys 801 and 802, registered through the private
 * constructor when the class loads.
 */
package com.zendenia.core.enumeration;

/**
 * 
 * This enumeration defines the allowed operating systems for services
 *
 */
public class EnmDaemonType extends AgileEnumeration {

	public static final int IDBASE = 800;
	
	public static final EnmDaemonType WINDOWS = new EnmDaemonType(IDBASE+1, "Windows Service");
	public static final EnmDaemonType LINUX = new EnmDaemonType(IDBASE+2, "Linux Daemon");
	
	public EnmDaemonType() {}
	
	private EnmDaemonType(int key, String name) {
		super(key, name);		
	}	
}
