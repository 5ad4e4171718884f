/*
 * Runs one event instance's processor on the job's single-thread executor and records the outcome
 * as the event's status. The constructor resolves the event from the instance's object definition.
 * run logs the processor's input properties and calls execute, which expands the event's variables
 * and then blocks on a FutureTask wrapping the processor's process call. run's finally block calls
 * saveFinalStatus before shutting the executor down. saveFinalStatus writes the status only when
 * this job's instance is still the latest for the event, retrying database errors, and then stores
 * the processor's error text as an ERROR log entry.
 */
package com.zendenia.core.job;

import com.zendenia.core.CorePlugin;
import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.exceptions.AgileStatusException;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.processor.ProcessorStatus;
import com.zendenia.util.LogUtil;
import com.zendenia.util.TimeUtil;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Job that handles the execution of a single event instance.
 *
 */
public class EventProcessorJob extends ProcessorJob<EventInstance> {

	private ObjEvent event;
	/**
	 * Holds the task submitted by execute while it runs; execute resets it to null once the result
	 * has been read.
	 */
	private FutureTask<ProcessorStatus> future;	

	/**
	 * Supplies the 1 to 3 multiplier that spreads out retry pauses after database errors.
	 */
	private Random rnd = new Random();

	/**
	 * Throws AgileRuntimeException when the visitor cannot be built from the object definition, so
	 * no job is created without its event.
	 */
	public EventProcessorJob(EventInstance instance) {
		super("Event Processor job", instance);
		fetchLogProvider().logBeginMethod(instance);
		EntityVisitor visitor;
		try {
			visitor = new EntityVisitor(instance.getObjectDefinition());
		} catch (AgileException e) {
			throw new AgileRuntimeException("Error getting event.", e);
		}
		this.event = visitor.getEvent();
	}
	
	private void saveFinalStatus(ProcessorStatus status) {
		// First find the latest event instance associated with this object
		try {
			Instance lastInstance = getBusinessLogic().getLastInstance(event);
			// A mismatch means another instance is now the latest one for this event, so this
			// run's status is not written.
			if (!this.getInstance().equals(lastInstance)) {
				// This is an older instance, so ignore it
				fetchLogProvider().logError(new StringBuilder("Trying to change the Status of a previous instance for: ").append(event).append(" to: ").append(status).toString());
				return;
			}
		} catch (AgileException e) {
			// A failed lookup is only logged; the status is still written below.
			fetchLogProvider().logError(new StringBuilder("Error trying to identify the correct instance for object: ").append(event).append(" while saving its status: ").append(status).toString());
		}
		
		// Counts attempts for the log text and for the not-found limit. Not-found failures at
		// count 1, 2 and 3 retry at once, and a failure on the fourth attempt ends the loop.
		int count = 1;
		do {
			try {

				decideFinalStatus(status);				
				
				break;
			} catch (AgileDaoException adaoe) {
				fetchLogProvider().logError(new StringBuilder("Connection error for ").append(event)
						.append(" for status change to ")
						.append(status.toString())
						.append(" ; ")
						.append(count)
						.append(" time(s): ")
						.append(adaoe)
						.toString());
				// Database errors retry without limit. random13 is 1, 2 or 3, so TimeUtil.sleep
				// receives 5000, 10000 or 15000; for example, nextInt returning 2 gives 15000.
				int random13 = 1 + rnd.nextInt(3);
				TimeUtil.sleep(random13 * 5000);
			} catch (AgileNoResultException anre) {
				fetchLogProvider().logError(new StringBuilder("Could not find object ").append(event)
						.append(" for status change to ")
						.append(status.toString())
						.append(": ")
						.append(anre.getMessage())
						.toString());
				if (count > 3) {
					break;
				}
			} catch (AgileStatusException aste) {
				fetchLogProvider().logError(new StringBuilder("Status Transition Error for ").append(event).append(": ")
					.append(aste.getMessage())
					.toString());
				// A rejected status transition, like any other AgileException below, is not
				// retried.
				break;
			} catch (AgileException ae) {
				fetchLogProvider().logError(new StringBuilder("Exception while changing status for ").append(event)
					.append(": ")
					.append(ae.getMessage())
					.toString());
				break;
			}
			count++;
		} while (true);
        // Runs after every exit from the loop, so the processor's errors are logged even when the
        // status write gave up.
        String errors = getProcessor().getExecutionLog().getErrorsString();
        if (!"".equals(errors)) {
        	addLog(this.getEvent(), errors, EnmLogType.ERROR);
        }
	}	
	
	/**
	 * Sets the new status, unless it is the same final status as the current one.
	 * 
	 * @param status status returned by the processor
	 * @throws AgileException 
	 */
	private void decideFinalStatus(ProcessorStatus status) throws AgileException {
		EnmInstanceStatus previousStatus = getBusinessLogic().getStatus(this.getEvent());
		EnmInstanceStatus newStatus = status.getEnmInstanceStatus();
		
		// Rewriting the same final status is skipped. Any other combination, such as a final
		// status replaced by a different one, goes to setStatus.
		if (previousStatus.isFinalStatus() && newStatus.isFinalStatus() && previousStatus.equals(newStatus)) {
			return;
		}

		getBusinessLogic().setStatus(this.getEvent(), newStatus, null);
	}

	@Override
	public IStatus run(IProgressMonitor monitor) {
		fetchLogProvider().logBeginMethod();
		// FALSE is what saveFinalStatus receives when logging or execute throws before a status is
		// returned.
		ProcessorStatus status = ProcessorStatus.FALSE;
		try {
			// ---- Log inputs ----
            getProcessor().logProperties();
            addLog(this.getEvent(), getProcessor().getExecutionLog().getPropertiesString(), EnmLogType.INFO);
			//---- Run processor and get status
			status = execute();
			fetchLogProvider().trace("Processor status:", status);
		} catch (AgileException e) {
			fetchLogProvider().logError(e);
			// The finally block still saves the status and shuts the executor down before this
			// ERROR status is returned.
			return new Status(IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0, e.getLocalizedMessage(), e);
		} finally {
			//---- Cleanup
			saveFinalStatus(status);
			if (this.getExecutor() != null) {
				this.getExecutor().shutdownNow();
			}
			this.setExecutor(null);
		}
		fetchLogProvider().logEndMethod();
		return Status.OK_STATUS;
	}

	private ProcessorStatus execute() throws AgileException {
		expandVariables(this.getEvent());
		// The processor runs on the executor thread while this thread blocks in get.
		future = new FutureTask<ProcessorStatus>(
				new Callable<ProcessorStatus>() {
					
					@Override
					public ProcessorStatus call() {
						return getProcessor().process();
					}
				});
		this.getExecutor().execute(future);
		try {
			// waits, if necessary, for the task to finish, and then retrieves its result. 
			return future.get();
		} catch (InterruptedException e) {
			// Interruption of the waiting thread and an exception thrown by process both map to
			// FALSE.
			return ProcessorStatus.FALSE;
		} catch (ExecutionException e) {
			return ProcessorStatus.FALSE;
		} finally {
			// After a normal result this cancel does nothing; after an interrupted wait it
			// interrupts the task that is still running.
			future.cancel(true);
			future = null;
		}
	}
	
	public ObjEvent getEvent() {
		return event;
	}

	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(EventProcessorJob.class);
	}

	@Override
	public boolean belongsTo(Object family) {
		// Matches only the family "Event Job", which lets the Eclipse job manager find, join or
		// cancel these jobs as a group.
		return "Event Job".equals(family);
	}
}
