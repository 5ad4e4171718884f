/*
 * Execution service variant that adds thread settings to the base service. It takes the execution
 * name and type, stays enabled by the inherited default, and uses a 20000 ms sleep, giving a
 * 2000000 ms alive window in isAlive. It stores a maximum thread count, a current thread count and
 * a priority; the setters store any value without checking ranges.
 */
package com.zendenia.core.service.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.ExposedProperty;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjServiceExecution extends ObjService {
	
	
  public static final String SERVICE_EXECUTION_NAME = "Service Execution";
  public static final int MIN_NUMBER_OF_THREADS = 1;
	public static final int DEFAULT_NUMBER_OF_THREADS = 5;
	/**
	 * Defaults to DEFAULT_NUMBER_OF_THREADS, 5.
	 */
	private int maxNumberOfThreads = DEFAULT_NUMBER_OF_THREADS;
	/**
	 * Current thread count, starting at 0.
	 */
	private int threads = 0;
	/**
	 * Left unassigned, so it starts at the int default of 0.
	 */
	private int priority ;
	
	public ObjServiceExecution() {
		super(SERVICE_EXECUTION_NAME);
		setObjType(Enms.SERVICE_EXECUTION);
		setSleepTime(DEFAULT_EXECUTION_SLEEP_TIME);
	}
	
	public ObjServiceExecution(IConnection repository) {
		this();
		setRepository(repository);
	}

	public ObjServiceExecution(String name) {
		this();
		setName(name);
	}
	
	public ObjServiceExecution(String name, IConnection r) {
		this(name);
		setRepository(r);
	}

	@ExposedProperty(order = 1)
	public int getMaxNumberOfThreads() {
		return maxNumberOfThreads;
	}
	public void setMaxNumberOfThreads(int maxNumberOfThreads) {
		this.maxNumberOfThreads = maxNumberOfThreads;
	}

	@ExposedProperty(order = 2)
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	@ExposedProperty(order = 3)
	public int getThreads() {
		return threads;
	}
	public void setThreads(int threads) {
		this.threads = threads;
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitServiceExecution(this);
		
	}
}
