/*
 * Defines a list generator whose output is one column of numbers, counting from 1 up to its
 * iterations setting. getListProcessor hands back a CountProcessor, which reads that setting when
 * the rows are built. The iterations value also takes part in diff and patch, after the inherited
 * diff and patch run.
 */
package com.zendenia.core.executionUnit.list;

import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.ExposedProperty;

import java.util.Map;
import java.util.Set;

public class CountGenerator extends ListGenerator {

	/**
	 * Defaults to 1, so a generator made with the shorter constructors yields a single row.
	 */
	private int iterations = 1;

	public CountGenerator() {
		super();
		setNumberOfColumns(1);
		setObjType(Enms.COUNT_GENERATOR);
	}

	public CountGenerator(String name, IConnection connection) {
		this();
		setName(name);
		setRepository(connection);
	}

	public CountGenerator(String name, IConnection connection, int iterations) {
		this(name, connection);
		setIterations(iterations);
	}

	public CountProcessor getListProcessor() {
		return new CountProcessor(this);
	}

	@ExposedProperty(order = 0)
	public int getIterations() {
		return iterations;
	}

	public void setIterations(int iterations) {
		this.iterations = iterations;
	}

	@Override
	public void diff(AgileEntity entity, Set<String> properties, Map<String, Diff> map) {
		super.diff(entity, properties, map);
		// The cast needs entity to be a CountGenerator; any other type throws ClassCastException.
		CountGenerator source = (CountGenerator) entity;
		CoreDiffUtil.diff("iterations", properties, map, Integer.valueOf(source.getIterations()), Integer.valueOf(getIterations()));
	}

	@Override
	public void patch(AgileEntity entity, Map<String, Diff> diffs) {
		super.patch(entity, diffs);
		CountGenerator source = (CountGenerator) entity;
		if (diffs.containsKey("iterations"))
			setIterations(source.getIterations());
	}
}
