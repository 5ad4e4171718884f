/*
 * Updates one field of a stored service per call; each method returns a row count and reports
 * persistence failures as AgileDaoException.
 */
package com.zendenia.core.service.dao;

import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.service.bo.ObjService;

public interface IServiceDao extends IBaseDao {
    int updateTimestamp(ObjService service) throws AgileDaoException;
    
    int updateStatus(ObjService service) throws AgileDaoException;
    
    int updateStartDate(ObjService service) throws AgileDaoException;
}
