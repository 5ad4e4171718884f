/*
 * Contract for reporting a job's transition at a given time, which may fail with a data-access
 * exception.
 */
package com.zendenia.core.observable;

import com.zendenia.core.enumeration.EnmTransition;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.job.AgileJob;

import java.util.Date;

public interface IObservableMgr {
	
	public void notify(EnmTransition transition, AgileJob job, Date timestamp) throws AgileDaoException;
	
}
