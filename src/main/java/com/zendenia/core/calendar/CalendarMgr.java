package com.zendenia.core.calendar;

import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.calendar.bo.ObjDateCalendar;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.Assert;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * This class is meant to encapsulate the interaction with Calendar related objects
 * 
 * @spring.bean id="calendarMgr"
 */
public class CalendarMgr implements ICalendarMgr {

	
	/**
	 * Both collaborators are set by Spring through the setters below; calls made before injection
	 * fail with a NullPointerException.
	 */
	private IBaseMgr baseMgr;
	private IConnectionMgr connectionMgr;
	
	/**
	 * Persists the Calendar in the database
	 * @param cal
	 * 			- the Calendar to persist
	 * @throws AgileException
	 */
	public void persist(ObjCalendar cal) throws AgileException {
		Assert.isNotNull(cal, "Cannot have a null Obj as parameter");
		// Persisting only new calendars keeps the operation an insert; use merge for objects
		// already stored.
		Assert.isTrue(!cal.checkPersisted(), "Cannot persist a calendar that is already persisted: "+cal);
		getBaseMgr().persist(cal);
	}
	
	public ObjCalendar merge(ObjCalendar cal) throws AgileException {
		Assert.isNotNull(cal, "Cannot have a null Obj as parameter");
		return getBaseMgr().merge(cal);
	}
	
	/**
	 * Persists the DateCalendar in the database
	 * @param dateCal
	 * 			- the DateCalendar to persist
	 * @throws AgileException
	 */
	public void persist(ObjDateCalendar dateCal) throws AgileException {
		Assert.isNotNull(dateCal, "Cannot have a null Obj as parameter");
		// Same rule as for calendars: only entities that are not yet stored may be persisted.
		Assert.isTrue(!dateCal.checkPersisted(), "Cannot persist a calendar that is already persisted: "+dateCal);
		getBaseMgr().persist(dateCal);
	}

	public ObjDateCalendar merge(ObjDateCalendar dateCal) throws AgileException {
		Assert.isNotNull(dateCal, "Cannot have a null Obj as parameter");
		return getBaseMgr().merge(dateCal);
	}
	
	public void delete(ObjDateCalendar dateCal) throws AgileException {
		Assert.isNotNull(dateCal, "Cannot have a null Obj as parameter");
		getBaseMgr().delete(dateCal);
	}
	
	/**
	 * Adds the {@link ObjDateCalendar} to the excluded dates of the calendar
	 * @param cal
	 * 			- the parent Calendar in relation
	 * @param date
	 * 			- the ObjDateCalendar to add
	 */
	public void addDateCalendar(ObjCalendar cal, ObjDateCalendar date) {
		Assert.isNotNull(cal);
		Assert.isNotNull(date);
		// Changes only the relation held in memory; the date is written later by persist or merge.
		cal.addExcludedDate(date);
	}

	/**
	 * Returns all the DateCalendars associated to the calendar in parameter
	 * @param cal
	 * 			- the calendar whose DateCalendars you want to fetch
	 * @return all the DateCalendar in the object
	 */
	public Set<ObjDateCalendar> getDatesCalendar(ObjCalendar cal) {
		Assert.isNotNull(cal);
		
		// touches the collection so that it gets loaded
		cal.getExcludedDates().size();
		
		return cal.getExcludedDates();
	}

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
	 * @return all the {@link ObjDateCalendar}s in the specified interval the object which date fall in the specified interval
	 * @throws AgileNoResultException
	 */
	public Set<ObjDateCalendar> getDatesCalendar(ObjCalendar cal, Date fromDate, Date toDate) throws AgileNoResultException {
		Assert.isNotNull(cal);
		Assert.isNotNull(fromDate, "Cannot have a null Obj as parameter");
		Assert.isNotNull(toDate, "Cannot have a null Obj as parameter");
		
		Set<ObjDateCalendar> returnDates = new HashSet<ObjDateCalendar>();
		Date localFromDate = resetTimeInDate(fromDate);
		Date localToDate = resetTimeInDate(toDate);
		
		// get my interval to be from [dd/mm/yyyy,00:00] to [dd/mm/yyyy+1,00:00]
		// to easily filter the dates later on
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(localToDate); 
		cal1.add(Calendar.DAY_OF_MONTH, 1);
		localToDate = cal1.getTime();
		
		// Works on the whole in-memory set, so the cost grows with the total number of dates, not
		// with the interval.
		Set<ObjDateCalendar> allDates = this.getDatesCalendar(cal);
		
		for(ObjDateCalendar calendarDate : allDates) {
			// Half-open test [from 00:00, to+1 00:00); for from = to = 5 March, every time on 5
			// March matches and 6 March 00:00 does not.
			if(	
				(localFromDate.getTime() <= calendarDate.getDate().getTime()) &&
				(calendarDate.getDate().getTime() < localToDate.getTime())
			) {	
				returnDates.add(calendarDate);
			}
		}
		
		return returnDates;
	}
	
	/**
	 * Removes the DateCalendar from the Calendar specified
	 * @param cal
	 * 			- the Calendar where the date calendar should be removed from
	 * @param datecalendar
	 * 			- the DateCalendar to remove
	 */
	public void removeDateCalendar(ObjCalendar cal, ObjDateCalendar datecalendar) {
		Assert.isNotNull(cal);
		Assert.isNotNull(datecalendar);
		
		Set<ObjDateCalendar> datesCal = cal.getExcludedDates();
		// touches the collection so that it gets loaded
		datesCal.size();
		// The size() call above loads the set first, so the removal is applied to the loaded
		// contents.
		cal.removeExcludedDate(datecalendar);
	}
	
	/**
	 * Removes all DateCalendars associated to the Calendar in parameter
	 * @param cal
	 * 			- the Calendar whose DateCalendars should be deleted
	 * @throws AgileException
	 */
	public void removeAllDatesCalendarFromCalendar(ObjCalendar cal) throws AgileException {
		Assert.isNotNull(cal, "Cannot have a null Obj as parameter");
		
		// Each stored date is deleted before the set is cleared; clearing first would leave the
		// rows behind.
		for(ObjDateCalendar calToRemove : cal.getExcludedDates()) {
			getBaseMgr().delete(calToRemove);
		}

		cal.getExcludedDates().clear();
	}
	
	/**
	 * Gets the specified week days ({@link Calendar#SUNDAY}, {@link Calendar#MONDAY}, ...) from the 
	 * specified interval. The interval has a format of <b>[fromDate - toDate]</b>; only the date part
	 * of the limits is considered, so both days are included.
	 * @param daysOfWeek
	 * 			- the week days whose dates you want to extract ( Integer[] {Calendar#SUNDAY, Calendar#MONDAY} )
	 * @param fromDate
	 * 			- the start of the interval
	 * @param toDate
	 * 			- the end of the interval [included]
	 * @return a <code>SortedSet<Date></code> containing the extracted dates
	 */
	public SortedSet<Date> getWeekSpecifiedDatesInInterval(Integer[] daysOfWeek, Date fromDate, Date toDate){
		Assert.isNotNull(daysOfWeek, "Cannot have a null Obj as parameter");
		Assert.isNotNull(fromDate, "Cannot have a null Obj as parameter");
		Assert.isNotNull(toDate, "Cannot have a null Obj as parameter");

		SortedSet <Date> returnDates = new TreeSet<Date>();
		List<Integer> daysCollection = Arrays.asList(daysOfWeek);
		Calendar gregCal = Calendar.getInstance();
		Date localFromDate = resetTimeInDate(fromDate);
		Date localToDate = resetTimeInDate(toDate);
		
		gregCal.setTime(localFromDate);
		
		// Both limits are set to midnight, so toDate itself is visited; if fromDate is after
		// toDate the loop never runs and the set is empty.
		while(! gregCal.getTime().after(localToDate)) {
			if(daysCollection.contains(gregCal.get(Calendar.DAY_OF_WEEK))) {
				returnDates.add(gregCal.getTime());
			}
			// Stepping by day instead of adding 24 hours keeps each date at local midnight across
			// daylight saving changes.
			gregCal.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		return returnDates;
	}

	
	/**
	 * Reads the dates from the file (duplicates removed, sorted) and adds them to the calendar,
	 * persisting them. In overwrite mode the dates already in the calendar are removed first.
	 * @param filename
	 * 			- the name of the file containing the dates to add or overwrite. They should be in the format YYYY-mm-dd
	 * @param objCal
	 * 			- the calendar to which the dates should be added
	 * @param append
	 * 			- if you want to append the dates in the calendar
	 * @param overwrite
	 * 			- if you want to replace the dates in the calendar
	 * @throws AgileException
	 */
	public void addDatesCalendarFromFile(String filename, ObjCalendar objCal, boolean append, boolean overwrite) throws AgileException {
		Assert.isNotNull(filename, "Cannot have a null Obj as parameter");
		Assert.isNotNull(objCal, "Cannot have a null Obj as parameter");
		// Exactly one mode must be true: true/true and false/false are both rejected.
		Assert.isTrue(append ^ overwrite, "For a Calendar Append and Overwrite cannot be both false or both true");
		
		/**
		 * Reads the dates and filters them from duplicates, putting them in a sorted set
		 */
		SortedSet<Date> datesToSave = getDatesFromFile(filename);

		/**
		 * If we're in overwrite mode empty the destination Calendar
		 */
		if(overwrite) {
			// Overwrite runs only after the file has been read, so a missing or unreadable file
			// leaves the calendar unchanged.
			removeAllDatesCalendarFromCalendar(objCal);
		}
				
		/**
		 * Adds the dates and saves them in the DB
		 */
		addDatesAndSaveDatesCalendar(datesToSave, objCal);
	}
	
	/**
	 * Creates a new calendar with the given name in the given repository, persists it
	 * and adds to it the dates parsed from the file specified.
	 */
	public void createAndFillCalendarWithDates(String filename, String newCalendarName, IConnection newRepo) throws AgileException {
		Assert.isNotNull(filename, "Cannot have a null Obj as parameter");
		Assert.isNotNull(newCalendarName, "Cannot have a null Obj as parameter");
		Assert.isNotNull(newRepo, "Cannot have a null Obj as parameter");

		// creates the new calendar and persists it
		ObjCalendar newCalendar = (ObjCalendar)ObjFactory.getNewObject(ObjFactory.CALENDAR, newRepo);
		newCalendar.setName(newCalendarName);
		// The calendar is stored before the file is read, so a parse error leaves an empty
		// calendar behind.
		this.persist(newCalendar);
		
		SortedSet<Date> datesToSave = getDatesFromFile(filename);

		addDatesAndSaveDatesCalendar(datesToSave, newCalendar);
	}
	

	/**
	 * Creates the Base Calendar, the system should contain one calendar named "Base Calendar". Then it is persisted in the database
	 * @param connection
	 * 		- the database associated to the base calendar
	 * @return {@link ObjCalendar} - the Base Calendar
	 * @throws AgileException
	 */
	public ObjCalendar createAndPersistBaseCalendar(IConnection connection) throws AgileException {
		Assert.isNotNull(connection, "Cannot have a null Obj as parameter");
		// creates the base calendar and persists it with a fixed UUID
		ObjCalendar baseCalendar = (ObjCalendar)ObjFactory.getNewObject(ObjFactory.CALENDAR, connection);
		// The fixed UUID is how getBaseCalendar finds this calendar again; both places must use
		// the same value.
		baseCalendar.setUuid("95ac188e-35fe-46b6-b033-f4d6d2c06262");
		baseCalendar.setName("Base Calendar");
		this.persist(baseCalendar);
		return baseCalendar;
	}

	/**
	 * Sets the Time of the Date to 00:00 so that all dates in a Calendar are without time
	 * @param date
	 * 			- the date to reset the time
	 * @return a Date with the time set to 00:00 but in the same day as the passed date
	 */
	public Date resetTimeInDate(Date date) {
		Assert.isNotNull(date, "Cannot have a null Obj as parameter");
		
		Calendar gregCal = Calendar.getInstance();
		gregCal.setTime(date);
		
		Calendar gregCalWithTimeReset = Calendar.getInstance();
		// clear() resets the hour, minute, second and millisecond fields; without it they would
		// keep the current time.
		gregCalWithTimeReset.clear();
		// Uses the default time zone, so 2024-03-05 23:30 becomes 2024-03-05 00:00 in local time.
		gregCalWithTimeReset.set(gregCal.get(Calendar.YEAR), gregCal.get(Calendar.MONTH), gregCal.get(Calendar.DATE));
		return gregCalWithTimeReset.getTime();
	}
	
	public void addDatesAndSaveDatesCalendar(SortedSet<Date> datesToSave, ObjCalendar objCal) throws AgileException {
		Assert.isNotNull(datesToSave, "Cannot have a null Obj as parameter");
		Assert.isNotNull(objCal, "Cannot have a null Obj as parameter");
		// Each new date is created in the same repository as its calendar.
		IConnection connection = getConnectionMgr().getConnection(objCal);
		Assert.isNotNull(connection, "Connection cannot be null; need to associate object to a connection");
		
		// The name uses the default locale's date format, so the same date may get a different
		// name on another machine.
		DateFormat dateFormat = DateFormat.getDateInstance();

		for(Date date : datesToSave) {
			ObjDateCalendar objDateCalendar = (ObjDateCalendar)ObjFactory.getNewObject(ObjFactory.DATE_CALENDAR, connection);
			objDateCalendar.setName(dateFormat.format(date));
			objDateCalendar.setDate(date);
			// The date is linked to the calendar before it is persisted, so it is stored with its
			// link in place.
			this.addDateCalendar(objCal, objDateCalendar);
			this.persist(objDateCalendar);
		}
	}

	public SortedSet<Date> getDatesFromFile(String filename) throws AgileException {
		Assert.isNotNull(filename, "Cannot have a null Obj as parameter");
		String str;
		SortedSet <Date> returnSet = new TreeSet<Date>();
		
		try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
			while ((str = in.readLine()) != null) {
				// A TreeSet drops repeated dates and keeps them sorted; a blank or malformed line
				// aborts the whole read.
				returnSet.add(parseDateFromString(str));
			}
		} catch(IOException e) {
			throw new AgileException("IOException while getting dates from file", e);
		}
		return returnSet;
	}

	/**
	 * Parses the date from the String str; the format has to be YYYY-MM-DD
	 * @param str
	 * 			- the String where the date is
	 * @return the Date retrieved from the String with no time (the time is set to 00:00)
	 * @throws AgileException
	 */
	public Date parseDateFromString(String str) throws AgileException {
		Assert.isNotNull(str, "Cannot have a null Obj as parameter");
		// A line with fewer than three parts throws ArrayIndexOutOfBoundsException, which is not
		// turned into AgileException.
		String [] splitted =  str.split("-");
		Calendar gregCal = Calendar.getInstance();
		gregCal.clear();
		try {
			int year  = Integer.parseInt(splitted[0]);
			// Calendar months start at 0, so "2024-03-05" becomes month 2.
			int month = Integer.parseInt(splitted[1])-1;
			int day   = Integer.parseInt(splitted[2]);
			
			// The Calendar is lenient, so "2024-02-30" rolls over to 1 March instead of failing.
			gregCal.set(year, month, day);
		} catch(NumberFormatException e) {
			throw new AgileException("Error while parsing date from string in Calendar import. Format should be YYYY-mm-dd");
		}
		return gregCal.getTime();
	}

	public boolean checkBaseCalendarExists(IConnection conn) throws AgileException {
		Assert.isNotNull(conn, "Cannot have a null Obj as parameter");
		try {
			IBaseDao baseDao = DAOFactory.getDAOFactory(conn).getDAOService(IBaseDao.class);
			// Looks the calendar up by name, unlike getBaseCalendar, which uses the fixed UUID.
			baseDao.find("Base Calendar", ObjCalendar.class);
			return true;
		} catch (AgileNoResultException e) {
			// Never returns false: a missing Base Calendar is reported by throwing.
			throw new AgileNoResultException("Database should contain at least the Base Calendar");
		}		
	}

	public ObjCalendar getBaseCalendar(IConnection connection) throws AgileNoResultException {
		Assert.isNotNull(connection, "Cannot have a null Repository for object parameter");
		IBaseDao baseDao = DAOFactory.getDAOFactory(connection).getDAOService(IBaseDao.class);
		ObjCalendar calendar = null;
		try {
			calendar = (ObjCalendar) baseDao.findByUUID(ObjCalendar.class, "95ac188e-35fe-46b6-b033-f4d6d2c06262");
		} catch (AgileDaoException e) {
			// A DAO error is only printed, and the method then returns null rather than throwing.
			e.printStackTrace();
		} catch (AgileNoResultException nre) {
			throw nre;
		}
		return calendar;
	}

	/**
	 * Refreshes a calendar fetching it from the repository where it originates. No updates are executed to the objects
	 * @param obj
	 * 			- The obj to refresh
	 * @return a refreshed version of the obj passed
	 * @throws AgileNoResultException 
	 */
	public ObjCalendar findByUuid(ObjCalendar obj) throws AgileNoResultException {
		Assert.isNotNull(obj, "Cannot have a null Obj as parameter");
		IConnection connection = obj.getRepository();
		Assert.isNotNull(connection, "Cannot have a null Repository for object parameter");
		IBaseDao baseDao = DAOFactory.getDAOFactory(connection).getDAOService(IBaseDao.class);
		ObjCalendar refreshedCalendar = null;
		try {
			// A DAO error leaves the result null, so callers must handle null as well as
			// AgileNoResultException.
			refreshedCalendar = (ObjCalendar) baseDao.findByUUID(ObjCalendar.class, obj.getUuid());
		} catch (AgileDaoException e) {
			e.printStackTrace();
		} catch (AgileNoResultException nre) {
			throw nre;
		}
		return refreshedCalendar;
	}
	
	//spring setters
	
	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	/**
	 * @spring.property ref="baseMgr"
	 */
	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}

	/**
	 * @spring.property ref="connectionMgr"
	 */
	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}
}
