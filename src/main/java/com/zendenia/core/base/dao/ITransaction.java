/*
 * Minimal transaction contract: commit, rollback, an activity check, and a rollback that is
 * tolerant of an inactive transaction.
 */
package com.zendenia.core.base.dao;

import com.zendenia.core.exceptions.AgileDaoException;

public interface ITransaction {

  void commitTransaction() throws AgileDaoException;
  
  void rollbackTransaction() throws AgileDaoException;
  
  boolean isTransactionRunning() throws AgileDaoException;
  
  void rollbackIfActive() throws AgileDaoException;
  
}
