package com.zendenia.core.repository;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

public interface ILoginMgr {
			
	/**
	 * Logs in the user for the specified repository
	 * 
	 * @param iConn
	 * @throws AgileException
	 */
	public void login(IConnection iConn, String username, String password)
			throws AgileException;

}
