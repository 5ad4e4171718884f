/*
 * Checks the facade's calendar and time-event operations on a repository created once for the
 * class. dates writes day strings to a temporary file, one per line, for the facade's file-reading
 * methods. days turns a calendar's stored dates back into a sorted set of yyyy-MM-dd strings, so
 * results compare regardless of order or duplicates. The time-event test works out the number of
 * fire dates it expects from the current clock.
 */
package com.zendenia.core.businesslogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.zendenia.core.App;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.calendar.bo.ObjDateCalendar;
import com.zendenia.core.enumeration.EnmEventTimeType;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.DefaultEntities;
import com.zendenia.test.TestRepository;

/**
 * Calendars filled from files of dates, and the fire dates of a time event.
 */
public class CalendarAndTimeEventTest {

	private static IBusinessLogicInternal facade;
	private static IConnection connection;

	@BeforeClass
	public static void createRepository() throws Exception {
		connection = TestRepository.connection("blCalendar");
		App.getConnectionMgr().connect(connection);
		TestRepository.create(connection);
		facade = App.getBusinessLogicInternal();
	}

	private static String dates(String... days) throws Exception {
		File file = File.createTempFile("dates", ".txt");
		Files.write(file.toPath(), String.join("\n", days).getBytes());
		return file.getPath();
	}

	private static Set<String> days(ObjCalendar calendar) throws Exception {
		Set<String> days = new TreeSet<String>();
		for (ObjDateCalendar date : facade.getDatesCalendar(calendar)) {
			// %tF gives yyyy-MM-dd in the default time zone, the same form used in the files.
			days.add(String.format("%tF", date.getDate()));
		}
		return days;
	}

	@Test
	public void theBaseCalendarTakesDatesFromAFile() throws Exception {
		// A freshly created repository already holds the base calendar under a fixed name and
		// uuid.
		ObjCalendar base = facade.findUniqueByName(DefaultEntities.BASE_CALENDAR_NAME, ObjCalendar.class, connection);
		assertEquals(DefaultEntities.BASE_CALENDAR_UUID, base.getUuid());

		// The file lists 2030-12-25 twice, but only two distinct days come back. A later call with
		// the third argument true leaves only 2031-05-01, so the earlier days are gone.
		facade.addDatesCalendarFromFile(dates("2030-12-25", "2030-01-01", "2030-12-25"), base, false, true);
		assertEquals(new TreeSet<String>(Arrays.asList("2030-01-01", "2030-12-25")), days(base));

		facade.addDatesCalendarFromFile(dates("2031-05-01"), base, true, true);
		assertEquals(new TreeSet<String>(Arrays.asList("2031-05-01")), days(base));
	}

	@Test
	public void aCalendarIsCreatedWithTheDatesOfAFile() throws Exception {
		facade.createAndFillCalendarWithDates(dates("2030-07-14", "2030-08-15"), "holidays", connection);
		ObjCalendar holidays = facade.findUniqueByName("holidays", ObjCalendar.class, connection);
		assertEquals(new TreeSet<String>(Arrays.asList("2030-07-14", "2030-08-15")), days(holidays));
	}

	@Test
	public void aTimeEventGivesItsFireDatesAndItsHolesAreFilled() throws Exception {
		// ten minutes ago, or today's midnight when that is yesterday: the fire dates are counted
		// from the start's time of day, today
		Calendar start = Calendar.getInstance();
		start.add(Calendar.MINUTE, -10);
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		if (start.before(midnight)) {
			start = midnight;
		}
		// Counts whole minutes since the start, truncated. For example, a start at 10:00:00 and
		// now 10:10:30 gives 10, and the fire dates must then number 10 or 11, depending on where
		// in the minute the read lands.
		int minutes = (int) ((System.currentTimeMillis() - start.getTimeInMillis()) / 60000);
		ObjEventTime minute = ObjFactory.createEventTime("every minute", connection);
		minute.setFrequency(EnmEventTimeType.MINUTE);
		minute.setStartDate(start.getTime());
		facade.persist(minute);
		facade.resetEventTimers(connection);

		EventInstance initialized = facade.getLastInstance(facade.initializeAll(minute));
		List<Date> fireDates = facade.getFireDates(initialized);
		assertTrue(fireDates.toString(), fireDates.size() >= minutes && fireDates.size() <= minutes + 1);
		// The first fire date equals the start itself, and the last one lies in the past.
		assertEquals(start.getTime(), fireDates.get(0));
		assertTrue(fireDates.get(fireDates.size() - 1).before(new Date()));

		// With n fire dates the entries must number 1 + 2n, so 11 dates give 23. The limit of 100
		// holds for up to 49 dates.
		facade.fillTimeHoles(minute, fireDates);
		// each date gets a TRUE instance, and an expiring event a FALSE one at its expiration
		assertEquals(1 + 2 * fireDates.size(), facade.getInstanceEntries(minute, 100).size());
	}
}
