package com.zendenia.bobjxi40.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a prompt's list of values: its column values, in column order. DocumentManager fills one
 * per row and hands the rows to SAPPromptWrapper.
 */
public class LOVInformation {

	private final List<String> columns = new ArrayList<String>();

	public LOVInformation() {
		super();
	}

	/** Adds the next column value of the row. */
	public void add(String column) {
		this.columns.add(column);
	}
}
