/*
 * Base class for jobs that evaluate one event instance. wrapWork expands the instance's definition
 * through the business logic, attaches property details, and then runs the subclass's performWork.
 * If the expansion fails, the job records the error and announces UNTRIGGERED, unless the event is
 * already untriggered, and then stops. State changes are published as transitions through an
 * observable manager, which must be injected before any transition is sent.
 */
package com.zendenia.core.event.job;

import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.EnmTransition;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.job.AgileJob;
import com.zendenia.core.observable.IObservableMgr;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.util.Assert;

public abstract class EventJob extends AgileJob {

	public static final String FAMILY_NAME = "Event Job";
	/**
	 * Stays null until setObservableMgr is called; triggered, untriggered and notifyTransition all
	 * dereference it.
	 */
	private IObservableMgr observableMgr;

	public boolean belongsTo(Object family) {
		if (FAMILY_NAME == family)
			return (true);
		return (false);
	}

	public EventJob(EventInstance instance) {
		super(instance);
		fetchLogProvider().logObjectCreation(this);
	}

	protected void wrapWork() throws Exception {
		try {
			// A failure here ends the job before performWork runs.
			getBusinessLogic().expand(getInstance().getObjectDefinition(), null);
		} catch (Exception e) {
			// This guard keeps a repeated error and UNTRIGGERED notification from being sent when
			// the stored status is already FALSE.
			if (!isCurrentlyUntriggered()) {
				addError(e.getMessage() + "\n" + e.getCause());
				untriggered();
			}
			return;
		}
		// Definitions that adapt to PropertyWrapper add their details as job properties; for
		// others, this step is skipped.
		PropertyWrapper wrapper = (PropertyWrapper) getInstance().getObjectDefinition().getAdapter(PropertyWrapper.class);
		if (wrapper != null) {
			addProperties(wrapper.buildDetails());
		}
		try {
			performWork();
		} catch (AgileDaoException e) {
			fetchLogProvider().logError("Database error in EventJob for " + getEvent() + ": " + e);
		}
	}

	protected void triggered() throws AgileException {
		fetchLogProvider().logBeginMethod();
		getObservableMgr().notify(EnmTransition.TRIGGERED, this, null);
		fetchLogProvider().logEndMethod();
	}

	protected void untriggered() throws AgileException {
		fetchLogProvider().logBeginMethod();
		getObservableMgr().notify(EnmTransition.UNTRIGGERED, this, null);
		fetchLogProvider().logEndMethod();
	}

	protected void notifyTransition(EnmTransition transition) throws AgileException {
		fetchLogProvider().logBeginMethod();
		getObservableMgr().notify(transition, this, null);
		fetchLogProvider().logEndMethod();
	}

	/**
	 * The cast is unchecked, so the instance's definition must be an ObjEvent; the assertion only
	 * guards against a null instance.
	 */
	protected ObjEvent getEvent() {
		Assert.isNotNull(getInstance(), "The Instance in Job should not be null");
		return (ObjEvent) getInstance().getObjectDefinition();
	}

	/**
	 * Triggered means the business logic reports TRUE for the event. The untriggered check looks
	 * for FALSE, so any other status, such as INITIALIZED, makes both checks false.
	 */
	protected boolean isCurrentlyTriggered() throws AgileException {
		return EnmInstanceStatus.TRUE.equals(getBusinessLogic().getStatus(getEvent()));
	}

	protected boolean isCurrentlyUntriggered() throws AgileException {
		return EnmInstanceStatus.FALSE.equals(getBusinessLogic().getStatus(getEvent()));
	}

	public IObservableMgr getObservableMgr() {
		return observableMgr;
	}

	public void setObservableMgr(IObservableMgr observableMgr) {
		this.observableMgr = observableMgr;
	}

}
