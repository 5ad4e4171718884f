/*
 * Runs a task instance as an Eclipse job. Before the subclass's work runs, it expands the
 * instance's object definition and adds any property details. A job-change listener, registered at
 * construction, turns scheduling and completion into transitions that are sent through an injected
 * observable manager. Because the listener sends START when the job is scheduled, the manager must
 * be set before scheduling. Otherwise notification throws a runtime exception.
 */
package com.zendenia.core.executionUnit.runtime;

import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.enumeration.EnmTransition;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNotImplemented;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.job.AgileJob;
import com.zendenia.core.observable.IObservableMgr;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.util.TimeUtil;

import java.util.Random;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public abstract class TaskJob extends AgileJob implements ITaskInstance {

	public final static String TASK_JOB_FAMILY = "TASK_INSTANCE_FAMILY";

	private IObservableMgr observableMgr;

	private Random rnd = new Random();

	public TaskJob(ExecutionUnitInstance instance) {
		super(instance);
		// The field initializer for jobListener runs after super(instance) returns and before this
		// line, so the listener is already non-null here.
		addJobChangeListener(jobListener);
		fetchLogProvider().logObjectCreation(this);
	}

	@Override
	protected void wrapWork()
	throws Exception {
		getBusinessLogic().expand(getInstance().getObjectDefinition(), null);
		PropertyWrapper wrapper = (PropertyWrapper) getInstance().getObjectDefinition().getAdapter(PropertyWrapper.class);
		if (wrapper != null) {
			addProperties(wrapper.buildDetails());
		}
		try {
			performWork();
		} catch (AgileDaoException e) {
			fetchLogProvider().logError("Database error in TaskJob for " + getTask() + ": " + e);
			throw e;
		}
	}

	public IJobChangeListener jobListener = new JobChangeAdapter() {

		public void scheduled(IJobChangeEvent event) {
			fetchLogProvider().logBeginMethod(event);
			notifyTransition(EnmTransition.START);
			fetchLogProvider().logEndMethod();
		}

		public void running(IJobChangeEvent event) {
			fetchLogProvider().logBeginMethod();
			fetchLogProvider().logEndMethod();
		}

		public void done(IJobChangeEvent event) {
			fetchLogProvider().logBeginMethod();
			// Cancellation takes precedence over the job's result status; otherwise an OK status
			// maps to COMPLETE_OK and any other status to COMPLETE_EXCEPTION.
			if (isCancelled()) {
				notifyTransition(EnmTransition.ABORT);
			} else {
				if (event.getResult().isOK())
					notifyTransition(EnmTransition.COMPLETE_OK);
				else 
					notifyTransition(EnmTransition.COMPLETE_EXCEPTION);
			}
			fetchLogProvider().logEndMethod();
		}
	};

	public void notifyTransition(EnmTransition transitionEvent) {
		fetchLogProvider().logBeginMethod(getTask(), getInstance(), transitionEvent);
		boolean isSaved = false;
		// Loops until a notification succeeds, with no retry limit. Only AgileDaoException is
		// retried; any other exception, including the missing-manager one, leaves the loop. The
		// finally block logs the method end after each attempt.
		while (isSaved != true) {
			try {
				if(getObservableMgr() == null) 
					throw new AgileRuntimeException("A dependency on which this object rely on is missing: " + IObservableMgr.class.getCanonicalName());
				getObservableMgr().notify(transitionEvent, this, null);
				isSaved = true;
			} catch(AgileDaoException ade) {
				fetchLogProvider().logError(ade);
				isSaved = false;
				// retry after a random delay of 5, 10 or 15 seconds
				int retryFactor = 1 + rnd.nextInt(3);
				TimeUtil.sleep(retryFactor * 5000);
			} finally {
				fetchLogProvider().logEndMethod();
			}
		}
	}

	public boolean belongsTo(Object family) {
		// Compares references, so only the constant object itself matches, not an equal string
		// built elsewhere.
		if (TaskJob.TASK_JOB_FAMILY == family) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setConfiguration(Object configuration) {
		throw new AgileNotImplemented();
	}

	@Override
	public ObjTaskDefinition getTask() {
		try {
			// Resolves the task through a new visitor on each call and wraps the checked
			// AgileException in a runtime exception.
			return (new EntityVisitor(getInstance().getObjectDefinition())).getTask();
		} catch (AgileException e) {
			throw new AgileRuntimeException("Visitor for Execution Unit error");
		}
	}

	public IObservableMgr getObservableMgr() {
		return observableMgr;
	}

	public void setObservableMgr(IObservableMgr observableMgr) {
		this.observableMgr = observableMgr;
	}
}
