/*
 * Builds one row per StaticGenerator value by splitting it on semicolons, so rows can differ in
 * length and an empty values list gives no rows.
 */
package com.zendenia.core.executionUnit.list;

import com.zendenia.core.exceptions.AgileException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StaticProcessor extends ListProcessor<StaticGenerator>{

	public StaticProcessor(StaticGenerator listGenerator) {
		super(listGenerator);
	}

	public List<List<String >> getList() throws AgileException {
		List<List<String >> values = new ArrayList<List<String >>();
		for (String element : getListGenerator().getValues()) {
			List<String > list = new ArrayList<String>();
			// split drops trailing empty fields, so "x;y;" becomes [x, y].
			Collections.addAll(list, element.split(StaticGenerator.SEPARATOR));
			values.add(list);
		}
		return values;
	}
}
