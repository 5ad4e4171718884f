/*
 * Turns a CountGenerator's iterations into rows: 3 gives [["1"],["2"],["3"]], each row holding one
 * decimal string.
 */
package com.zendenia.core.executionUnit.list;

import com.zendenia.core.exceptions.AgileException;

import java.util.ArrayList;
import java.util.List;

public class CountProcessor extends ListProcessor<CountGenerator>{

	public CountProcessor(CountGenerator listGenerator) {
		super(listGenerator);
	}
	
	public List<List<String >> getList() throws AgileException {
		List<List<String >> returnValue = new ArrayList<List<String >>();
		int iterations = getListGenerator().getIterations();
		// Starts at 1 and includes the bound, so a zero or negative count yields an empty list.
		for (int i = 1; i <= iterations; ++i) {
			List<String > row = new ArrayList<String >();
			row.add(Integer.toString(i));
			returnValue.add(row);
		}
		return returnValue;
	}

}
