/*
 * Builds boolean masks of excluded days for time events, one for weekly schedules and one for
 * monthly schedules, from comma-separated lists of day numbers. The monthly mask uses a Quartz
 * HolidayCalendar. It always keeps the requested last day, and counts the requested day numbers
 * over the days that are not holidays. Both public methods parse their lists through getDays. The
 * monthly method also reads holidays through getHolidayExcludedDays.
 */
package com.zendenia.core.event.bo;

import com.zendenia.util.Assert;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

import org.quartz.impl.calendar.HolidayCalendar;

public class EventTimeUtil {
	/**
	 * Every index starts excluded, and each listed number d clears index d-1. For example, "2,3"
	 * leaves indices 1 and 2 false and the other six true.
	 */
	public static boolean[] getWeeklyExcludedDays(String nonWorkingDays) {
		Assert.isNotNull(nonWorkingDays);

		Set daysToExclude = getDays(nonWorkingDays);
		boolean[] isExcluded = new boolean[8];

		for (int i = 0; i < isExcluded.length; i++) {
			isExcluded[i] = true;
		}
		
		for (int i = 0; i < isExcluded.length; i++) {
			if (daysToExclude.contains(i+1)) {
				isExcluded[i] = false;
			}
		}
		
		return isExcluded;
	}

	/**
	 * At least one of the three inputs must ask for a day. When firstDayOfTheMonth is set with a
	 * null list, the string becomes ",1", and getDays skips the empty piece.
	 */
	public static boolean[] getMonthlyExcludedDays(HolidayCalendar holidayCalendar, Date reference, String daysOfTheMonth, boolean firstDayOfTheMonth, boolean lastDayOfTheMonth) {
		Assert.isTrue(daysOfTheMonth != null || firstDayOfTheMonth || lastDayOfTheMonth);
		
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(reference);
		
		String daysToInclude = "";
		if (daysOfTheMonth != null) {
			daysToInclude = daysOfTheMonth;
		}
		if (firstDayOfTheMonth) {
			daysToInclude += ",1";
		}

		Set included = getDays(daysToInclude);
		boolean[] isExcluded = new boolean[31];

		// inicialize all days of the month to be excluded
		for (int i = 0; i < isExcluded.length; i++) {
			isExcluded[i] = true;
		}
		

		// find non-working days that fall on this month
		int holidaysCount = 0;
		boolean[] holidaysOfTheMonth = getHolidayExcludedDays(holidayCalendar,  calendar.get(java.util.Calendar.MONTH));

		// Walks back from the real last day of the month, skipping holidays. With 30 days and
		// holidays on the 30th and 29th, holidaysCount reaches 2, and index 30-1-2=27, the 28th,
		// is cleared.
		if (lastDayOfTheMonth) {
			int day = calendar.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
			// include the last day of the month that is not a holiday
			for (int i = day; i > 0; i--) {
				if (holidaysOfTheMonth[i-1]) {
					holidaysCount++;
				} else {
					isExcluded[day-1-holidaysCount] = false;
					break;
				}
			}
		}

		// include the requested days, counted over the days that are not holidays
		holidaysCount = 0;
		for (int i = 0; i < isExcluded.length; i++) {

			// Holidays are not counted, so a requested number n means the n-th non-holiday day.
			// With a holiday on the 1st and "1" requested, i=1 gives 2-1=1, and the 2nd is cleared
			// instead.
			if (holidaysOfTheMonth[i]) {
				holidaysCount++;
			} else {
				if (included.contains(i+1-holidaysCount)) {
					isExcluded[i] = false;
				}
			}
		}

		return isExcluded;
	}
	
	/**
	 * Marks index d-1 for every excluded date that falls in the given month, whatever its year.
	 */
	private static boolean[] getHolidayExcludedDays(HolidayCalendar holidayCalendar, int month) {
		
		boolean[] holidaysOfTheMonth = new boolean[31];
		java.util.Calendar calendar = java.util.Calendar.getInstance();

		SortedSet s = holidayCalendar.getExcludedDates();
		
		for (Object o : s) {
			Date date = (Date)o;
			calendar.setTime(date);

			if (month ==  calendar.get(java.util.Calendar.MONTH)) {
				holidaysOfTheMonth[calendar.get(java.util.Calendar.DAY_OF_MONTH)-1] = true;
			}
			// Resets the Calendar so that no field carries over to the next date.
			calendar.clear();
		}
		
		return holidaysOfTheMonth;
	}
	
	/**
	 * Splits on commas and skips empty pieces, so duplicates collapse. A non-numeric piece makes
	 * new Integer throw NumberFormatException. The result is read-only.
	 */
	private static Set<Integer> getDays(String daysToInclude) {
		Assert.isNotNull(daysToInclude);

		Set<Integer> included = new HashSet<Integer>();

		for (String s : daysToInclude.split(",")) {
			if (s.length() > 0) {
				included.add(new Integer(s));
			}
		}
		return Collections.unmodifiableSet(included);
	}
}
