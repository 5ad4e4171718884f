/*
 * Orders History by start time, oldest first. A null history or a missing start time counts as
 * smaller, and the first argument is checked first, so two undated entries compare as -1.
 */
package com.zendenia.core.history.dao;

import com.zendenia.core.history.bo.History;

import java.util.Comparator;
import java.util.Date;

/**
 * Compares the History using HistoryStartDateTime.
 */
public class HistoryComparatorByHistoryStartDateTime implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {

		if (o1 == null) return -1;
		if (((History) o1).getHistoryStartDateTime() == null) return -1;
		if (o2 == null) return 1;
		if (((History) o2).getHistoryStartDateTime() == null) return 1;

		Date historyDateTime1 = ((History) o1).getHistoryStartDateTime();
		Date historyDateTime2 = ((History) o2).getHistoryStartDateTime();

		return historyDateTime1.compareTo(historyDateTime2);
	}

}
