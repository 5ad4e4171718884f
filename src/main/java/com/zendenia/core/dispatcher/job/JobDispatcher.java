package com.zendenia.core.dispatcher.job;

import com.zendenia.core.CorePlugin;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.businesslogic.IBusinessLogic;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileStatusException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class is an implementation of a <em>Job</em> that dispatches 
 * the {@link ObjAgent} that is passed as the argument of the constructor.
 * 
 */
public class JobDispatcher extends Job {

	private IBusinessLogic businessLogic;	
	private ObjAgent dispatcher;
	
	//the list of agents onto which the jobs have been dispatched
	private Set<ObjAgent> dispatchedOnAgents;

	/**
	 * constructor;
	 */
	public JobDispatcher(ObjAgent dispatcher) {
		// The job name is what the Eclipse job manager shows for this job in progress views and
		// logs.
		super("Service - Dispatcher");
		this.dispatcher = dispatcher;
		
		// Starts empty; it only grows, because run adds to it and never removes, so a rescheduled
		// job keeps the agents from earlier runs.
		dispatchedOnAgents = new HashSet<ObjAgent>();
	}
	
    /**
     * Runs the job
     *  
     * 
     */
    @Override
	protected IStatus run(IProgressMonitor monitor) {

    	// DAO and status-transition failures are logged and still end in OK_STATUS; only other
    	// exceptions produce an ERROR status.
    	try {
    		// dispatch the executions
    		Set<ObjAgent> agents = getBusinessLogic().dispatch(dispatcher);	    	
    		// Runs only when dispatch returns normally, so agents from a failed run are never
    		// recorded.
    		dispatchedOnAgents.addAll(agents);
        	fetchLogProvider().trace("dispatcher job finished ok");
    		
    	} catch (AgileDaoException e) {
    		fetchLogProvider().logError(e);
		} catch (AgileStatusException aste) {
			fetchLogProvider().logError("Status Transition Error: "+aste.getMessage());
		} catch (Exception e) {
    		fetchLogProvider().logError(e);
    		return new Status(IStatus.ERROR, CorePlugin.getDefault().toString(), 1,
    				"Error occurred",e);
    	}

    	return Status.OK_STATUS;
    }
    
    /**
     * returns the list of agents onto which the jobs have been dispatched
     * @return the agents
     */
    public Set<ObjAgent> getDispatchedOnAgents() {
    	// Returns the live set, not a copy; callers see later additions and can change it.
    	return dispatchedOnAgents;
    }
    
	/**
	 * Returns the business logic
	 */
	public IBusinessLogic getBusinessLogic() {
		// Fails fast when setBusinessLogicMgr was never called, before any dispatch is attempted.
		Assert.isNotNull(businessLogic,"Job requires access to business logic; please inject it");
		return businessLogic;
	}

	/**
	 * @param businessLogic the business logic to set
	 */
	public void setBusinessLogicMgr(IBusinessLogic businessLogic) {
		this.businessLogic = businessLogic;
	}

	/**
	 * retrieves an instance of the {@link ILogProvider}
	 * @return the log provider
	 */
	private ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(JobDispatcher.class);
	}
}
