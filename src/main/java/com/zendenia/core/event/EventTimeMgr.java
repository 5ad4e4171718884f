/*
 * Works out when a timed event fires between two dates, and writes instance and history records
 * for given fire dates. getFireDates reads the event-time settings from the instance's definition
 * and derives a lower bound, a start and an end. It then calls computeFireTimesBetween, which
 * chooses a helper by frequency; every helper asks Quartz's TriggerUtils for the fire times of a
 * SimpleTrigger or CronTrigger. Each helper passes a HolidayCalendar holding the dates of the
 * event's own calendar, so those days never fire. fillTimeHoles persists a TRUE instance per date,
 * plus a FALSE one when instances expire. The injected managers, including the one supplying
 * "now", must be set before any call.
 */
package com.zendenia.core.event;

import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.ITestMgr;
import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.base.dao.HibernateBaseDao;
import com.zendenia.core.calendar.ICalendarMgr;
import com.zendenia.core.calendar.bo.ObjCalendar;
import com.zendenia.core.calendar.bo.ObjDateCalendar;
import com.zendenia.core.enumeration.EnmEventTimeSequence;
import com.zendenia.core.enumeration.EnmEventTimeType;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.EventTimeUtil;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.event.job.EventTimeJob;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileNotImplemented;
import com.zendenia.core.history.IHistoryMgr;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.util.Assert;
import com.zendenia.util.TimeUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.quartz.SimpleTrigger;
import org.quartz.TriggerUtils;
import org.quartz.impl.calendar.HolidayCalendar;
import org.quartz.impl.calendar.MonthlyCalendar;
import org.quartz.impl.calendar.WeeklyCalendar;

public class EventTimeMgr implements IEventTimeMgr {
    private IBaseMgr baseMgr;
    /**
     * Supplies the current time used for the end date and the lower bound in getFireDates, so time
     * can be controlled from outside.
     */
    private ITestMgr testMgr;
    private IEventMgr eventMgr;
    private IHistoryMgr historyMgr;
    private ICalendarMgr calendarMgr;
    private IInstanceMgr instanceMgr;
    /**
     * Gives the Hibernate DAO whose session fillTimeHoles flushes and clears in batches.
     */
    private IConnectionMgr connectionMgr;

    /**
     * Returns the fire times from the event-time start up to getEndDate's bound, minus two
     * filters. Times before the getFakeStartDate bound are dropped. The instance's own start time
     * is also dropped once the instance is past INITIALIZED. The result is in the order
     * computeFireTimesBetween produced it, and may be empty.
     */
    @Override
    public List<Date> getFireDates(EventInstance instance) throws AgileException {
        Assert.isNotNull(instance);
        
        final ObjEventTime eventTime = new EntityVisitor(instance.getObjectDefinition()).getEventTime();
        final Date fakeStartDate = getFakeStartDate(instance, eventTime);
        final Date startDate = getStartDate(instance, eventTime);
        // The end depends on the event's last instance. An end date already past "now" is used as
        // is; a TRUE last instance gives its start plus the computed expiration; otherwise the end
        // is "now".
        final Date endDate = getEndDate(eventTime.getLastInstanceRef(), eventTime);
        List<Date> startEndDates = computeFireTimesBetween(eventTime, startDate, endDate);
        
        //Filtro 1: filtra las fechas posteriores al disparo inicial
        List<Date> computedDates = new ArrayList<Date>();
        for (Date date : startEndDates) {
            // The comparison is >=, so a date exactly equal to the lower bound is kept.
            if (date.getTime() >= fakeStartDate.getTime()) {
                computedDates.add(date);
            }
        }
        
        //Filtro 2: filtra las fechas que con certeza no disparan
        List<Date> filteredDates = new ArrayList<Date>();
        for (Date date : computedDates) {
            // Once the instance has left INITIALIZED, mayFire removes the fire time the instance
            // already started at, so that time is not returned a second time.
            if (mayFire(instance, date)) {
                filteredDates.add(date);
            }
        }
        
        return filteredDates;
    }

    /**
     * Returns the event time's start date unchanged; the instance argument is not consulted.
     */
    private Date getStartDate(EventInstance instance, ObjEventTime eventTime) throws AgileException {
        Assert.isNotNull(eventTime);
        
        return eventTime.getStartDate();
    }

    /**
     * For each date, saves a TRUE instance, then a FALSE one at date plus expiration if instances
     * can expire. The counter counts saves, and every 30th save flushes and clears the session so
     * it does not keep every entity. Example: 20 dates with expiry make 40 saves; the session is
     * flushed after save 30, and the last 10 are left to the surrounding transaction.
     */
    @Override
    public void fillTimeHoles(ObjEventTime event, List<Date> dates) throws AgileException {
        HibernateBaseDao dao = (HibernateBaseDao)getConnectionMgr().getBaseDao(event);
        
        boolean instancesExpire = event.canInstancesExpire();
        int counter = 0;
        for (Date date : dates) {
            createAndSaveHistoryInstance(event, date, EnmInstanceStatus.TRUE);
            counter++;
            // Resetting to 0 after the flush makes the next flush fall on the next 30th save,
            // whichever of the two save points reaches it.
            if (counter % 30 == 0) {
                counter = 0;
                dao.getSession().flush();
                dao.getSession().clear();
            }
            
            if (instancesExpire) {
                Date expDate = getExpirationDate(event, date);
                createAndSaveHistoryInstance(event, expDate, EnmInstanceStatus.FALSE);
                counter++;
                if (counter % 30 == 0) {
                    counter = 0;
                    dao.getSession().flush();
                    dao.getSession().clear();
                }
            }
        }
    }

    /**
     * Creates one instance whose start and end are both the date, and records its status in
     * history. The instance is persisted before the history is created from it. The history is
     * then linked as the last entry and persisted, and merge writes that link back to the
     * instance.
     */
    private void createAndSaveHistoryInstance(ObjEventTime event, Date date, EnmInstanceStatus status) throws AgileException {
        EventInstance instance = new EventInstance(event);
        instance.setStartDateTime(date);
        instance.setEndDateTime(date);
        getInstanceMgr().persist(instance);
        
        History history = getHistoryMgr().createHistory(instance, status);
        instance.setLastHistoryEntry(history);
        
        getHistoryMgr().persist(history);
        getInstanceMgr().merge(instance);
    }

    /**
     * Adds the expiration in seconds. Example: fire 10:00:00 with expiration 90 gives 10:01:30.
     */
    private Date getExpirationDate(ObjEventTime event, Date fireDate) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(fireDate);
        calendar.add(Calendar.SECOND, event.getExpiration());
        return calendar.getTime();
    }

    /**
     * Returns false only for the fire time equal to the instance's start once its status is
     * anything but INITIALIZED; every other date may fire.
     */
    private boolean mayFire(EventInstance instance, Date fireDate) throws AgileException {
        Assert.isNotNull(fireDate);
        
        if (!EnmInstanceStatus.INITIALIZED.equals(getInstanceMgr().getStatus(instance)) &&
                instance.getStartDateTime().getTime() == fireDate.getTime()) {
            return false;
        }
        
        return true;
    }

    /**
     * Dispatches on frequency after normalising the inputs. A null or zero cycle count becomes 1.
     * MINUTE and HOURLY become fixed intervals, e.g. MINUTE with cycle 5 gives a 300000 ms
     * interval. A frequency outside the six handled ones throws AgileNotImplemented.
     */
    public List<Date> computeFireTimesBetween(final ObjEventTime event, final Date start, final Date end) throws AgileException {
        Assert.isNotNull(event);
        Assert.isNotNull(start);
        Assert.isNotNull(end);
        
        // se redondea la precision de la fecha hacia abajo
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(end);
        calendar.set(Calendar.MILLISECOND, 0);
        final Date endStripped = calendar.getTime();

        // A start after the truncated end yields an immutable empty list without touching the
        // calendars.
        if (start.after(endStripped)) return Collections.emptyList();

        int cycle = 1;
        if (event.getNumberOfCycle() != null) {
            if (event.getNumberOfCycle() != 0) cycle = event.getNumberOfCycle();
        }

        final EnmEventTimeType frequency = event.getFrequency();
        if (frequency.equals(EnmEventTimeType.ONCE)) {
            return computeOnceFireTimes(event, start, endStripped);
        }
        else if (frequency.equals(EnmEventTimeType.MINUTE)) {
            return computeFireTimesWithCycles(event, start, endStripped, cycle, 60000);
        }
        else if (frequency.equals(EnmEventTimeType.HOURLY)) {
            return computeFireTimesWithCycles(event, start, endStripped, cycle, 3600000);
        }
        else if (frequency.equals(EnmEventTimeType.DAILY)) {
            return computeDailyFireTimes(event, start, endStripped, cycle);
        }
        else if (frequency.equals(EnmEventTimeType.WEEKLY)) {
            return computeWeeklyFireTimes(event, start, endStripped, cycle);
        }
        else if (frequency.equals(EnmEventTimeType.MONTHLY)) {
            return computeMonthlyFireTimes(event, start, endStripped, cycle);
        }
        else {
            throw new AgileNotImplemented();
        }
    }

    /**
     * Repeat count 0 makes the trigger fire a single time, so the result holds at most one date.
     * It holds none when that day falls on an excluded calendar date.
     */
    public List<Date> computeOnceFireTimes(ObjEventTime event, Date startDate, Date endDate) throws AgileDaoException {
        HolidayCalendar holidayCalendarWithExclusionDates = getHolidayCalendarWithExclusionDates(event, startDate, endDate);

        SimpleTrigger trigger = new SimpleTrigger();
        trigger.setRepeatCount(0);
        trigger.setRepeatInterval(0);
        
        List<Date> dates = TriggerUtils.computeFireTimesBetween(trigger, holidayCalendarWithExclusionDates, startDate, endDate);

        return dates;
    }

    /**
     * Repeat count -1 repeats indefinitely; the end date alone limits the result. The interval is
     * the unit times the cycle, e.g. HOURLY with cycle 3 gives 10800000 ms.
     */
    public List<Date> computeFireTimesWithCycles(final ObjEventTime event, final Date startDate, final Date endDate, final int cycle, final long repeatInterval) throws AgileDaoException {
        HolidayCalendar holidayCalendarWithExclusionDates = getHolidayCalendarWithExclusionDates(event, startDate, endDate);

        SimpleTrigger trigger = new SimpleTrigger();
        trigger.setRepeatCount(-1);
        trigger.setRepeatInterval(repeatInterval * cycle);
        
        List<Date> dates = TriggerUtils.computeFireTimesBetween(trigger, holidayCalendarWithExclusionDates, startDate, endDate);

        return dates;
    }

    /**
     * Builds a cron of the start's second, minute and hour with every day, e.g. start 08:30:15
     * gives "15 30 8 * * ?". Excluded calendar days are removed before the cycle is applied, so
     * the cycle counts surviving days, not calendar days. Example: cycle 2 over five surviving
     * dates keeps indices 0, 2 and 4. The caller never passes 0, which would fail the modulo.
     */
    public List<Date> computeDailyFireTimes(final ObjEventTime event, final Date startDate, final Date endDate, final long cycle) throws AgileException {
        org.quartz.CronTrigger trigger = null;
        Calendar calendarTemp = null;
        final List<Date> list = new LinkedList<Date>();

        final Date msResetStartDate = TimeUtil.resetMilisecondsInDate(startDate);
        final Date msResetEndDate = TimeUtil.resetMilisecondsInDate(endDate);
        final HolidayCalendar aCalendar = getHolidayCalendarWithExclusionDates(event, msResetStartDate, msResetEndDate);

        calendarTemp = Calendar.getInstance();
        calendarTemp.setTime(msResetStartDate);

        try {
            //Genero una expresión cron para generar todos los días del mes deseados a la hora y minuto deseado
            trigger = new org.quartz.CronTrigger();
            String cronExpression = calendarTemp.get(Calendar.SECOND) + " " + calendarTemp.get(Calendar.MINUTE) + " " + calendarTemp.get(Calendar.HOUR_OF_DAY);
            trigger.setCronExpression(cronExpression + " * * ?");
            list.addAll(TriggerUtils.computeFireTimesBetween(trigger, aCalendar, calendarTemp.getTime(), msResetEndDate));
        }
        catch (ParseException e) {
            throw new AgileException(e);
        }

        //Me aseguro del orden de la lista
        Collections.sort(list, new Comparator<Date>() {
            public int compare(Date o1, Date o2) {
                return o1.compareTo(o2);
            }
        });

        //Agrego a la lista las repeticiones que verifiquen el ciclo (siendo siempre la primera me aseguro que no halla problemas con cycle = 1)
        final List<Date> returnList = new ArrayList<Date>();
        // With cycle 1 every index passes, so all dates are kept.
        for (int i = 0; i < list.size(); i++) {
            if ( (i == 0) || (i % cycle == 0) ) returnList.add(list.get(i));
        }

        return returnList;
    }

    /**
     * Like the daily case, but getDaysOfWeek becomes the cron day-of-week field with '?' for
     * day-of-month. Example: start 09:00:00 with MON,WED gives "0 0 9 ? * MON,WED". When
     * getDaysOfWeek is null, no trigger is built and the result is empty. A value cron cannot
     * parse surfaces as AgileException.
     */
    public List<Date> computeWeeklyFireTimes(final ObjEventTime event, final Date startDate, final Date endDate, final long cycle) throws AgileException {
        org.quartz.CronTrigger trigger = null;
        Calendar calendarTemp = null;
        final List<Date> list = new LinkedList<Date>();

        final Date msResetStartDate = TimeUtil.resetMilisecondsInDate(startDate);
        final Date msResetEndDate = TimeUtil.resetMilisecondsInDate(endDate);
        final HolidayCalendar aCalendar = getHolidayCalendarWithExclusionDates(event, msResetStartDate, msResetEndDate);

        calendarTemp = Calendar.getInstance();
        calendarTemp.setTime(msResetStartDate);

        try {
            //Genero una expresión cron para generar todos los días de la semana deseados a la hora y minuto deseado
            if (event.getDaysOfWeek() != null) {
                String cronExpression = calendarTemp.get(Calendar.SECOND) + " " + calendarTemp.get(Calendar.MINUTE) + " " + calendarTemp.get(Calendar.HOUR_OF_DAY);
                cronExpression += " ? * " + event.getDaysOfWeek();
                trigger = new org.quartz.CronTrigger();
                trigger.setCronExpression(cronExpression);
                list.addAll(TriggerUtils.computeFireTimesBetween(trigger, aCalendar, calendarTemp.getTime(), msResetEndDate));
            }
        }
        catch (ParseException e) {
            throw new AgileException(e);
        }

        //Me aseguro del orden de la lista
        Collections.sort(list, new Comparator<Date>() {
            public int compare(Date o1, Date o2) {
                return o1.compareTo(o2);
            }
        });

        //Agrego a la lista las repeticiones que verifiquen el ciclo (siendo siempre la primera me aseguro que no halla problemas con cycle = 1)
        final List<Date> returnList = new ArrayList<Date>();
        // The cycle counts individual fire dates, not weeks. Example: with two days per week and
        // cycle 2, every other firing is kept.
        for (int i = 0; i < list.size(); i++) {
            if ( (i == 0) || (i % cycle == 0) ) returnList.add(list.get(i));
        }

        return returnList;
    }

    /**
     * Walks month by month from the start, stepping the cycle in months and keeping only the
     * selected months. For each month it builds a cron that is evaluated just within that month's
     * part of the range. It has a weekday-sequence form and a day-of-month form. The dates from
     * all months are joined in month order into an unmodifiable list.
     */
    public List<Date> computeMonthlyFireTimes(final ObjEventTime event, final Date startDate, final Date endDate, final int cycle) throws AgileException {
        Assert.isNotNull(event);
        Assert.isNotNull(startDate);
        Assert.isNotNull(endDate);
        
        final List<Date> returnList = new LinkedList<Date>();
        final org.quartz.CronTrigger trigger = new org.quartz.CronTrigger();
        Calendar calendarTemp = Calendar.getInstance();
        calendarTemp.setTime(startDate);
        // The second, minute and hour come from startDate and are shared by every month's
        // expression.
        String cronExpressionTime = calendarTemp.get(Calendar.SECOND) + " " + calendarTemp.get(Calendar.MINUTE) + " " + calendarTemp.get(Calendar.HOUR_OF_DAY);
        
        List<Date> months = getMonthsBetween(startDate, endDate, cycle);
        
        //Si elijio meses específicos filtro la lista obtenida
        if (event.getMonthsOfYear() != null && event.getMonthsOfYear().length() > 0) {
            filterMonths(event.getMonthsOfYear(), months);
        }
        
        for (Iterator<Date> iter = months.iterator(); iter.hasNext();) {
            Date month = iter.next();
            final Date firstDay = getFirstDate(startDate, month, false);
            final Date lastDay = getLastDate(endDate, month);
            // Built from the overall start and end, so the holiday exclusions cover the whole
            // range, not just this month.
            final MonthlyCalendar monthlyCalendar = getMonthlyCalendar(month, event, startDate, endDate);
            String cronExpression = cronExpressionTime + " ";
            
            // Used only when no day of month and neither first nor last day is chosen. "#n"
            // selects the n-th such weekday of the month and "L" the last one. Example: MON with
            // THIRD gives "... ? * MON#3".
            if (event.getDaysOfMonth() == null && !event.isFirstDay() && !event.isLastDay()) {
                if (event.getDayOfWeekSequence() != null) {
                    final EnmEventTimeSequence seq = event.getDayOfWeekSequence();
                    cronExpression += "? * " + event.getDayOfWeekName();
                    
                    if (seq.equals(EnmEventTimeSequence.FIRST)) {
                        cronExpression += "#1";
                    }
                    else if (seq.equals(EnmEventTimeSequence.SECOND)) {
                        cronExpression += "#2";
                    }
                    else if (seq.equals(EnmEventTimeSequence.THIRD)) {
                        cronExpression += "#3";
                    }
                    else if (seq.equals(EnmEventTimeSequence.FOURTH)) {
                        cronExpression += "#4";
                    }
                    else if (seq.equals(EnmEventTimeSequence.LAST)) {
                        cronExpression += "L";
                    }
                }
            }
            else {
                //Genero una expresión cron para generar todos los días del mes deseados a la hora y minuto deseado
                boolean addComma = false;
                
                //Comienzo con el primer día de cada mes
                if (event.isFirstDay()) {
                    // firstDay is day 1 except in the month holding the start, where it is the
                    // start itself. Example: a start on 10 March puts day 10, not 1, in that
                    // month's expression.
                    calendarTemp.setTime(firstDay);
                    cronExpression += calendarTemp.get(Calendar.DAY_OF_MONTH);
                    addComma = true;
                }
                
                //Elijo los días especificos del mes
                if (event.getDaysOfMonth() != null && !event.getDaysOfMonth().isEmpty()) {
                    if (addComma) cronExpression += ","; 
                    cronExpression += event.getDaysOfMonth();
                    addComma = true;
                }
                
                //Finalizo con el ultimo día de cada mes
                if (event.isLastDay()) {
                    if (addComma) cronExpression += ","; 
                    // lastDay is the month's last day, or the end date's day when the range ends
                    // inside the month. Example: February 2024 gives 29.
                    calendarTemp.setTime(lastDay);
                    cronExpression += calendarTemp.get(Calendar.DAY_OF_MONTH);
                }
                
                // Reached when days of month is an empty string and neither first nor last day is
                // set. These settings are the same for every month, so this happens on the first
                // pass and break leaves the loop with an empty result.
                if ((event.getDaysOfMonth() == null || event.getDaysOfMonth().isEmpty()) && !event.isFirstDay() && !event.isLastDay()) {
                    break; //Si no hay días del mes a seleccionar sale del for
                }
                
                // Any month and '?' for day-of-week, since cron needs one of the two day fields to
                // be '?'.
                cronExpression += " * ?";
            }
            try {
                // The single trigger is reused; each pass replaces its expression before computing
                // that month.
                trigger.setCronExpression(cronExpression);
            } catch (ParseException e) {
                throw new AgileException(e);
            }
            
            // Bounding by this month's first and last dates keeps months that were skipped by the
            // cycle or the filter from contributing dates.
            List<Date> dates = TriggerUtils.computeFireTimesBetween(trigger, monthlyCalendar, firstDay, lastDay);
            returnList.addAll(dates);
        }
        
        return Collections.unmodifiableList(returnList);
    }

    /**
     * Lists the start and every date the interval's months after it that is strictly before the
     * end. Example: 15 Jan to 20 Apr with interval 2 gives 15 Jan and 15 Mar. Calendar.add clamps
     * short months and the steps build on each other, so 31 Jan monthly in a leap year becomes 29
     * Feb, then 29 Mar.
     */
    private List<Date> getMonthsBetween(final Date startDate, final Date endDate, final int interval) {
        Assert.isNotNull(startDate);
        Assert.isNotNull(endDate);
        Assert.isTrue(interval > 0);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        final List<Date> monthList = new LinkedList<Date>();
        while (calendar.getTime().before(endDate)) {
            monthList.add(calendar.getTime());
            calendar.add(Calendar.MONTH, interval);
        }
        return monthList;
    }

    /**
     * Removes, in place, months whose 1-based number is not in the comma list. Example: "1,6"
     * keeps January and June. The match is on text, so an entry such as "03" or " 3" does not
     * select March.
     */
    private void filterMonths(String monthsOfYear, List<Date> months) {
        Assert.isNotNull(monthsOfYear);
        Assert.isNotNull(months);
        final List<String> selectedMonths = Arrays.asList(monthsOfYear.split(","));
        final Calendar calendar = Calendar.getInstance();
        for (Iterator<Date> iter = months.iterator(); iter.hasNext();) {
            final Date date = iter.next();
            calendar.setTime(date);
            int monthNumber = calendar.get(Calendar.MONTH) + 1;
            if (!selectedMonths.contains(Integer.valueOf(monthNumber).toString())) {
                iter.remove();
            }
        }
    }

    /**
     * Returns day 1 of the month at the given date's time of day, or the start itself when the
     * start is on or after that instant, i.e. in the start's own month.
     */
    private Date getFirstDate(Date startDate, Date someDayInAMonth, boolean adjustForRange) {
        Assert.isNotNull(startDate);
        Assert.isNotNull(someDayInAMonth);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(someDayInAMonth);
        calendar.set(Calendar.DATE, calendar.getActualMinimum(Calendar.DATE));
        if (startDate.equals(calendar.getTime()) || startDate.after(calendar.getTime())) {
            calendar.setTime(startDate);
        }
        
        //Agrego un margen inferior un segundo antes para incluir el startDate
        if (adjustForRange) {
            calendar.add(Calendar.SECOND, -1);
        }
        
        return calendar.getTime();
    }

    /**
     * Returns the end date when it falls before the month's last day at the given date's time of
     * day. Otherwise it returns that last-day instant.
     */
    private Date getLastDate(Date endDate, Date someDayInAMonth) {
        Assert.isNotNull(endDate);
        Assert.isNotNull(someDayInAMonth);
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(someDayInAMonth);
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        if (endDate.before(calendar.getTime())) {
            return endDate;
        }
        
        //Agrego un margen superior de un milisegundo para incluir el ultimo dia del mes
        calendar.add(Calendar.MILLISECOND, 1);
        return calendar.getTime();
    }

    /**
     * Builds a weekly calendar over the holiday calendar from the event's day list; a day-of-week
     * name, when set, takes precedence over getDaysOfWeek. Flag index i is set on day i + 1,
     * matching Calendar's numbering where Sunday is 1.
     */
    private WeeklyCalendar getWeeklyCalendar(final ObjEventTime event, final Date startDate, final Date endDate) throws AgileDaoException {
        final WeeklyCalendar aCalendar = new WeeklyCalendar(getHolidayCalendarWithExclusionDates(event, startDate, endDate));
        String daysOfWeek = "";
        
        //Pongo true a los días de la semana para excluir
        if (event.getDaysOfWeek() != null) {
            daysOfWeek = event.getDaysOfWeek();
        }
        if (event.getDayOfWeekName() != null) {
            daysOfWeek = event.getDayOfWeekName().toString();
        }
        boolean[] excludedDays = EventTimeUtil.getWeeklyExcludedDays(daysOfWeek);
        for (int i = 0; i < excludedDays.length - 1; i++) {
            if (excludedDays[i]) aCalendar.setDayExcluded(i + 1, true);
            else aCalendar.setDayExcluded(i + 1, false);
        }
        
        return aCalendar;
    }

    /**
     * When days of month or first or last day are set, the days to exclude for this month come
     * from EventTimeUtil over the holiday calendar. Otherwise the month's calendar is layered over
     * the weekly calendar, so weekday exclusions apply.
     */
    private MonthlyCalendar getMonthlyCalendar(final Date someDayInAMonth, final ObjEventTime event, final Date startDate, final Date endDate) throws AgileDaoException {
        Assert.isNotNull(event);
        MonthlyCalendar monthlyCalendar = null;
        
        if (event.getDaysOfMonth() != null || event.isFirstDay() || event.isLastDay()) {
            monthlyCalendar = new MonthlyCalendar(getHolidayCalendarWithExclusionDates(event, startDate, endDate));
            monthlyCalendar.setDaysExcluded(
                    EventTimeUtil.getMonthlyExcludedDays(
                            (HolidayCalendar)monthlyCalendar.getBaseCalendar(), someDayInAMonth, 
                            event.getDaysOfMonth(), event.isFirstDay(), event.isLastDay()));
        }
        else {
            WeeklyCalendar weeklyCalendar = getWeeklyCalendar(event, startDate, endDate);
            monthlyCalendar = new MonthlyCalendar(weeklyCalendar);
        }
        
        Assert.isNotNull(monthlyCalendar, "Monthly calendar not set");
        
        return monthlyCalendar;
    }

    /**
     * Returns the earlier of two instants. One is the start's time of day placed on today's date,
     * with today taken from testMgr. The other is now minus the expiration. Example: now 14:00
     * with start time 09:00 and expiration 3600 gives 13:00 against 09:00, so 09:00; with
     * expiration 36000 it gives 04:00.
     */
    private Date getFakeStartDate(EventInstance instance, ObjEventTime eventTime) throws AgileException {
        Assert.isNotNull(eventTime);
        
        Date now = getTestMgr().getNow();
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(now);
        
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTime(eventTime.getStartDate());
        
        calendarStart.set(Calendar.YEAR, calendarNow.get(Calendar.YEAR));
        calendarStart.set(Calendar.MONTH, calendarNow.get(Calendar.MONTH));
        calendarStart.set(Calendar.DAY_OF_MONTH, calendarNow.get(Calendar.DAY_OF_MONTH));
        
        Calendar calendarFake = Calendar.getInstance();
        calendarFake.setTime(now);
        calendarFake.add(Calendar.SECOND, -1 * eventTime.getExpiration());

        if (calendarFake.getTime().before(calendarStart.getTime())) {
            return calendarFake.getTime();
        } else {
            return calendarStart.getTime();            
        }
    }

    @SuppressWarnings("unused")
    private Date getMostRecent(Date date1, Date date2) {
        Assert.isNotNull(date1);
        Assert.isNotNull(date2);
        
        if (date1.before(date2)) {
            return date2;
        } else {
            return date1;
        }
    }

    /**
     * Needs an end date on the timer, else the assertion fails. An end already before "now" wins
     * outright. Otherwise a TRUE last instance ends the range at its start plus the computed
     * expiration in seconds, e.g. start 10:00:00 with 600 gives 10:10:00. Any other status ends
     * the range at "now". The sysout calls only log.
     */
    private Date getEndDate(final Instance instance, final ObjEventTime timer) throws AgileException {
        Assert.isNotNull(timer);
        Assert.isNotNull(timer.getEndDate(), "Event time job requires end date information");
        Date now = getTestMgr().getNow();
        if (timer.getEndDate().before(now)) {
            return timer.getEndDate();
        }
        
        EventTimeJob.sysoutForEvent(timer, "++++Status: " + getInstanceMgr().getStatus(instance) + " at: " +instance.getEndDateTime());
        if (EnmInstanceStatus.TRUE.equals(getInstanceMgr().getStatus(instance))) {
            long expirated = instance.getStartDateTime().getTime() + (timer.getComputedExpiration() * 1000);
            Date expiratedDate = new Date(expirated);
            EventTimeJob.sysoutForEvent(timer, "+++ Expiration: " + timer.getComputedExpiration());
            EventTimeJob.sysoutForEvent(timer, "+++ is TRUE with start: " + instance.getStartDateTime() + " and end will be: " + expiratedDate);
            return expiratedDate;
        }

        EventTimeJob.sysoutForEvent(timer, "End now: " + now);
        return now;
    }

    /**
     * HolidayCalendar excludes whole days, so each calendar date in the range removes its full day
     * from every trigger. An event with no calendar gets an empty one. An AgileNoResultException
     * from the lookups returns the calendar as built so far, so a lookup that finds nothing means
     * no exclusions rather than an error.
     */
    private HolidayCalendar getHolidayCalendarWithExclusionDates(final ObjEventTime event, final Date startDate, final Date endDate) throws AgileDaoException {
        final HolidayCalendar holidayCalendar = new HolidayCalendar();
        
        try {
            final ObjCalendar localCalendar = getEventMgr().getCalendar(event);
            if (localCalendar == null) {
                return holidayCalendar;
            }
    
            Set<ObjDateCalendar> datesCalendar = getCalendarMgr().getDatesCalendar(localCalendar, startDate, endDate);
    
            for ( final ObjDateCalendar dateCalendar : datesCalendar ) {
                holidayCalendar.addExcludedDate(dateCalendar.getDate());
            }
        } catch (AgileNoResultException e) {
            
        }
        return holidayCalendar;
    }

    /**
     * The managers below are injected through these setters; the computations call the getters
     * without null checks.
     */
    public ITestMgr getTestMgr() {
        return testMgr;
    }

    public void setTestMgr(ITestMgr testMgr) {
        this.testMgr = testMgr;
    }

    public ICalendarMgr getCalendarMgr() {
        return calendarMgr;
    }

    public void setCalendarMgr(ICalendarMgr calendarMgr) {
        this.calendarMgr = calendarMgr;
    }

    public IEventMgr getEventMgr() {
        return eventMgr;
    }

    public void setEventMgr(IEventMgr eventMgr) {
        this.eventMgr = eventMgr;
    }

    public IInstanceMgr getInstanceMgr() {
        return instanceMgr;
    }

    public void setInstanceMgr(IInstanceMgr instanceMgr) {
        this.instanceMgr = instanceMgr;
    }

    public void setConnectionMgr(IConnectionMgr connectionMgr) {
        this.connectionMgr = connectionMgr;
    }

    public IConnectionMgr getConnectionMgr() {
        return connectionMgr;
    }

    public void setHistoryMgr(IHistoryMgr historyMgr) {
        this.historyMgr = historyMgr;
    }

    public IHistoryMgr getHistoryMgr() {
        return historyMgr;
    }

    public void setBaseMgr(IBaseMgr baseMgr) {
        this.baseMgr = baseMgr;
    }

    public IBaseMgr getBaseMgr() {
        return baseMgr;
    }
}
