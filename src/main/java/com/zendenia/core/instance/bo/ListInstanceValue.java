package com.zendenia.core.instance.bo;

import java.io.Serializable;

/**
 * One cell of a list-based Instance value, stored by row and column index.
 */
public class ListInstanceValue implements Serializable {

	private static final long serialVersionUID = 2947105538471206113L;

	private int rowIndex;
	private int columnIndex;
	private String value;

	public ListInstanceValue() {
		super();
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Two cells are equal when row, column and value all match, so a set keeps one entry per
	 * cell; a null value equals only another null value.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		if ((other == null) || !ListInstanceValue.class.isAssignableFrom(other.getClass())) {
			return false;
		}
		ListInstanceValue that = (ListInstanceValue) other;
		if (this.rowIndex != that.rowIndex || this.columnIndex != that.columnIndex) {
			return false;
		}
		return (this.value == null) ? that.value == null : this.value.equals(that.value);
	}

	@Override
	public int hashCode() {
		int result = 31 * rowIndex + columnIndex;
		return 31 * result + ((value == null) ? 0 : value.hashCode());
	}

}
