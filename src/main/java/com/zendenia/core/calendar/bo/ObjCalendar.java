package com.zendenia.core.calendar.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.properties.DefaultEntityProperties;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.repository.bo.IConnection;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Named calendar holding the dates excluded from time events, each one an
 * {@link ObjDateCalendar}.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjCalendar extends Obj {

	/**
	 * Starts empty, so addExcludedDate works on a new calendar; getExcludedDates returns this set
	 * itself, not a copy.
	 */
	private Set<ObjDateCalendar> excludedDates = new HashSet<ObjDateCalendar>();

	public ObjCalendar() {
		super();
		setObjType(Enms.CALENDAR);
	}

	public ObjCalendar(String name, IConnection repository) {
		this();
		this.setName(name);
		this.setRepository(repository);
	}

	@Override
	public void initialize() {
		super.initialize();
		// Loads the dates while the session is open; an exported calendar carries them in its XML.
		getExcludedDates().size();
	}

	/**
	 * The workflow has no list of date calendars, so the dates are written inside the calendar.
	 */
	@XmlElementWrapper
	@XmlElement(name = "excludedDate")
	public Set<ObjDateCalendar> getExcludedDates() {
		return excludedDates;
	}

	public void setExcludedDates(Set<ObjDateCalendar> excludedDates) {
		this.excludedDates = excludedDates;
	}

	public void addExcludedDate(ObjDateCalendar date) {
		excludedDates.add(date);
	}

	public void removeExcludedDate(ObjDateCalendar date) {
		excludedDates.remove(date);
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitCalendar(this);
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == PropertyWrapper.class) {
			return DefaultEntityProperties.buildPropertyWrapper(this);
		}
		return super.getAdapter(adapter);
	}

}
