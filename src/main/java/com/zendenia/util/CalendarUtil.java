package com.zendenia.util;

import java.util.Date;

public final class CalendarUtil {

	/** 9999-12-31 23:59:59.999 UTC, the highest SQL date */
	public static final Date DEFAULT_END_OF_DATE_RANGE = new Date(253402300799999L);

	private static long lastTimestamp;

	private CalendarUtil() {
	}

	/**
	 * @return the current time, later than every timestamp returned before
	 */
	public static synchronized Date getUniqueTimestamp() {
		lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
		return new Date(lastTimestamp);
	}

	public static String formatDateTime(Date date) {
		return TimeUtil.makeStringFromDate(date);
	}
}
