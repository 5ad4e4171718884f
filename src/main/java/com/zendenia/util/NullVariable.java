/*
 * Null-object variable: one shared instance whose value and expansion are always null and whose
 * setExpand does nothing, mapped by JAXB through its getters and setters.
 */
package com.zendenia.util;

import com.zendenia.core.runtime.AgileNode;
import com.zendenia.core.variable.IVariable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class NullVariable extends AgileNode implements IVariable {

	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	private static NullVariable INSTANCE = new NullVariable();
	
	private NullVariable() {
		super();
	}

	public static NullVariable getDefault() {
		return INSTANCE;
	}
	
	@Override
	public String getValue() {
		return null;
	}

	@Override
	public String expand() {
		return getExpand();
	}

	@Override
	public String getExpand() {
		return null;
	}

	/**
	 * Deliberately empty, so expand() stays null after any call.
	 */
	@Override
	public void setExpand(String expand) {
	}
}
