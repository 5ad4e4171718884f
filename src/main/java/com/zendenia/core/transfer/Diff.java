package com.zendenia.core.transfer;

/**
 * The difference of one property between a source and a target object.
 */
public class Diff {

	private final String name;
	private final Object source;
	private final Object target;

	public Diff(String name, Object source, Object target) {
		this.name = name;
		this.source = source;
		this.target = target;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name + ": " + source + " -> " + target;
	}
}
