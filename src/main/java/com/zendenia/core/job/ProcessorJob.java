/*
 * Serves as the base for jobs that run the processor adapted from one instance's object
 * definition. The constructor asserts that both the instance and its processor are non-null. It
 * also gives each job its own single-thread executor, which the subclasses shown shut down and set
 * to null at the end of run. Equality and hash code both follow the instance, so two jobs for
 * equal instances are equal whatever their subclass.
 */
package com.zendenia.core.job;

import com.zendenia.core.App;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.businesslogic.IBusinessLogic;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.enumeration.EnmLogType;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.processor.IProcessor;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;
import com.zendenia.util.StringUtil;
import com.zendenia.util.TimeUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.jobs.Job;

public abstract class ProcessorJob<T extends Instance> extends Job {

	private final T instance;
	private IProcessor processor;
	private ExecutorService executor;

	private IBusinessLogic businessLogic = App.getBusinessLogic();

	public ProcessorJob(String name, T instance) {
		super(name);
		Assert.isNotNull(instance);
		this.instance = instance;
		// The adapter asked for IProcessor is cast directly, and the assert below rejects a
		// definition that offers none.
		this.processor = (IProcessor) instance.getObjectDefinition().getAdapter(IProcessor.class);
		Assert.isNotNull(this.processor);
		this.executor = Executors.newSingleThreadExecutor();
	}
	
	public T getInstance() {
		return instance;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == null) return false;
		if (this == other) return true;
		if (!(other instanceof ProcessorJob)) return false;
		ProcessorJob<? extends Instance> otherJob = (ProcessorJob<? extends Instance>) other;
		return this.getInstance().equals(otherJob.getInstance());
	}
	
	/**
	 * Expands the variables of the object passed, retrying while
	 * a database error occurs.
	 * @param instantiable
	 * @throws AgileException
	 */
	protected void expandVariables(ObjInstantiable instantiable) throws AgileException {
		// Only AgileDaoException is retried, passing 5000 to TimeUtil.sleep each time, with no
		// limit. Any other AgileException goes straight to the caller.
		boolean done = false;
		do {
			try {
				getBusinessLogic().expand(instantiable, null);
				done = true;
			} catch (AgileDaoException e) {
				fetchLogProvider().logError(e);
				TimeUtil.sleep(5000L);
			}
		} while (!done);
	}	

    protected void addLog(Obj obj, String message, EnmLogType type) {
        // Null or empty messages are dropped. An AgileException from addLog is only logged and is
        // not passed on to the job.
        if (StringUtil.isStringEmptyOrNull(message)) {
            return;
        }
        try {
            getBusinessLogic().addLog(obj, message, this.getInstance(), null, type);
        } catch (AgileException e) {
        	fetchLogProvider().logError(e);
        }
    }

	@Override
	public int hashCode() {
		return this.getInstance().hashCode();
	}
	
	protected IProcessor getProcessor() {
		return processor;
	}

    protected void setBusinessLogic(IBusinessLogic businessLogic) {
        this.businessLogic = businessLogic;
    }
    
    protected IBusinessLogic getBusinessLogic() {
        return businessLogic;
    }
    
    public ExecutorService getExecutor() {
		return executor;
	}

	public void setExecutor(ExecutorService executor) {
		this.executor = executor;
	}

	/**
	 * Because this method is private, the subclasses' same-named methods do not override it, so
	 * expandVariables and addLog log under ProcessorJob.
	 */
	private ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(ProcessorJob.class);
	}
}
