package com.zendenia.core.instance.bo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <b>|LOM|</b>-to-<b>|ROM| </b>Mapping Class used to store list-based Instance
 * values.
 * 
 */
public class ListInstance implements Serializable {

	private static final long serialVersionUID = 123567432284L;

	private long id;
	private Set<ListInstanceValue> listInstanceValues = new HashSet<ListInstanceValue>();

	public ListInstance() {
		super();
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Set<ListInstanceValue> getListInstanceValues() {
		return listInstanceValues;
	}

	public void setListInstanceValues(Set<ListInstanceValue> listInstanceValues) {
		this.listInstanceValues = listInstanceValues;
	}

	/**
	 * Retuns a Sets from a List<List<String>>, useful to map secondary mapping
	 * classes. This method is static as it doesnt relate to an Instance entity
	 * instance
	 */
	public static Collection<ListInstanceValue> getSetFromList(final List<List<String>> valuesList) {
		// Each cell becomes one value; for example, a 2x3 list yields six entries indexed (0,0) to
		// (1,2). Null valuesList or null rows throw.
		Collection<ListInstanceValue> listInstanceValues = new HashSet<ListInstanceValue>();
		// For all list rows
		for (int rowIndex = 0; rowIndex < valuesList.size(); rowIndex++) {

			List<String> row = valuesList.get(rowIndex);

			for (int columnIndex = 0; columnIndex < row.size(); columnIndex++) {
				ListInstanceValue instanceValue = new ListInstanceValue();
				instanceValue.setRowIndex(rowIndex);
				instanceValue.setColumnIndex(columnIndex);
				instanceValue.setValue(row.get(columnIndex));
				listInstanceValues.add(instanceValue);
			}
		}
		return listInstanceValues;
	}

	/**
	 * Retuns a List<List<String>> from a Set, useful to map secondary mapping
	 * classes. This method is static as it doesnt relate to an Instance entity
	 * instance
	 */
	public static List<List<String>> getListFromSet(final Collection<ListInstanceValue> listInstanceValues) {

		// Initialize
		List<List<String>> values = new ArrayList<List<String>>();
		// Starting at -1 makes the first value always open a new row, since stored row indexes are
		// never negative.
		int currentIndex = -1;
		List<String> currentList = null;

		// Order values by row, then by column
		List<ListInstanceValue> sortedValues = new ArrayList<ListInstanceValue>(listInstanceValues);
		Collections.sort(sortedValues, new Comparator<ListInstanceValue>() {
			public int compare(ListInstanceValue a, ListInstanceValue b) {
				int byRow = Integer.compare(a.getRowIndex(), b.getRowIndex());
				return byRow != 0 ? byRow : Integer.compare(a.getColumnIndex(), b.getColumnIndex());
			}
		});

		// Read values
		for (Iterator<ListInstanceValue> listInstanceValuesIter = sortedValues.iterator(); listInstanceValuesIter
				.hasNext();) {
			ListInstanceValue value = listInstanceValuesIter.next();
			int rowIndex = value.getRowIndex();

			// A new row opens whenever the row index changes; values were sorted above so they are
			// grouped by row and ordered by column.
			if (currentIndex != rowIndex) {
				// New row found. Generate new list
				currentIndex = rowIndex;
				currentList = new ArrayList<String>();
				values.add(currentList);
			}

			if (currentList != null) {
				currentList.add(value.getValue());
			}
		}
		return values;
	}
}
