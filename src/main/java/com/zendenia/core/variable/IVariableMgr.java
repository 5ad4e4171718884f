/*
 * Declares two expand operations on an agile entity: one takes a name and a new-version flag and
 * returns a String, the other takes an execution-unit context.
 */
package com.zendenia.core.variable;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.runtime.AgileEntity;

/**
 * Verilen Execution Unit'in variable'larini yukleyen interface
 */
public interface IVariableMgr {

	public String expand(String name, AgileEntity agileEntity, boolean createNewVersion) throws AgileException;

	public void expand(AgileEntity agileEntity, ObjExecutionUnit context) throws AgileException;
}
