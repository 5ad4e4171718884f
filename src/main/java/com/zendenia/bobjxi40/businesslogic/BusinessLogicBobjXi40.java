package com.zendenia.bobjxi40.businesslogic;

import com.zendenia.bobjxi40.IBobjXi40Mgr;
import com.zendenia.bobjxi40.bo.SAPPrompt;
import com.zendenia.bobjxi40.bo.SAPPromptValue;
import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.bobjxi40.configuration.bo.ObjConfigurationBobjXi40;
import com.zendenia.core.base.dao.ITransaction;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.LogUtil;

import java.util.Set;

public class BusinessLogicBobjXi40 implements IBusinessLogicBobjXi40Internal {  
	
	// -- Data members --------------------------------------------------------
	private IBobjXi40Mgr bobjXi40Mgr;
	private IConnectionMgr connectionMgr;
	
	// -- IBusinessLogicBobjXi40 --------------------------------------------------
	
	/**
	 * {@inheritDoc}
	 */
	public ObjConfigurationBobjXi40 getConfiguration(TaskBobjXi40 task, boolean isReloadObject)  
			throws AgileException {
		// Logs the call's arguments on entry; the finally block always logs the matching end, even
		// when an exception escapes.
		fetchLogProvider().logBeginMethod(new Object[] { task, isReloadObject });
		// Kept null until a transaction exists, so a failure while obtaining the connection or
		// transaction skips the rollback in the finally block.
		ITransaction transaction = null;
		try {
			IConnection connection = getConnectionMgr().getConnection(task);
			transaction = getConnectionMgr().getTransaction(connection);
			ObjConfigurationBobjXi40 returnValue = getBobjXi40Mgr().getConfiguration(task, isReloadObject);
			// Commit comes before the return value is logged and returned, so a failed commit
			// propagates to the caller instead of a result.
			transaction.commitTransaction();
			fetchLogProvider().logReturnValue(new Object[] { returnValue });
			return returnValue;
		} finally {
			// Runs on every exit path, but rolls back only a transaction that the commit did not
			// close, so it has no effect after a successful commit.
			if (transaction != null)
				transaction.rollbackIfActive();
			fetchLogProvider().logEndMethod();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Set<SAPPromptValue> getPromptValues(SAPPrompt prompt) throws AgileException {
		// No transaction and no null check: a null prompt raises a NullPointerException, and the
		// prompt's own set is returned as it is.
		return prompt.getPromptValues();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Set<SAPPrompt> getPrompts(TaskBobjXi40 task) throws AgileException {
		// Same pattern as getPromptValues: the task's own prompt set, read without a transaction;
		// a null task fails immediately.
		return task.getPrompts();
	}
	
	// -- Properties --------------------------------------------------
	
	/**
	 * Return the Bobj Xi 40 Manager
	 * 
	 * @return the bobjXi40Mgr that will be refreshed it's configuration
	 */
	public IBobjXi40Mgr getBobjXi40Mgr() {
		return bobjXi40Mgr;
	}
	
	/**
	 * Sets the bobjXi40Mgr that will be refreshed it's configuration
	 * 
	 * @param bobjXi40Mgr
	 *            the bobjXi40Mgr that will be refreshed it's configuration to set
	 */
	public void setBobjXi40Mgr(IBobjXi40Mgr bobjXi40Mgr) {
		this.bobjXi40Mgr = bobjXi40Mgr;
	}
	
	/**
	 * Return ConnectionMgr property
	 * 
	 * @return the connectionMgr
	 */
	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}
	
	/**
	 * Sets the connectionMgr that will get connection
	 * 
	 * @param connectionMgr
	 *            the connectionMgr that will get connection
	 */
	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}
	
	/**
	 * Return LogProvider for the BusinessLogicBobjXi40.
	 * 
	 * @return ILogProvider
	 */
	public ILogProvider fetchLogProvider() {
		// The provider is looked up on every call rather than held in a field.
		return LogUtil.getLogProvider(BusinessLogicBobjXi40.class);
	}
	
}
