/*
 * Wraps the generator given at construction; subclasses read it in getList, which returns rows as
 * lists of column strings.
 */
package com.zendenia.core.executionUnit.list;

import com.zendenia.core.exceptions.AgileException;

import java.util.List;

public abstract class ListProcessor <T extends ListGenerator> {

	private T listGenerator;

	public ListProcessor(T listGenerator) {
		this.listGenerator = listGenerator;
	}

	public T getListGenerator() {
		return this.listGenerator;
	}

	public abstract List<List<String >> getList() throws AgileException;
}
