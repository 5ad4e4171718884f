/*
 * Holds a fixed list of rows as strings, with each row's columns separated by semicolons, and
 * StaticProcessor splits them when the list is read. The column count is derived from the values
 * rather than stored. Only values takes part in this class's own diff and patch.
 */
package com.zendenia.core.executionUnit.list;

import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.ExposedProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StaticGenerator extends ListGenerator {
	public static final String SEPARATOR = ";";
	private List<String > values;

	public StaticGenerator() {
		super();
		values = new ArrayList<String >();
		setNumberOfColumns(1);
		setObjType(Enms.STATIC_GENERATOR);
	}

	public StaticGenerator(String name, IConnection connection) {
		this();
		setName(name);
		setRepository(connection);
	}

	public StaticProcessor getListProcessor() {
		return new StaticProcessor(this);
	}

	@ExposedProperty(order = 2)
	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	@Override
	public void setNumberOfColumns(int numberOfColumns) {
		return;
	}

	@ExposedProperty(order = 1)
	public int getNumberOfColumns() {
		int max = 0;
		for (String value : values) {
			// String.split drops trailing empty fields, so "a;;b" has its highest non-empty index
			// at 2 and gives 3 columns, while "a;" gives 1.
			String [] splits = value.split(SEPARATOR);
			for (int i = 0; i < splits.length; ++i) {
				if (!splits[i].equals("")) {
					if (i > max)
						max = i;
				}
			}
		}
		// An empty values list still reports one column.
		return max + 1;
	}

	@Override
	public void diff(AgileEntity entity, Set<String> properties, Map<String, Diff> map) {
		super.diff(entity, properties, map);
		StaticGenerator source = (StaticGenerator) entity;
		CoreDiffUtil.diff("values", properties, map, source.getValues(), getValues());
	}

	@Override
	public void patch(AgileEntity entity, Map<String, Diff> diffs) {
		super.patch(entity, diffs);
		StaticGenerator source = (StaticGenerator) entity;
		if (diffs.containsKey("values"))
			setValues(source.getValues());
	}
}
