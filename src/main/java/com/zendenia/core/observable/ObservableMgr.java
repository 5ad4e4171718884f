/*
 * Applies a job's transition to the object definition behind the job's instance, but only when
 * that instance is the latest one for that definition. A visitor handles each kind of definition:
 * an event gets its new status through setStatus and a task through updateUnitStatus. In both
 * cases the job's properties and errors are then written as log entries. The business logic must
 * be set before notify is called.
 */
package com.zendenia.core.observable;

import com.zendenia.core.App;
import com.zendenia.core.Visitor;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.businesslogic.IBusinessLogic;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.EnmTransition;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.exceptions.AgileStatusException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.job.AgileJob;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;

import java.util.Date;

public class ObservableMgr implements IObservableMgr {

	/**
	 * Used for the last-instance lookup and the status changes; the property and error log entries
	 * go through App.getBusinessLogic() instead.
	 */
	private IBusinessLogic businessLogic;

	public IBusinessLogic getBusinessLogic() {
		return businessLogic;
	}

	public void setBusinessLogicMgr(IBusinessLogic businessLogic) {
		this.businessLogic = businessLogic;
	}

	/* (non-Javadoc)
	 * @see com.zendenia.core.observable.IObservableMgr#notify(com.zendenia.core.enumeration.EnmTransition, com.zendenia.core.job.AgileJob, java.util.Date)
	 */
	@Override
	public void notify(final EnmTransition transition,
			final AgileJob job, final Date timestamp) throws AgileDaoException {
		this.fetchLogProvider().logBeginMethod(transition, job, timestamp);

		try {
			final ObjInstantiable objectDefinition = job.getInstance()
					.getObjectDefinition();
			final Instance lastInstance = this.getBusinessLogic()
					.getLastInstance(objectDefinition);

			// A job for an older instance is only logged and the method returns normally, so the
			// caller sees no exception and nothing changes.
			if (!job.getInstance().equals(lastInstance)) {
				this.fetchLogProvider().logError(
						new StringBuilder(
								"Trying to change the Status of a previous instance for: ")
								.append(objectDefinition)
								.append(" with transition: ").append(transition)
								.append(" at ").append(timestamp).toString());
				return;
			}

			// accept picks the visitor override that matches the kind of definition; visitEvent
			// and visitTask follow the same three steps.
			objectDefinition.accept(new Visitor() {

				@Override
				public void visitEvent(ObjEvent event)
						throws AgileException {
					super.visitEvent(event);

					try {
						// A transition the status rules reject is logged and not rethrown, so the
						// property and error entries below are still written.
						final EnmInstanceStatus status = ObservableMgr.this.getBusinessLogic()
								.getNextStatus(event, transition);
						// event is replaced by the object setStatus returns, so the entries below
						// read the last instance reference from the updated event.
						event = ObservableMgr.this.getBusinessLogic().setStatus(event, status, timestamp);
					} catch (final AgileStatusException e) {
						ObservableMgr.this.fetchLogProvider()
								.logError(
										new StringBuilder(
												"Status Transition Error for event: ")
												.append(event)
												.append(" with transition: ")
												.append(transition)
												.append(" - ")
												.append(e.getMessage())
												.toString());
					}

					// Each log entry has its own try, so a failure while writing the properties
					// entry does not skip the errors entry.
					try {
						if (job.hasProperties()) {
							App.getBusinessLogic()
									.addLog(
											event,
											new StringBuilder("Properties:\n")
													.append(
															job
																	.getProperties())
													.toString(),
											event.getLastInstanceRef(),
											timestamp, EnmLogType.INFO);
						}
					} catch (final Exception e) {
						ObservableMgr.this.fetchLogProvider().logError(e);
					}

					try {
						if (job.hasErrors()) {
							App.getBusinessLogic()
									.addLog(
											event,
											new StringBuilder("Errors:\n")
													.append(job.getErrors())
													.toString(),
											event.getLastInstanceRef(),
											timestamp, EnmLogType.ERROR);
						}
					} catch (final Exception e) {
						ObservableMgr.this.fetchLogProvider().logError(e);
					}

				}

				@Override
				public void visitTask(
						ObjTaskDefinition<? extends TaskImplementation> task)
						throws AgileException {
					super.visitTask(task);

					try {
						final EnmInstanceStatus status = ObservableMgr.this.getBusinessLogic()
								.getNextStatus(task, transition);
						// Task status changes go through updateUnitStatus without the timestamp,
						// unlike event status changes.
						task = ObservableMgr.this.getBusinessLogic().updateUnitStatus(task, status, 0);
					} catch (final AgileStatusException e) {
						ObservableMgr.this.fetchLogProvider()
								.logError(
										new StringBuilder(
												"Status Transition Error for task: ")
												.append(task)
												.append(" with transition: ")
												.append(transition)
												.append(" - ")
												.append(e.getMessage())
												.toString());
					}

					try {
						if (job.hasProperties()) {
							// Task entries are attached to the job's own instance, whereas event
							// entries use the event's last instance reference.
							App.getBusinessLogic()
									.addLog(
											task,
											new StringBuilder("Properties:\n")
													.append(
															job
																	.getProperties())
													.toString(),
											job.getInstance(), timestamp,
											EnmLogType.INFO);
						}
					} catch (final Exception e) {
						ObservableMgr.this.fetchLogProvider().logError(e);
					}

					try {
						if (job.hasErrors()) {
							App.getBusinessLogic()
									.addLog(
											task,
											new StringBuilder("Errors:\n")
													.append(job.getErrors())
													.toString(),
											job.getInstance(), timestamp,
											EnmLogType.ERROR);
						}
					} catch (final Exception e) {
						ObservableMgr.this.fetchLogProvider().logError(e);
					}

				}
			});

		} catch (final AgileDaoException e) {
			// Data-access failures are logged and rethrown unchanged; any other exception is
			// logged and wrapped in an unchecked AgileRuntimeException.
			this.fetchLogProvider().logError(e);
			throw e;
		} catch (final Exception e) {
			this.fetchLogProvider().logError(e);
			throw new AgileRuntimeException(e);
		}
	}

	/**
	 * Looks the provider up on each call rather than holding it in a field.
	 */
	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(ObservableMgr.class);
	}

}
