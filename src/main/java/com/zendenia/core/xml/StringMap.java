/*
 * Holds one map entry as public key and value fields that JAXB binds as child elements.
 */
package com.zendenia.core.xml;

import javax.xml.bind.annotation.XmlElement;

public class StringMap {
	@XmlElement
	public String key;
	@XmlElement
	public String value;

	/**
	 * JAXB needs this no-argument constructor to create instances while reading.
	 */
	private StringMap() {
	}

	public StringMap(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
