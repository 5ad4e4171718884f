/*
 * Reporting node holding one time-of-day value as a Date, plus an integer id, and ordered by that
 * Date.
 */
package com.zendenia.core.reporting.bo;

import com.zendenia.core.runtime.AgileNode;

import java.util.Date;

public class HourMinute extends AgileNode implements Comparable<HourMinute> {

	private int id;
	private Date hhmm;

	public HourMinute() {
	}
	
	public HourMinute(Date hhmm) {
		this();
		this.setHhmm(hhmm);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getHhmm() {
		return hhmm;
	}

	public void setHhmm(Date hhmm) {
		this.hhmm = hhmm;
	}

	/**
	 * A null argument, or one with no Date, sorts after this object (returns -1); otherwise the
	 * two Dates compare chronologically.
	 */
	public int compareTo(HourMinute o) {
		   if( o == null || o.getHhmm() == null){
			   return -1;
		   }
		   else if( this == null || this.getHhmm() == null){ //shouldn't happen
			   return 1;
		   }
		   else {
			   return this.getHhmm().compareTo(o.getHhmm());
		   }
	}	
}
