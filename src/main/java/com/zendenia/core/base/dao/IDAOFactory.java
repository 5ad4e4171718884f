/*
 * Central factory for the persistence layer. It opens and closes the storage connection, creates,
 * deletes and updates the schema through SQL scripts, starts transactions, and hands out one DAO
 * per domain area plus the core DAO. Callers get every data-access object through this type rather
 * than building them directly.
 */
package com.zendenia.core.base.dao;

import com.zendenia.core.agent.dao.IAgentDao;
import com.zendenia.core.event.dao.IEventDao;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.dao.IExecutionUnitDao;
import com.zendenia.core.instance.dao.IEventInstanceDao;
import com.zendenia.core.instance.dao.IExecutionUnitInstanceDao;
import com.zendenia.core.instance.dao.IInstanceDao;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.dao.IResourceDao;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.service.dao.IServiceDao;

public interface IDAOFactory {
  
  void initialize(IConnection connection) throws AgileException;
  
  void disconnect() throws AgileException;

  void createStorage() throws AgileException;
 
  void deleteStorage() throws AgileException;
  
  /**
   * Of the three script getters, only the schema-update script declares AgileDaoException; the
   * create and drop scripts are returned without a checked exception.
   */
  String[] getSchemaUpdateScript() throws AgileDaoException;
  
  String[] getCreateScript();
  
  String[] getDropScript();

  boolean checkTablesForObjectsArePresent() throws AgileDaoException;
  
  void executeScript(String sql) throws AgileException;
  
  ITransaction beginTransaction() throws AgileDaoException;

  void reattachObject(AgileEntity obj) throws AgileException;
  
  IBaseDao getBaseDao();

  IExecutionUnitDao getExecutionUnitDao();
  /**
   * Some getters declare AgileException and others do not, so callers must handle failure only
   * when obtaining the event, service, instance and resource DAOs.
   */
  IEventDao getEventDao() throws AgileException;
  IAgentDao getAgentDao();
  IServiceDao getServiceDao() throws AgileException;
  IInstanceDao getInstanceDao() throws AgileException;
  IEventInstanceDao getEventInstanceDao() throws AgileException;
  IExecutionUnitInstanceDao getExecutionUnitInstanceDao() throws AgileException;
  <E> E getDAOService(Class<E> iServiceClass);
  IResourceDao getResourceDao() throws AgileException;
  
  ICoreDAO getCoreDAO();
  
  boolean isConnected();

}
