/*
 * Defines five ordinal positions for event times, from First to Last, registered when the class
 * loads and listed in that order through getInstances.
 */
package com.zendenia.core.enumeration;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class EnmEventTimeSequence extends AgileEnumeration {

	public static final int IDBASE = 10600;

	public static final EnmEventTimeSequence FIRST = new EnmEventTimeSequence(IDBASE+1,"First");
	public static final EnmEventTimeSequence SECOND = new EnmEventTimeSequence(IDBASE+2,"Second");
	/**
	 * Keys are 10601, 10602, then 10604 to 10606; Third uses IDBASE+4, so key 10603 is not taken
	 * by this class.
	 */
	public static final EnmEventTimeSequence THIRD = new EnmEventTimeSequence(IDBASE+4,"Third");
	public static final EnmEventTimeSequence FOURTH = new EnmEventTimeSequence(IDBASE+5,"Fourth");
	public static final EnmEventTimeSequence LAST = new EnmEventTimeSequence(IDBASE+6,"Last");

	public static Collection<EnmEventTimeSequence> getInstances() {
		return list;
	}

	public static final Collection<EnmEventTimeSequence> list = new ArrayList<EnmEventTimeSequence>();

	static {
		// Runs after list is initialized because the field is declared above; getInstances returns
		// this live list.
		list.add(FIRST);
		list.add(SECOND);
		list.add(THIRD);
		list.add(FOURTH);
		list.add(LAST);
	}

	public EnmEventTimeSequence() { }

	private EnmEventTimeSequence(int persistentValue, String name) {
		super(persistentValue,name);
	}
}
