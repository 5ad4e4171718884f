/*
 * Sorts ExecutionUnitInstance objects by start date and time, earliest first; an argument that is
 * not an ExecutionUnitInstance fails the cast with ClassCastException.
 */
package com.zendenia.core.instance.dao;

import com.zendenia.core.instance.bo.ExecutionUnitInstance;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders ExecutionUnitInstance objects by their start date and time.
 */
public class ExecutionUnitInstanceComparatorByStartDateTime implements Comparator<Object> {

	@Override
	public int compare(final Object o1, final Object o2) {
		Date executionUnitInstanceStartDateTime1 = ((ExecutionUnitInstance) o1).getStartDateTime();
		Date executionUnitInstanceStartDateTime2 = ((ExecutionUnitInstance) o2).getStartDateTime();
		// If either start date is null, Date.compareTo throws NullPointerException.
		return executionUnitInstanceStartDateTime1.compareTo(executionUnitInstanceStartDateTime2);
	}
}
