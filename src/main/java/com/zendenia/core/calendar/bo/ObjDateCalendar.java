package com.zendenia.core.calendar.bo;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.ExposedProperty;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * One date excluded by an {@link ObjCalendar}; only the date part is meant to be used.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjDateCalendar extends Obj {

	private Date date;

	public ObjDateCalendar() {
		super();
		setObjType(Enms.DATE_CALENDAR);
	}

	public ObjDateCalendar(String name, IConnection repository) {
		this();
		this.setName(name);
		this.setRepository(repository);
	}

	@ExposedProperty(order = 1)
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

}
