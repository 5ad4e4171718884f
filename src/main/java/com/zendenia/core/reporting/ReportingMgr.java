/*
 * Fills a reference table with one HourMinute row for every minute of a single day, persisting
 * each one through the base DAO obtained for the given connection. The calendar date is a fixed
 * day used only to produce the hour and minute values.
 */
package com.zendenia.core.reporting;

import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.reporting.bo.HourMinute;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.Assert;

import java.util.Calendar;

public class ReportingMgr implements IReportingMgr {

	private IConnectionMgr connectionMgr;
	
	/*
	 * @see com.zendenia.core.reporting.IReportingMgr#createPersistHourMinutes(com.zendenia.core.repository.bo.IConnection)
	 */
	public void createPersistHourMinutes( IConnection connection ) throws AgileException{
		
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		
		HourMinute hhmm;
		
		// End point: one day after the start at 0 hhmm
		Calendar cal = Calendar.getInstance();
		cal.set( 2010, Calendar.JANUARY, 1, 0, 0, 0 );
		cal.add( Calendar.DAY_OF_YEAR, 1 );
		
		// Current minute pointer
		Calendar calMinute = Calendar.getInstance();
		calMinute.set( 2010, Calendar.JANUARY, 1, 0, 0, 0 );
		
		IBaseDao dao;
		
		// The DAO is resolved once from the connection and then reused for every row.
		DAOFactory fac = DAOFactory.getDAOFactory(connection);
		dao = fac.getDAOService(IBaseDao.class); 
		// The strict before() test excludes the end point, so the loop persists 24 * 60 = 1440
		// rows, from 00:00 through 23:59.
		while( calMinute.before(cal)){
			hhmm = new HourMinute(calMinute.getTime());		
			dao.persist( hhmm );
			calMinute.add(Calendar.MINUTE, 1);
		}
	}

	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}

	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}
	
}
