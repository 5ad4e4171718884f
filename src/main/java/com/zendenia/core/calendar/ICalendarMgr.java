package com.zendenia.core.calendar;

import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.calendar.bo.ObjDateCalendar;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.repository.bo.IConnection;

import java.util.Date;
import java.util.Set;
import java.util.SortedSet;

public interface ICalendarMgr {

	public void persist(ObjCalendar cal) throws AgileException;
	
	/**
	 * Merges the passed Calendar with the database
	 * @param obj
	 * 			- the calendar to merge
	 * @return a re-attached copy of the obj
	 * @throws AgileException
	 */
	public ObjCalendar merge(ObjCalendar obj) throws AgileException;
	
	public void persist(ObjDateCalendar dateCal) throws AgileException;
	
	/**
	 * Merges the passed Calendar with the database
	 * @param obj
	 * 			- the calendar to merge
	 * @return a re-attached copy of the obj
	 * @throws AgileException
	 */
	public ObjDateCalendar merge(ObjDateCalendar obj) throws AgileException;

	/**
	 * Removes the {@link ObjDateCalendar} from the database
	 * @param obj
	 * 			- the object to remove from the database
	 * @throws AgileException
	 */
	public void delete(ObjDateCalendar obj) throws AgileException;
	
	/**
	 * Only links the objects in memory and stores nothing.
	 */
	public void addDateCalendar(ObjCalendar cal, ObjDateCalendar date);

	/**
	 * The returned set belongs to the calendar, so changing it changes the calendar.
	 */
	public Set<ObjDateCalendar> getDatesCalendar(ObjCalendar cal);

	/**
	 * Returns all the {@link ObjDateCalendar}s associated to 
	 * the {@link ObjCalendar} in parameter and contained in the passed interval.
	 * The fetched interval is fromat <b>[fromDate - toDate]</b>. Yes, <b>dates included!</b>
	 * @param cal
	 * 			- the calendar whose DateCalendars you want to fetch
	 * @param fromDate
	 * 			- lower limit of the interval (inclusive). Only the date part is considered
	 * @param toDate
	 * 			- upper limit of the interval (inclusive). Only the date part is considered
	 * @return all the {@link ObjDateCalendar}s in the specified interval [from - to] the object which date fall in the specified interval
	 * @throws AgileNoResultException
	 */
	public Set<ObjDateCalendar> getDatesCalendar(ObjCalendar cal, Date fromDate, Date toDate) throws AgileNoResultException;

	public void removeDateCalendar(ObjCalendar cal, ObjDateCalendar datecalendar);
	
	public SortedSet<Date> getWeekSpecifiedDatesInInterval(Integer[] daysOfWeek, Date fromDate, Date toDate);
	
	/**
	 * Exactly one of append and overwrite must be true.
	 */
	public void addDatesCalendarFromFile(String filename, ObjCalendar objCal, boolean append, boolean overwrite) throws AgileException;
	
	public void removeAllDatesCalendarFromCalendar(ObjCalendar cal) throws AgileException;

	public void createAndFillCalendarWithDates(String filename, String newCalendarName, IConnection newRepo) throws AgileException;
	
	public ObjCalendar createAndPersistBaseCalendar(IConnection newRepo) throws AgileException;

	/**
	 * Returns true or throws AgileNoResultException; it never returns false.
	 */
	public boolean checkBaseCalendarExists(IConnection conn) throws AgileException;
	
	/**
	 * Returns the Base Calendar (the system should have one and only one Base Calendar);
	 * The connection has to be provided, the calendar might not already be persisted at the time 
	 * you want to retrieve the Calendar (contemporary import and database creation)
	 * @param RepoNew
	 * 			- {@link IConnection} used to access the Base Calendar Object
	 * @return a {@link ObjCalendar} representing the Base Calendar
	 * @throws AgileNoResultException 
	 */
	public ObjCalendar getBaseCalendar(IConnection RepoNew) throws AgileNoResultException;
	
	/**
	 * Fails if the object has no repository; a DAO error yields null.
	 */
	public ObjCalendar findByUuid(ObjCalendar obj) throws AgileNoResultException;
}
