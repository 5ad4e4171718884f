/*
 * Defines the scheduler's recurrence kinds, from Once to Monthly, as singleton subclasses
 * registered in the enumeration registry, and exposes them in that order through getInstances.
 */
package com.zendenia.core.enumeration;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * This enumeration defines the possible values for the types of event times
 * recognized by the scheduler.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class EnmEventTimeType extends AgileEnumeration {

	public static final int IDBASE  = 10500;

	/**
	 * Keys run 10501, 10502, then 10504 to 10507, since Hourly starts at IDBASE+4; a second
	 * instance of any nested class is rejected by the duplicate-key check despite its public
	 * constructor.
	 */
	public static final EnmEventTimeType ONCE = new Once();
	public static final EnmEventTimeType MINUTE = new Minute();
	public static final EnmEventTimeType HOURLY = new Hourly();
	public static final EnmEventTimeType DAILY = new Daily();
	public static final EnmEventTimeType WEEKLY = new Weekly();
	public static final EnmEventTimeType MONTHLY = new Monthly();

	public static class Once extends EnmEventTimeType {
		public Once(){
			super(IDBASE +1,"Once");
		}
	}

	public static class Minute extends EnmEventTimeType {
		public Minute(){
			super(IDBASE +2,"Minute");
		}
	}

	public static class Hourly extends EnmEventTimeType{
		public Hourly(){
			super(IDBASE +4,"Hourly");
		}
	}

	public static class Daily extends EnmEventTimeType{
		public Daily(){
			super(IDBASE +5,"Daily");
		}
	}

	public static class Weekly extends EnmEventTimeType{
		public Weekly(){
			super(IDBASE +6,"Weekly");
		}
	}

	public static class Monthly extends EnmEventTimeType{
		public Monthly(){
			super(IDBASE +7,"Monthly");
		}
	}

	public static Collection<EnmEventTimeType> getInstances() {
		return list;
	}

	/**
	 * Declared before the static block so it is non-null when the block fills it; callers of
	 * getInstances share and can modify this same list.
	 */
	public static final Collection<EnmEventTimeType> list = new ArrayList<EnmEventTimeType>();

	static {
		list.add(ONCE);
		list.add(MINUTE);
		list.add(HOURLY);
		list.add(DAILY);
		list.add(WEEKLY);
		list.add(MONTHLY);
	}

	public EnmEventTimeType() { }

	protected EnmEventTimeType(int key,String name) {
		super(key,name);
	}
}
