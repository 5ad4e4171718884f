package com.zendenia.core.variable;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.runtime.AgileEntity;

/**
 * Verilen Execution Unit'in variable'larini yukleyen interface
 */
public interface IVariableMgr {

	/**
	 * Expands every {variable} in raw for the given entity; when showConstTags is set, each
	 * substituted value is wrapped in <b></b>.
	 */
	public String expand(String raw, AgileEntity agileEntity, boolean showConstTags) throws AgileException;

	public void expand(AgileEntity agileEntity, ObjExecutionUnit context) throws AgileException;
}
