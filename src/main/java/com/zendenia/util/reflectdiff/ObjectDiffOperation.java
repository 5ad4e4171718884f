package com.zendenia.util.reflectdiff;

/**
 * The operation that an object diff stands for ("new", "update", "delete" or "unknown"), shared
 * by reference so that it can be set after the diff is built.
 */
public class ObjectDiffOperation {

	private String operation;

	public ObjectDiffOperation(String operation) {
		this.operation = operation;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}
}
