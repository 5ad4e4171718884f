/*
 * Declares two time-event operations, each throwing AgileException: one yields a list of Dates for
 * an EventInstance, the other takes an ObjEventTime with a list of Dates.
 */
package com.zendenia.core.event;

import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.instance.bo.EventInstance;

import java.util.Date;
import java.util.List;

public interface IEventTimeMgr {
	public List<Date> getFireDates(EventInstance eventInstance) throws AgileException;

	public void fillTimeHoles(ObjEventTime timeEvent, List<Date> dates) throws AgileException;
}
