package com.zendenia.core.job;

import com.zendenia.core.App;
import com.zendenia.core.ApplicationContext;
import com.zendenia.core.CorePlugin;
import com.zendenia.core.businesslogic.IBusinessLogic;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;
import com.zendenia.util.TimeUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Abstract implementation for Agile Job.
 * Every Job that work with an Instance should
 * extend this class.
 *
 */
public abstract class AgileJob extends Job {
	/**
	 * Instance that is currently being run.
	 */
	private Instance instance;
	
	/**
	 * Flag for the job has been processed.
	 */
	private boolean processed;
	
	/**
	 * Errors in the process
	 */
	private StringBuilder errors;
	
	/**
	 * Overall properties in the job.
	 */
	private StringBuilder properties;
	
	/**
	 * If this job has been canceled.
	 */
	private boolean cancelled = false;
	
	private Exception exception;

	/**
	 *  Business Logic
	  */
	private IBusinessLogic businessLogic = App.getBusinessLogic();
	
	/**
	 * The name is built from instance.toString(), so a null instance throws here even though
	 * equals and hashCode allow a null instance later. The job is marked as a system job.
	 */
	public AgileJob(Instance instance) {
		super(String.format("Job for instance: %s", instance.toString()));
		this.instance = instance;
		setSystem(true);
		processed = false;
		errors = new StringBuilder();
		properties = new StringBuilder();
		fetchLogProvider().logObjectCreation(this);
	}

	/**
	 * CancelChecker is used to check at regular intervals
	 * whether the Job should be asked to stop.
	 *
	 */
	class CancelChecker implements Runnable {
		/**
		 * The checker polls every 500 ms and stops on monitor cancellation, on the job leaving the
		 * RUNNING state, or once finished is set.
		 */
		private IProgressMonitor monitor;
		private AgileJob job;
		
		//Set when the job is ready to finish.
		private boolean finished;
		
		public boolean isFinished() {
			fetchLogProvider().logBeginMethod();
			try {
				fetchLogProvider().logReturnValue(finished);
				return finished;
			} finally {
				fetchLogProvider().logEndMethod();
			}
		}
		public void setFinished(boolean finished) {
			fetchLogProvider().logBeginMethod();
			this.finished = finished;
			fetchLogProvider().logEndMethod();
		}
		
		public CancelChecker(AgileJob agileJob, IProgressMonitor monitor) {
			this.monitor = monitor;
			job = agileJob;
			fetchLogProvider().logObjectCreation(this);
		}

		@Override
		public void run() {
			fetchLogProvider().logBeginMethod();
			while (true) {
				// The loop ends when the job leaves RUNNING, so a checker started before the job
				// is running exits on its first pass.
				if (monitor.isCanceled() || (job.getState() != Job.RUNNING) || finished) {
					break;
				}
				TimeUtil.sleep(500L);
			}
			// Only a cancelled monitor leads to setCancelled and interrupt; leaving because of
			// finished or a state change does neither.
			if (monitor.isCanceled()) {
				setCancelled(true);
				job.interrupt();
			}
			fetchLogProvider().logEndMethod();
		}
	}

	/**
	 * This run is encharged of executing the wrapwork() and also
	 * the cancelChecker.
	 */
	@Override
	public final IStatus run(IProgressMonitor monitor) {
		fetchLogProvider().logBeginMethod(monitor);
		try {
			// Cancellation checker thread
			CancelChecker cancelChecker = new CancelChecker(this,monitor);
			Thread cancelCheckerThread = new Thread(cancelChecker);
			cancelCheckerThread.start();
			
			IStatus status = Status.OK_STATUS;
			
			try {	
				// Set before wrapWork runs, so hasErrors and hasProperties report recorded text
				// even when the work throws.
				processed = true;
				wrapWork();
			} catch (Exception e) {
				exception = e;
				// With no message, the exception class name is recorded so the error text is never
				// left empty for a failure.
				if (e.getLocalizedMessage() != null) {
					addError(e.getLocalizedMessage());
				} else {
					addError("Please check the log file.");
					addError("Exception class:");
					addError(e.getClass().getCanonicalName());
				}
				if (e.getCause() != null) {
					addError(e.getCause().getLocalizedMessage());
				}
				// Each stack frame becomes one line in the error text only when the application
				// context asks for stack traces in the database.
				if (ApplicationContext.getInstance().isLogStackTracesInDB()) {
					addError("Stack trace:");
					for (StackTraceElement st : e.getStackTrace()) {
						addError(st.toString());
					}				
				}
				status = logAndMakeStatusForError(e);
			}
			
			// Tell the cancel checker to stop and wait for its thread to end.
			cancelChecker.setFinished(true);
			// Waits until the checker thread has ended, so no interrupt() can arrive after run
			// returns; this can add up to about 500 ms.
			while (cancelCheckerThread.isAlive()) {
				TimeUtil.sleep(500L);
			}
			
			fetchLogProvider().logReturnValue(status);
			return status;
		} finally {
			fetchLogProvider().logEndMethod();
		}
	}
	
	/**
	 * This method will be implented by the subclasses
	 * continuing the execution chain. 
	 */
	protected abstract void wrapWork() throws Exception;
	
	/**
	 * This will implement the actual job.
	 */
	protected abstract void performWork() throws Exception;

	/**
	 * It is called by the cancel checker when
	 * the progress monitor has been cancelled.
	 */
	protected abstract void interrupt();

	/**
	 * This method is used to log an exception occured
	 * through the job.
	 * @param e Exception that occurred.
	 * @return Status which summarizes the cause of the failure.
	 */
	private IStatus logAndMakeStatusForError(Exception e) {
		fetchLogProvider().logError(e);
		String message = e.getMessage() != null ?  e.getMessage() : "No message";
		IStatus status = new Status(IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0, message, e);
		return status;
	}
	
	// Jobs are equal when their instances are equal.
	@Override
	public boolean equals(Object other) {
		// Any AgileJob subclass can equal any other whose instance is equal, whatever the
		// subclass, and two null instances are equal.
		if (other != null && AgileJob.class.isAssignableFrom(other.getClass())) {
			if (this == other) {
				return true;
			}
			AgileJob that = (AgileJob) other;
			if (this.getInstance() == null) {
				if (that.getInstance() == null) {
					return true;
				}
			} else {
				if (this.getInstance().equals(that.getInstance())) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Matches equals: a null instance hashes to 0, otherwise to the instance hash.
		if (this.getInstance() == null) {
			return 0;
		}
		return this.getInstance().hashCode();
	}
	
	public Instance getInstance() {
		return instance;
	}
	public void setInstance(Instance instance) {
		this.instance = instance;
	}
	public boolean isCancelled() {
		return cancelled;
	}
	
	protected void setCancelled(boolean canceled) {
		cancelled = canceled;
	}
	public boolean hasProperties() {
		// Recorded text counts only after run has started.
		if (processed && (properties.length() > 0)) {
			return true;
		}
		return false;
	}
	public boolean hasErrors() {
		if (processed && (errors.length() > 0)) {
			return true;
		}
		return false;
	}
	public String getProperties() {
		return properties.toString();
	}
	
	public void addProperties(String value) {
		if (value == null) {
			return;
		}
		properties.append(value).append('\n');
	}
	
	public String getErrors() {
		return errors.toString();
	}
	
	/**
	 * Null values are dropped; every other value becomes one line ending in a newline.
	 */
	public void addError(String value) {
		if (value == null) {
			return;
		}
		errors.append(value).append('\n');
	}

	public Exception getException() {
		return exception;
	}

	//-----------------------------------------------------
	// Business Logic
	//-----------------------------------------------------

	public void setBusinessLogic(IBusinessLogic businessLogic) {
		this.businessLogic = businessLogic;
	}


	public IBusinessLogic getBusinessLogic() {
		return businessLogic;
	}
	

	//-----------------------------------------------------
	// Log
	//-----------------------------------------------------

	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(AgileJob.class);
	}
}
