/*
 * Defines a time-driven event: a start and end window, a recurrence frequency scaled by a cycle
 * count, optional weekday, month and day-of-month selectors, an instance expiration in seconds,
 * and an optional calendar reference. setFrequency clears the selectors that the chosen frequency
 * does not use, so duplicateFrom and patch call it after copying those selectors.
 * getFrequencyInterpretation turns the same fields into readable text such as "Every 2 weeks on
 * Monday, Friday". diff, patch and fixReferences carry these fields between entity copies, and
 * isInstanceExpired and canInstancesExpire compare elapsed or scheduled time against the
 * expiration.
 */
package com.zendenia.core.event.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.enumeration.EnmEventTimeSequence;
import com.zendenia.core.enumeration.EnmEventTimeType;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNotImplemented;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.CalendarUtil;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.DiffReference;
import com.zendenia.util.ExposedProperty;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Attaches a service to a time span frame.
 */

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjEventTime extends ObjEvent {

	/**
	 * Defaults to the moment of construction, so a new event's window opens when it is created.
	 */
	private Date                	startDate = new Date();
	private Date                	endDate = CalendarUtil.DEFAULT_END_OF_DATE_RANGE;
	              
	/**
	 * New events start as one-shot, but the field initializer does not go through setFrequency, so
	 * monthsOfYear keeps its empty-string default instead of being set to null.
	 */
	private EnmEventTimeType        frequency = EnmEventTimeType.ONCE;
	/**
	 * Multiplier on the frequency unit; 3 with HOURLY means every 3 hours, both in the readable
	 * text and in canInstancesExpire.
	 */
	private Integer         		numberOfCycle = 1;

	/**
	 * Comma-separated weekday numbers from 1 to 7, used as indexes into the dayNames array where 1
	 * is Sunday.
	 */
	private String              	daysOfWeek;
	/**
	 * Appended verbatim to the monthly description; it is never parsed here.
	 */
	private String              	daysOfMonth;
	/**
	 * Comma-separated month numbers from 1 to 12, used as indexes into monthNames.
	 */
	private String                  monthsOfYear = "";
	private Integer                 dayOfWeekName;
	
	public final static Integer DEFAULT_EXPIRATION = 30;
	/**
	 * Measured in seconds: isInstanceExpired divides elapsed milliseconds by 1000, and
	 * canInstancesExpire adds it with Calendar.SECOND.
	 */
	private Integer              	expiration = ObjEventTime.DEFAULT_EXPIRATION;
	
	private boolean                 lastDay = false;
	private boolean                 firstDay = false;
	private EnmEventTimeSequence    dayOfWeekSequence;
	
	// Not to be exposed to client
	private ObjCalendar          	calendar;
	
	// CTOR

	/**
	 * Default constructor.
	 */
	public ObjEventTime() {
		super();
		setObjType(Enms.EVENT_TIME);
	}
	
	/**
	 * Constructor to use for instantiating new entries not associated to a name. 
	 * @param repository Repository where to store the object 
	 */
	public ObjEventTime(IConnection repository) {
		this();
		setRepository(repository);
	}
	
	/**
	 * Constructor to use for instantiating new entries, allowing to specify a name. 
	 * @param name Name of the object 
	 */
	public ObjEventTime(String name) {
		this();
		setName(name);
	}

	/**
	 * Constructor to use for instantiating new entries, allowing to specify a name. 
	 * @param name Name of the object 
	 * @param repository Repository where to store the object 
	 */
	public ObjEventTime(String name, IConnection repository) {
		this(name);
		setRepository(repository);
	}

	/**
	 * Duplicates an existing element
	 */

	@Override
	public void duplicateFrom(ObjEvent source) throws AgileException {
		
		super.duplicateFrom(source);
		
		if (source instanceof ObjEventTime) {
			ObjEventTime sourceTime = (ObjEventTime) source;
			// The calendar reference is shared with the source rather than copied, matching how
			// fixReferences treats it as a link to another entity.
			setCalendar(sourceTime.getCalendar());
			setDayOfWeekName(sourceTime.getDayOfWeekName());
			setDayOfWeekSequence(sourceTime.getDayOfWeekSequence());
			setDaysOfMonth(sourceTime.getDaysOfMonth());
			setDaysOfWeek(sourceTime.getDaysOfWeek());
			setFirstDay(sourceTime.isFirstDay());
			setLastDay(sourceTime.isLastDay());
			setMonthsOfYear(sourceTime.getMonthsOfYear());
			setNumberOfCycle(sourceTime.getNumberOfCycle());
			// Must stay after the selector copies above: setFrequency nulls or clears the
			// selectors that the copied frequency does not use, so the duplicate keeps only the
			// relevant ones.
			setFrequency(sourceTime.getFrequency());
			setExpiration(sourceTime.getExpiration());
			
			// Dates are mutable, so fresh instances keep later changes to the duplicate's dates
			// from reaching the source.
			if (sourceTime.getStartDate() != null)
				setStartDate(new Date(sourceTime.getStartDate().getTime()));
			if (sourceTime.getEndDate() != null)
				setEndDate(new Date(sourceTime.getEndDate().getTime()));
			
		} else {
			// Thrown after super.duplicateFrom has already run, so the target may hold the
			// inherited fields of the rejected source.
			throw new AgileException("Cannot duplicate argument. Invalid type.");
		}
	}

	@Override
	public ObjEventTime duplicate() throws AgileException {
		ObjEventTime newEvent = new ObjEventTime();
		newEvent.duplicateFrom(this);
		
		// Shifts the copy by 50 and 75 from the copied position so it does not sit exactly on top
		// of the original; duplicateCascade leaves the position unchanged.
		newEvent.setPositionX(newEvent.getPositionX()+50);
		newEvent.setPositionY(newEvent.getPositionY()+75);

		return newEvent;
	}

	@Override
	public ObjEventTime duplicateCascade(Map<String, ObjInstantiable> relations) throws AgileException {
		ObjEventTime newEvent = new ObjEventTime();
		newEvent.duplicateFrom(this);
		return newEvent;
	}

	
	// ACCESSORS
	
	@ExposedProperty( order = 0)
	public Date getStartDate() {
		return startDate;
	}
	
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	
	@ExposedProperty( order = 1)
	public Date getEndDate() {
		return endDate;
	}
	
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public EnmEventTimeType getFrequency() {
		return frequency;
	}
	
	/**
	 * Derived entirely from the stored fields, so it is kept out of diffs to avoid reporting
	 * changes twice.
	 */
	@DiffExcluded
	@ExposedProperty( order = 2, shownField="Frequency" )
	public String getFrequencyInterpretation() {
		// Index 0 is left empty so that the stored numbers 1 to 7 and 1 to 12 can be used directly
		// as array indexes.
		String[] dayNames = {"", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
		String[] monthNames = {"", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
		String interpretation = "";
		
		if (getFrequency() == null) return "";
		if (getFrequency().equals(EnmEventTimeType.ONCE))
			return "Once";
		
		// The cycle prefix is built for these four units; MONTHLY builds its own prefix further
		// down.
		if ((getFrequency().equals(EnmEventTimeType.MINUTE)) || (getFrequency().equals(EnmEventTimeType.HOURLY)) || (getFrequency().equals(EnmEventTimeType.DAILY)) || (getFrequency().equals(EnmEventTimeType.WEEKLY))) {
			// A null cycle count gives an empty description rather than a partial one.
			if (getNumberOfCycle() == null) return "";
			if (getNumberOfCycle() == 1) 
				interpretation = "Every " + getFrequencyName();
			else 
				interpretation = "Every " + getNumberOfCycle() + " " + getFrequencyName() + "s";
		}

		// With daysOfWeek "2,6" and one cycle this builds "Every week on Monday, Friday,", and the
		// substring call below removes the final comma.
		if (getFrequency().equals(EnmEventTimeType.WEEKLY)) {
			if ((getDaysOfWeek() != null) && (getDaysOfWeek().trim().length() > 0)) {
			    Scanner scan = new Scanner(getDaysOfWeek());
			     scan.useDelimiter(",");
			     interpretation += " on";
			     while (scan.hasNext()) {
			    	 interpretation += " " + dayNames[scan.nextInt()] + ",";
			     }
			     interpretation = interpretation.substring(0,interpretation.length()-1);
			}
		}
		
		// With cycle 1, monthsOfYear "1,12", daysOfMonth "1,15" and firstDay set, the result is
		// "Every January, December on days 1,15 and first day of month".
		if (getFrequency().equals(EnmEventTimeType.MONTHLY)) {
			if (getNumberOfCycle() != null) {
				if (getNumberOfCycle() == 1) 
					interpretation = "Every " + getFrequencyName();
				else 
					interpretation = "Every " + getNumberOfCycle() + " " + getFrequencyName() + "s";
			}
			if ((getMonthsOfYear() != null) && (getMonthsOfYear().trim().length() > 0)) {
			    Scanner scan = new Scanner(getMonthsOfYear());
			    scan.useDelimiter(",");
			    // Replaces the cycle prefix built just above, so a month list hides the cycle
			    // count in the text.
			    interpretation = "Every";
			    while (scan.hasNext()) {
			   	 interpretation += " " + monthNames[scan.nextInt()] + ",";
			    }
			    interpretation = interpretation.substring(0,interpretation.length()-1);
			}
			if ((getDaysOfMonth() != null) && (getDaysOfMonth().trim().length() > 0)) {		    	
				 interpretation += " on days " + getDaysOfMonth();
		    }
			// Each flag adds its own fragment, so with both set the text ends "and first and last
			// day of month".
			if ((isFirstDay()) || (isLastDay())) {
				if (isFirstDay()) interpretation += " and first";
				if (isLastDay()) interpretation += " and last";
				interpretation += " day of month";
			}
		}
		return interpretation;
	}
	
	/**
	 * Gives the singular unit for the cycle text; the callers add the trailing "s" when the count
	 * is not 1.
	 */
	private String getFrequencyName() {
		if (getFrequency() == null) return "";
		EnmEventTimeType fr = getFrequency();
		if (fr.equals(EnmEventTimeType.ONCE))
			return "once";
		if (fr.equals(EnmEventTimeType.MINUTE))
			return "minute";
		if (fr.equals(EnmEventTimeType.HOURLY))
			return "hour";
		if (fr.equals(EnmEventTimeType.DAILY))
			return "day";
		if (fr.equals(EnmEventTimeType.WEEKLY))
			return "week";
		if (fr.equals(EnmEventTimeType.MONTHLY))
			return "month";
		return "unknown";
	}

	/**
	 * Sets the frequency into the object and resets the other (useless) values 
	 * associated to this frequency.
	 * @param frequency Frequency to set in the object
	 */
	public void setFrequency(EnmEventTimeType frequency) {
		// The frequency is stored before the null check, so passing null clears it while leaving
		// every selector untouched.
		this.frequency = frequency;
		
		if (frequency == null) return;
	    // ONCE, MINUTE, DAILY and HOURLY clear the same selectors; WEEKLY keeps only daysOfWeek,
	    // and MONTHLY clears only daysOfWeek.
	    if (frequency.equals(EnmEventTimeType.ONCE)) {
			setDaysOfWeek(null);
			setDaysOfMonth(null);
			setDayOfWeekName(null);
			setDayOfWeekSequence(null);
			setFirstDay(false);
			setLastDay(false);
			setMonthsOfYear(null);
		}
		else if (frequency.equals(EnmEventTimeType.MINUTE)
		|| frequency.equals(EnmEventTimeType.DAILY)
		|| frequency.equals(EnmEventTimeType.HOURLY)) {
			setDaysOfWeek(null);
			setDaysOfMonth(null);
			setDayOfWeekName(null);
			setDayOfWeekSequence(null);
			setFirstDay(false);
			setLastDay(false);
			setMonthsOfYear(null);
		} else if (frequency.equals(EnmEventTimeType.WEEKLY)) {
			setDaysOfMonth(null);
			setDayOfWeekName(null);
			setDayOfWeekSequence(null);
			setFirstDay(false);
			setLastDay(false);
			setMonthsOfYear(null);
		} else if (frequency.equals(EnmEventTimeType.MONTHLY)) {
			setDaysOfWeek(null);
		}
		
	}

	public String getDaysOfMonth() {
		return daysOfMonth;
	}

	public void setDaysOfMonth(String daysOfMonth) {
		this.daysOfMonth = daysOfMonth;
	}

	public String getDaysOfWeek() {
		return daysOfWeek;
	}

	public void setDaysOfWeek(String daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

	public boolean isFirstDay() {
		return firstDay;
	}

	public void setFirstDay(boolean firstDay) {
		this.firstDay = firstDay;
	}

	public boolean isLastDay() {
		return lastDay;
	}

	public void setLastDay(boolean lastDay) {
		this.lastDay = lastDay;
	}

	public String getMonthsOfYear() {
		return monthsOfYear;
	}

	public void setMonthsOfYear(String monthsOfYear) {
		this.monthsOfYear = monthsOfYear;
	}

	public Integer getNumberOfCycle() {
		return numberOfCycle;
	}

	public void setNumberOfCycle(Integer numberOfCycle) {
		this.numberOfCycle = numberOfCycle;
	}

	public Integer getDayOfWeekName() {
		return dayOfWeekName;
	}

	public void setDayOfWeekName(Integer dayOfWeekName) {
		this.dayOfWeekName = dayOfWeekName;
	}

	public EnmEventTimeSequence getDayOfWeekSequence() {
		return dayOfWeekSequence;
	}

	public void setDayOfWeekSequence(EnmEventTimeSequence dayOfWeekSequence) {
		this.dayOfWeekSequence = dayOfWeekSequence;
	}

	public void setCalendar(ObjCalendar calendar) {
		this.calendar = calendar;
	}
	
	public void setExpiration(Integer expiration) {
		this.expiration = expiration;
	}

	public Integer getExpiration() {
		return expiration;
	}
	
	/**
	 * Returns the stored expiration, with the shared constant standing in when the value equals
	 * the default.
	 */
	@DiffExcluded
	public Integer getComputedExpiration() {
		Integer exp = getExpiration();
		if (!DEFAULT_EXPIRATION.equals(expiration))
			return exp;
		
		return DEFAULT_EXPIRATION;
	}

	@Override
	public boolean isInstanceExpired(Instance instance, Date now) {
		Integer exp = getComputedExpiration();
		// Elapsed time is truncated to whole seconds before comparing, so with an expiration of 30
		// an instance 30.9 seconds old is not yet expired, but one 31 seconds old is.
		if (((now.getTime() - instance.getStartDateTime().getTime()) / 1000) > exp)
			return true;
		return false;
	}
	
	/**
	 * As an XmlIDREF attribute, the calendar is serialized as its identifier rather than as a
	 * nested element.
	 */
	@DiffReference 
	@XmlAttribute( required = false )
	@XmlIDREF
	public ObjCalendar getCalendar() {
		return calendar;
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitEventTime(this);
	}
	
	@Override
	public void diff(AgileEntity entity, Set<String> properties, Map<String, Diff> map) {
		
		super.diff(entity, properties, map);

		// Assumes the compared entity is an ObjEventTime; any other type raises
		// ClassCastException.
		ObjEventTime source = (ObjEventTime) entity;

		CoreDiffUtil.diff("calendar", properties, map, source.getCalendar(), getCalendar());
		CoreDiffUtil.diff("dayOfWeekName", properties, map, source.getDayOfWeekName(), getDayOfWeekName());
		CoreDiffUtil.diff("dayOfWeekSequence", properties, map, source.getDayOfWeekSequence(), getDayOfWeekSequence());
		CoreDiffUtil.diff("daysOfMonth", properties, map, source.getDaysOfMonth(), getDaysOfMonth());
		CoreDiffUtil.diff("daysOfWeek", properties, map, source.getDaysOfWeek(), getDaysOfWeek());
		CoreDiffUtil.diff("endDate", properties, map, source.getEndDate(), getEndDate());
		CoreDiffUtil.diff("expiration", properties, map, source.getExpiration(), getExpiration());
		CoreDiffUtil.diff("firstDay", properties, map, source.isFirstDay(), isFirstDay());
		CoreDiffUtil.diff("frequency", properties, map, source.getFrequency(), getFrequency());
		CoreDiffUtil.diff("lastDay", properties, map, source.isLastDay(), isLastDay());
		CoreDiffUtil.diff("monthsOfYear", properties, map, source.getMonthsOfYear(), getMonthsOfYear());
		CoreDiffUtil.diff("numberOfCycle", properties, map, source.getNumberOfCycle(), getNumberOfCycle());
		CoreDiffUtil.diff("startDate", properties, map, source.getStartDate(), getStartDate());
	}

	@Override
	public void patch(AgileEntity entity, Map<String, Diff> diffs) {
		super.patch(entity, diffs);
		
		// Copies only the properties named in diffs from source. Because frequency is applied
		// through setFrequency, it can clear daysOfWeek, daysOfMonth or the other selectors that
		// were patched before it. lastDay and monthsOfYear are patched after it and keep their new
		// values.
		ObjEventTime source = (ObjEventTime) entity;

		if (diffs.containsKey("calendar")) {
			setCalendar(source.getCalendar());
		}
		if (diffs.containsKey("dayOfWeekName")) {
			setDayOfWeekName(source.getDayOfWeekName());
		}
		if (diffs.containsKey("dayOfWeekSequence")) {
			setDayOfWeekSequence(source.getDayOfWeekSequence());
		}
		if (diffs.containsKey("daysOfMonth")) {
			setDaysOfMonth(source.getDaysOfMonth());
		}
		if (diffs.containsKey("daysOfWeek")) {
			setDaysOfWeek(source.getDaysOfWeek());
		}
		if (diffs.containsKey("endDate")) {
			setEndDate(source.getEndDate());
		}
		if (diffs.containsKey("expiration")) {
			setExpiration(source.getExpiration());
		}
		if (diffs.containsKey("firstDay")) {
			setFirstDay(source.isFirstDay());
		}
		if (diffs.containsKey("frequency")) {
			setFrequency(source.getFrequency());
		}
		if (diffs.containsKey("lastDay")) {
			setLastDay(source.isLastDay());
		}
		if (diffs.containsKey("monthsOfYear")) {
			setMonthsOfYear(source.getMonthsOfYear());
		}
		if (diffs.containsKey("numberOfCycle")) {
			setNumberOfCycle(source.getNumberOfCycle());
		}
		if (diffs.containsKey("startDate")) {
			setStartDate(source.getStartDate());
		}
		
	}
	
	@Override
	public void fixReferences(Map<String, AgileEntity> entities) {
		super.fixReferences(entities);
		// Rebinds the calendar to the entity with the same uuid in the supplied map; if the map
		// has no such entry, Map.get yields null and the calendar is cleared.
		if (getCalendar() != null)
			 setCalendar((ObjCalendar) entities.get(getCalendar().getUuid()));

	}
	
	/**
	 * Tells whether an instance started at the start date expires no later
	 * than the next occurrence given by the frequency and number of cycles.
	 * Events that occur once can always expire.
	 */

	public boolean canInstancesExpire() {
		
		// A one-shot event has no next occurrence to overlap, so its instances can always expire.
		if (EnmEventTimeType.ONCE.equals(frequency))
			return true;
		
		Calendar calendar =  Calendar.getInstance();
		calendar.setTime(getStartDate());
		// The expiration is added as seconds to the start date, so a start of 10:00:00 with
		// expiration 90 gives 10:01:30.
		calendar.add(Calendar.SECOND, getExpiration());
		Date expDate = calendar.getTime();
		
		// The same Calendar is reset to the start date so that the next occurrence is measured
		// from the same origin.
		calendar.setTime(getStartDate());
		
		// Advances by one period times numberOfCycle; MINUTE with cycle 1 gives 10:01:00, and any
		// frequency outside these five raises AgileNotImplemented.
		if (frequency.equals(EnmEventTimeType.MINUTE))
			calendar.add(Calendar.MINUTE, 1 * numberOfCycle);
		else if (frequency.equals(EnmEventTimeType.HOURLY))
			calendar.add(Calendar.HOUR, 1 * numberOfCycle);
		else if (frequency.equals(EnmEventTimeType.DAILY))
			calendar.add(Calendar.DAY_OF_YEAR, 1 * numberOfCycle);
		else if (frequency.equals(EnmEventTimeType.WEEKLY))
			calendar.add(Calendar.WEEK_OF_YEAR, 1 * numberOfCycle);
		else if (frequency.equals(EnmEventTimeType.MONTHLY))
			calendar.add(Calendar.MONTH, 1 * numberOfCycle);
		else
			throw new AgileNotImplemented();
		Date nextDate = calendar.getTime();
		
		// If the expiration date exceeds the next occurrence, instances outlive it
		if (expDate.getTime() > nextDate.getTime())
			return false;

		return true;
	}

}
