/*
 * Runs one task instance's processor on the job's executor and records its progress in the task's
 * unit status, while another thread may cancel it. execute marks the unit RUNNING, expands the
 * task's variables, then submits a CancellableFuture and blocks on it. run adds input and output
 * logging around this, and its finally block calls saveFinalStatus and shuts the executor down.
 * The cancelled flag is only read and set inside blocks synchronized on the job, and the future is
 * created, cancelled and cleared inside them too. This lets cancelTask stop the task before it
 * starts, between the setup steps, or while the processor runs.
 */
package com.zendenia.core.job;

import com.zendenia.core.CorePlugin;
import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNoResultException;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.exceptions.AgileStatusException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.processor.ProcessorStatus;
import com.zendenia.core.processor.TaskProcessor;
import com.zendenia.util.LogUtil;
import com.zendenia.util.TimeUtil;

import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Job that handles the execution of a single task instance.
 *
 */
public class TaskProcessorJob extends ProcessorJob<ExecutionUnitInstance> {

	//Set once the task has been cancelled
	private boolean cancelled;
	/**
	 * Resolved once in the constructor; it is the object whose unit status and log entries this
	 * job writes.
	 */
	private ObjTaskDefinition<?> task;
	/**
	 * Non-null only from submission in execute until the cleanup in execute's finally block;
	 * cancelTask cancels it when set.
	 */
	private FutureTask<ProcessorStatus> future;

	private Random rnd = new Random();

	/**
	 * Throws AgileRuntimeException when the visitor cannot be built, so no job is created without
	 * its task.
	 */
	public TaskProcessorJob(ExecutionUnitInstance instance) {
		super("Task Processor job", instance);
		EntityVisitor visitor;
		try {
			visitor = new EntityVisitor(instance.getObjectDefinition());
		} catch (AgileException e) {
			throw new AgileRuntimeException("Error getting task.", e);
		}
		this.task = visitor.getTask();
	}

	/**
	 * Change the status of the instance being processed by this job
	 * to RUNNING.
	 */
	private void switchToRunningState() {
		// Uses the same retry rules as saveFinalStatus: database errors retry without limit, a
		// missing object gets at most four attempts, and other errors end the loop. Giving up is
		// only logged, and execute carries on either way.
		int count = 1;
		do {
			try {
				// Passes a retry count of 0, whereas saveFinalStatus passes the processor's own
				// retry count.
				getBusinessLogic().updateUnitStatus(getTask(), EnmInstanceStatus.RUNNING, 0);
				break;
			} catch (AgileDaoException adaoe) {
				fetchLogProvider().logError(new StringBuilder("Connection error for ").append(task)
						.append(" for status change to ")
						.append(EnmInstanceStatus.RUNNING.toString())
						.append(" ; ")
						.append(count)
						.append(" time(s): ")
						.append(adaoe)
						.toString());
				int random13 = 1 + rnd.nextInt(3);
				TimeUtil.sleep(random13 * 5000);
			} catch (AgileNoResultException anre) {
				fetchLogProvider().logError(new StringBuilder("Could not find object ").append(task)
						.append(" for status change to ")
						.append(EnmInstanceStatus.RUNNING.toString())
						.append(": ")
						.append(anre.getMessage())
						.toString());
				if (count > 3) {
					break;
				}
			} catch (AgileStatusException aste) {
				fetchLogProvider().logError(new StringBuilder("Status Transition Error for ").append(task).append(": ")
					.append(aste.getMessage())
					.toString());
				break;
			} catch (AgileException ae) {
				fetchLogProvider().logError(new StringBuilder("Exception while changing status for ").append(task)
					.append(": ")
					.append(ae.getMessage())
					.toString());
				break;
			}
			count++;
		} while (true);
	}

	private void saveFinalStatus(ProcessorStatus status) {
		// First find the latest task instance associated with this object
		try {
			Instance lastInstance = getBusinessLogic().getLastInstance(task);
			// Only the latest instance of the task may change its status. A failed lookup below is
			// just logged, and the write still goes ahead.
			if (!this.getInstance().equals(lastInstance)) {
				// This is an older instance, so ignore it
				fetchLogProvider().logError(new StringBuilder("Trying to change the Status of a previous instance for: ").append(task).append(" to: ").append(status).toString());
				return;
			}
		} catch (AgileException e) {
			fetchLogProvider().logError(new StringBuilder("Error trying to identify the correct instance for object: ").append(task).append(" while saving its status: ").append(status).toString());
		}
		
		// The loop ends through the done flag. For example, a missing object sets done on the
		// fourth attempt, after three immediate retries.
		boolean done = false;
		int count = 1;
		do {
			try {
				getBusinessLogic().updateUnitStatus(getTask(), status.getEnmInstanceStatus(), getProcessor().getRetryCount());
				done = true;
			} catch (AgileDaoException adaoe) {
				fetchLogProvider().logError(new StringBuilder("Connection error for ").append(task)
						.append(" for status change to ")
						.append(status.toString())
						.append(" ; ")
						.append(count)
						.append(" time(s): ")
						.append(adaoe)
						.toString());
				int random13 = 1 + rnd.nextInt(3);
				TimeUtil.sleep(random13 * 5000);
			} catch (AgileNoResultException anre) {
				fetchLogProvider().logError(new StringBuilder("Could not find object ").append(task)
						.append(" for status change to ")
						.append(status.toString())
						.append(": ")
						.append(anre.getMessage())
						.toString());
				if (count > 3) {
					done = true;
				}
			} catch (AgileStatusException aste) {
				fetchLogProvider().logError(new StringBuilder("Status Transition Error for ").append(task).append(": ")
					.append(aste.getMessage())
					.toString());
				done = true;
			} catch (AgileException ae) {
				fetchLogProvider().logError(new StringBuilder("Exception while changing status for ").append(task)
					.append(": ")
					.append(ae.getMessage())
					.toString());
				done = true;
			}
			count++;
		} while (!done);
        // Stored even when the status write gave up, so the processor's errors stay in the task's
        // log.
        String errors = getProcessor().getExecutionLog().getErrorsString();
        if (!"".equals(errors)) {
        	addLog(this.getTask(), errors, EnmLogType.ERROR);
        }
	}	

	@Override
	public IStatus run(IProgressMonitor monitor) {
		fetchLogProvider().logBeginMethod();
		// FAILURE is saved when logging or execute throws before returning a status.
		ProcessorStatus status = ProcessorStatus.FAILURE;
		try {
			// ---- Log inputs ----
		    getProcessor().logProperties();
            addLog(this.getTask(), getProcessor().getExecutionLog().getPropertiesString(), EnmLogType.INFO);
			//---- Run processor and get status
			status = execute();
			fetchLogProvider().trace("Processor status:", status);
		} catch (Exception e) {
			fetchLogProvider().logError(e);
			addLog(this.getTask(), e.getLocalizedMessage(), EnmLogType.ERROR);
			return new Status(IStatus.ERROR, CorePlugin.getDefault().getBundle().getSymbolicName(), 0, e.getLocalizedMessage(), e);
		} finally {
		    // Reads the properties string again after processing and stores it as STDOUTPUT when
		    // non-empty, on success and failure alike.
		    String propertiesString = getProcessor().getExecutionLog().getPropertiesString();
		    if (!propertiesString.isEmpty()) {
		    	addLog(this.getTask(), propertiesString, EnmLogType.STDOUTPUT);
		    }
			// ---- Cleanup ----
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
		synchronized (this) {
			// A cancelTask call that came first returns CANCELLED without marking the unit
			// RUNNING.
			if (cancelled) {
				return ProcessorStatus.CANCELLED;
			}
		}
		switchToRunningState();
		expandVariables(this.getTask());
		synchronized (this) {
			// A cancel that arrives during the RUNNING update or variable expansion gives ABORTED.
			// Checking and submitting under one lock means any later cancelTask finds the future
			// set.
			if (cancelled) {
				fetchLogProvider().logError(new StringBuilder("Execution Unit ").append(this.getTask().getName())
						.append(" passes to ").append(EnmInstanceStatus.ABORTED)
						.append(" because is canceled in Processor Job").toString());
				return ProcessorStatus.ABORTED;
			}
			future = new CancellableFuture(getProcessor());
			this.getExecutor().execute(future);
		}
		// get waits outside the lock, so cancelTask can take the lock and cancel the future in the
		// meantime.
		try {
			// waits, if necessary, for the task to finish, and then retrieves its result. 
			return future.get();
		} catch (InterruptedException e) {
			// The waiting thread was interrupted; the still-running future is cancelled in the
			// finally block.
			fetchLogProvider().logError(new StringBuilder("Execution Unit ").append(this.getTask().getName())
					.append(" passes to ").append(EnmInstanceStatus.ABORTED)
					.append(" after InterruptedException in Processor Job").toString());
			return ProcessorStatus.ABORTED;
		} catch (ExecutionException e) {
			// process itself threw, so the run counts as FAILURE rather than ABORTED.
			return ProcessorStatus.FAILURE;
		} catch (CancellationException e) {
			// get throws this only after cancelTask succeeded, which means the processor agreed to
			// cancel in CancellableFuture.cancel.
			fetchLogProvider().logError(new StringBuilder("Execution Unit ").append(this.getTask().getName())
					.append(" passes to ").append(EnmInstanceStatus.ABORTED)
					.append(" after CancellationException in Processor Job").toString());
			return ProcessorStatus.ABORTED;
		}finally {
			synchronized (this) {
				// For a finished future, CancellableFuture.cancel returns false without asking the
				// processor. After an interrupted wait, it asks the processor to stop.
				future.cancel(true);
				future = null;
			}
		}
	}

	/**
	 * Called by a different thread to interrupt the Future. 
	 * 
	 * see  CancellableFuture.cancel(boolean) 
	 */
	public void cancelTask() {
		// Before submission, the flag alone makes execute return CANCELLED or ABORTED. Afterwards,
		// the future's cancel asks the processor first and only then cancels the FutureTask.
		synchronized (this) {
			cancelled = true;
			if (future != null) {
				future.cancel(true);
			}
		}
	}

	public ObjTaskDefinition<?> getTask() {
		return task;
	}

	@Override
	protected TaskProcessor<?> getProcessor() {
		return (TaskProcessor<?>) super.getProcessor();
	}

	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(TaskProcessorJob.class);
	}

	@Override
	public boolean belongsTo(Object family) {
		// Matches only "TASK_INSTANCE_FAMILY", which groups these jobs for the job manager's find,
		// join and cancel by family.
		return "TASK_INSTANCE_FAMILY".equals(family);
	}
}
