package com.zendenia.core.base.bo;

import com.zendenia.core.runtime.AgileNode;

/**
 * One row of the lookup table: the key and name of a registered enumeration value.
 */
public class Lookup extends AgileNode {

	private int id;
	private String name;

	public Lookup() {
	}

	public Lookup(int id, String name) {
		this();
		this.setId(id);
		this.setName(name);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
