package com.zendenia.core.reporting;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

/**
 * Sets up reporting reference data.
 */
public interface IReportingMgr {

	/**
	 * Populates default reference data for hour minute to the HourMinute table.
	 * 
	 * @param connection - represents the database.
	 * @throws AgileException
	 */
	public void createPersistHourMinutes( IConnection connection ) throws AgileException;

}
