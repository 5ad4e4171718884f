/*
 * Declares the logical Or, And and Not event types as singleton subclasses with keys 5401 to 5403
 * and exposes them through a shared list.
 */
package com.zendenia.core.enumeration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * An enumeration capturing the logical type of an execution event
 * 
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class EnmEventLogicType extends AgileEnumeration implements Serializable {

	private static final long serialVersionUID = 2117005461967590646L;
	public static final int IDBASE=5400;
	
	public static final EnmEventLogicType LOGICAL_OR = new Or();

	public static final EnmEventLogicType LOGICAL_AND = new And();
	
	public static final EnmEventLogicType LOGICAL_NOT = new Not();

	public static class Or extends EnmEventLogicType{
		private static final long serialVersionUID = -7265000322928157339L;
		
		public Or(){
			super(IDBASE+1,"Or");
		}
	}

	public static class And extends EnmEventLogicType{
		private static final long serialVersionUID = 2533607868462248930L;
		
		public And(){
			super(IDBASE+2,"And");
		}
	}

	public static class Not extends EnmEventLogicType{
		private static final long serialVersionUID = -4675239211926149835L;
		
		public Not(){
			super(IDBASE+3,"Not");
		}
	}
	
	public static Collection<EnmEventLogicType> getInstances() {
		return list;
	}

	/**
	 * This field must stay above the static block below, since static initializers run in text
	 * order and the block would otherwise add to a null list.
	 */
	public static final Collection<EnmEventLogicType> list = new ArrayList<EnmEventLogicType>();

	
	static {
		// The list holds And, Not, Or in this order, not declaration order; getInstances returns
		// this same mutable list.
		list.add(LOGICAL_AND);
		list.add(LOGICAL_NOT);		
		list.add(LOGICAL_OR);		
	}
	
	public EnmEventLogicType() { }

	public EnmEventLogicType(int persistentValue, String name) {
		super(persistentValue,name);
	}
}
