/*
 * Public contract for fetching the configuration that owns a Bobj XI 40 task.
 */
package com.zendenia.bobjxi40.businesslogic;

import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;

public interface IBusinessLogicBobjXi40 {
	
	/**
	 * The implementation runs the lookup in a transaction on the task's connection and commits it.
	 */
	public ObjConfigurationBobjXi40 getConfiguration(TaskBobjXi40 task, boolean isReloadObject)
			throws AgileNoResultException, AgileException;

}
