/*
 * Names a set of accessor methods and maps each to its method name string, which getStringValues
 * hands out as a collection.
 */
package com.zendenia.core.enumeration;

import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.runtime.AgileEntity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EnmExclusionMethodName {
	public static final EnmExclusionMethodName GET_REPOSITORY = new EnmExclusionMethodName();
	public static final EnmExclusionMethodName GET_SERVER = new EnmExclusionMethodName();
	public static final EnmExclusionMethodName GET_VERSION = new EnmExclusionMethodName();
	public static final EnmExclusionMethodName GET_TASK_INSTANCE = new EnmExclusionMethodName();
	public static final EnmExclusionMethodName GET_TYPE_ID = new EnmExclusionMethodName();

	private static final Map<EnmExclusionMethodName, String> exclusions = new HashMap<EnmExclusionMethodName, String>();

	static {
		// Names are read by reflection, so a renamed or non-public getRepository, getVersion or
		// getLastInstanceRef stops class loading with an AgileRuntimeException; getServer is a
		// plain literal and is not checked this way.
		try {
			exclusions.put(GET_REPOSITORY, AgileEntity.class.getMethod("getRepository").getName());
			exclusions.put(GET_SERVER, "getServer");
			exclusions.put(GET_VERSION, AgileEntity.class.getMethod("getVersion").getName());
			exclusions.put(GET_TASK_INSTANCE, ObjInstantiable.class.getMethod("getLastInstanceRef").getName());
		} catch (SecurityException e) {
			throw new AgileRuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new AgileRuntimeException(e);
		}
	}

	/**
	 * Returns the values view of a HashMap, so iteration order is not fixed.
	 */
	public static Collection<String> getStringValues() {
		return exclusions.values();
	}
}
