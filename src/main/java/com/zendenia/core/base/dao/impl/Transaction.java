/*
 * Wraps a Hibernate transaction behind ITransaction. Each operation first asserts that the wrapped
 * transaction is non-null. HibernateExceptions are logged and then rethrown as AgileDaoException,
 * except in rollbackIfActive.
 */
package com.zendenia.core.base.dao.impl;

import com.zendenia.core.base.dao.ITransaction;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.Assert;
import com.zendenia.util.AssertionFailedException;
import com.zendenia.util.LogUtil;

import org.hibernate.HibernateException;

public class Transaction implements ITransaction{
  
  private org.hibernate.Transaction hibernateTransaction; 
  
	/**
	 * A null transaction is accepted here; it is rejected only when a method is first used.
	 */
	public Transaction(org.hibernate.Transaction transaction) {
		this.hibernateTransaction = transaction;
	} 
	
	@Override
	public void commitTransaction() throws AgileDaoException {
		Assert.isNotNull(hibernateTransaction);
		// Committing an inactive transaction is treated as a misuse and fails before Hibernate is
		// called.
		if(!hibernateTransaction.isActive()){
			throw new AssertionFailedException("Transaction is not started.");
		}
		try{
			this.hibernateTransaction.commit();
		}catch (HibernateException e){
			fetchLogProvider().logError(e);
			throw new AgileDaoException(e);
		}
	}

	@Override
	public boolean isTransactionRunning() throws AgileDaoException {
		Assert.isNotNull(hibernateTransaction);
		try{
			return hibernateTransaction.isActive();
		} catch (HibernateException e){
			fetchLogProvider().logError(e);
			throw new AgileDaoException(e);
		}
	}

	@Override
	public void rollbackTransaction() throws AgileDaoException {
		Assert.isNotNull(hibernateTransaction);
		// Same guard as commit: rolling back an inactive transaction fails with an assertion
		// rather than being ignored.
		if(!hibernateTransaction.isActive()){
			throw new AssertionFailedException("Transaction is not started.");
		}
		try{
			this.hibernateTransaction.rollback();
		}catch (HibernateException e){
			fetchLogProvider().logError(e);
			throw new AgileDaoException(e);
		}
	}
	
	@Override
	public void rollbackIfActive() throws AgileDaoException{
		if(isTransactionRunning()){
			hibernateTransaction.rollback();
		}
	}
	
	/**
	 * Looks up the provider on every call instead of caching it in a field.
	 */
	private ILogProvider fetchLogProvider(){
  	return LogUtil.getLogProvider(Transaction.class);
  }

}
