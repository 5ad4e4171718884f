/*
 * Job that decides whether a time event fires. It asks the business logic for fire dates, counted
 * from the last TRUE instance or from this job's instance when none exists, and uses the latest
 * one. An instance that is TRUE or INITIALIZED but past its expiration is first untriggered.
 * Otherwise a due latest date triggers the event, unless its expiration window has passed. In that
 * case the event is untriggered only if the last TRUE start has expired too. Both businessLogic
 * and testMgr must be injected; testMgr supplies the current time.
 */
package com.zendenia.core.event.job;

import com.zendenia.core.base.ITestMgr;
import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.businesslogic.IBusinessLogic;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.EnmTransition;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNotImplemented;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.util.Assert;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EventTimeJob extends EventJob {
	private IBusinessLogic businessLogic;
	private ITestMgr testMgr;

	public EventTimeJob(EventInstance instance) {
		super(instance);
		fetchLogProvider().logObjectCreation(this);
	}

	protected void performWork() throws AgileException {
		fetchLogProvider().logBeginMethod();
		try {
			ObjEventTime event = new EntityVisitor(getInstance().getObjectDefinition()).getEventTime();

			// Only the final element of this list is used below as the latest date; an empty list
			// leaves latest null and ends the run.
			List<Date> dates = getBusinessLogic().getFireDates(getLastTriggerInstance(event));

			sysoutForEvent(event, "Fire dates: " + dates.toString());

			// get last date to fire
			Date latest = null;
			// The current time comes from the injected test manager rather than the system clock.
			Date now = getTestMgr().getNow();

			if (dates.size() > 0) {
				latest = dates.remove(dates.size() - 1);
				sysoutForEvent(event, latest.toString());
			}

			// Runs before the due-date check, so an expired instance is untriggered even when no
			// date is due.
			boolean isUpdatedToFalse = updateStatusIfExpired(event);

			// Stops when nothing is due yet or the instance was just set to FALSE. For example,
			// latest 10:05 with now 10:04 returns without any notification.
			if (latest == null || latest.after(now) || isUpdatedToFalse) {
				return;
			}

			// Looks up the last TRUE instance again; with none, this job's own instance supplies
			// the reference start time.
			Date lastTrueDate = getLastTriggerInstance(event).getStartDateTime();

			// With an expiration of 60 s, latest 10:00:00 and now 10:00:30 give an expiry of
			// 10:01:00, not yet reached, so the event triggers at 10:00:00. At now 10:01:10 the
			// date has expired, and the else branch checks the last TRUE start instead.
			if (!dateExpired(latest, now.getTime(), event)) {
				triggerLatest(latest);
			} else if (dateExpired(lastTrueDate, now.getTime(), event)) {
				// if the event expired and has not been triggered succefully, put it in untriggered state
				dates.add(latest);
				// Here the untrigger time is now, not a computed expiration date.
				setFalseStatus(now);
			}

			if (dates.size() != 0) {
				return;
			}

		} finally {
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * Makes two separate checks, TRUE then INITIALIZED, and re-reads the status for the second.
	 * After a TRUE instance is untriggered, the INITIALIZED check sees the new status.
	 */
	private boolean updateStatusIfExpired(ObjEventTime event) throws AgileException {
		boolean isUpdatedToFalse = false;

		if (EnmInstanceStatus.TRUE.equals(businessLogic.getStatus(getInstance())) && event.isInstanceExpired(getInstance(), getTestMgr().getNow())) {
			sysoutForEvent(event, "Updated TRUE status - " + event.getName() + " - to False because expired");
			// The untrigger time is the instance's end time plus the event's expiration in
			// seconds.
			setFalseStatus(getExpirationDate(getInstance().getEndDateTime(), event));
			isUpdatedToFalse = true;
		}

		if (EnmInstanceStatus.INITIALIZED.equals(businessLogic.getStatus(getInstance())) && event.isInstanceExpired(getInstance(), getTestMgr().getNow())) {
			sysoutForEvent(event, "Updated INITIALIZED status - " + event.getName() + " - to False because expired");
			setFalseStatus(getExpirationDate(getInstance().getEndDateTime(), event));
			isUpdatedToFalse = true;
		}

		return isUpdatedToFalse;
	}

	private void setFalseStatus(Date expiredDate) throws AgileException {
		// Skips the notification when the stored status is already FALSE, so UNTRIGGERED is not
		// sent twice for one instance.
		if (!EnmInstanceStatus.FALSE.equals(businessLogic.getStatus(getInstance())))
			getObservableMgr().notify(EnmTransition.UNTRIGGERED, this, expiredDate);
	}

	private Date getExpirationDate(Date date, ObjEventTime event) {
		Calendar gc = Calendar.getInstance();
		gc.setTime(date);
		// Expiration is counted in seconds; for example, 10:00:00 with an expiration of 90 gives
		// 10:01:30.
		gc.add(Calendar.SECOND, event.getExpiration());

		return gc.getTime();
	}

	/**
	 * A date counts as expired when date plus expiration is at most now plus 500 ms. For example,
	 * expiry 10:01:00.000 with now 10:00:59.600 gives true.
	 */
	private boolean dateExpired(Date date, long timeNow, ObjEventTime event) {
		sysoutForEvent(event, "   Date: " + date);

		Date exp = getExpirationDate(date, event);

		sysoutForEvent(event, event.getName() + " exp: " + exp + " now: " + new Date(timeNow));

		// We need to add half a second to the current time to avoid (ms) differences.
		if (exp.getTime() <= (timeNow + 500)) {
			sysoutForEvent(event, "   Returning TRUE");
			return true;
		}

		sysoutForEvent(event, "   Returning FALSE");

		return false;
	}

	/**
	 * Prints to standard output only for an event named Minute; for any other event it does
	 * nothing.
	 */
	public static void sysoutForEvent(ObjEventTime event, String str) {
		if ("Minute".equals(event.getName())) {
			System.out.println("* " + new Date() + " *: " + str);
		}
	}

	private EventInstance getLastTriggerInstance(ObjEventTime event) throws AgileException {
		// Falls back to the job's own instance when the business logic finds no TRUE instance, so
		// a null lookup result is not passed on.
		EventInstance retInstance = businessLogic.getLastInstanceForStatus(event, EnmInstanceStatus.TRUE);

		if (retInstance == null) {
			retInstance = (EventInstance) getInstance();
		}

		return retInstance;
	}

	private void triggerLatest(Date date) throws AgileDaoException {
		fetchLogProvider().logBeginMethod(date);

		Assert.isNotNull(date);
		// Passes the fire date, not the current time, with the TRIGGERED transition.
		getObservableMgr().notify(EnmTransition.TRIGGERED, this, date);
		fetchLogProvider().logEndMethod();
	}

	protected void interrupt() {
		throw new AgileNotImplemented();
	}

	public IBusinessLogic getBusinessLogic() {
		return businessLogic;
	}

	public void setBusinessLogicMgr(IBusinessLogic businessLogic) {
		this.businessLogic = businessLogic;
	}

	public ITestMgr getTestMgr() {
		return testMgr;
	}

	/**
	 * Must be set before performWork runs, since performWork and the expiration checks read the
	 * current time from it.
	 */
	public void setTestMgr(ITestMgr testMgr) {
		this.testMgr = testMgr;
	}
}
