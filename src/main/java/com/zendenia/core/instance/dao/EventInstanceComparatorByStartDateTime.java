/*
 * Sorts EventInstance objects by start date and time, earliest first; any argument of another type
 * fails the cast with ClassCastException.
 */
package com.zendenia.core.instance.dao;

import com.zendenia.core.instance.bo.EventInstance;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders EventInstance objects by their start date and time.
 */
public class EventInstanceComparatorByStartDateTime implements Comparator<Object> {

	@Override
	public int compare(final Object o1, final Object o2) {
		Date eventInstanceStartDateTime1 = ((EventInstance) o1).getStartDateTime();
		Date eventInstanceStartDateTime2 = ((EventInstance) o2).getStartDateTime();
		// Date.compareTo throws NullPointerException if either start date is null.
		return eventInstanceStartDateTime1.compareTo(eventInstanceStartDateTime2);
	}
}
