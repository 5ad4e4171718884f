/*
 * Dispatcher variant: it takes the dispatcher name and type and a 30000 ms sleep, giving a 3000000
 * ms alive window in isAlive. It is created disabled, so a new dispatcher raises no enabled
 * conflict in ServiceMgr.validateConstraints until it is enabled.
 */
package com.zendenia.core.service.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The dispatcher service. There should be only 1 dispatcher enabled or started at a time.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjServiceDispatcher extends ObjService{

	public static final String SERVICE_DISPATCHER_NAME = "Service Dispatcher";
	
	
	public  ObjServiceDispatcher() {
		super(SERVICE_DISPATCHER_NAME);
		setObjType(Enms.SERVICE_DISPATCHER);
		setEnabled(false);
		setSleepTime(DEFAULT_DISPATCHER_SLEEP_TIME);
	}
	
	public  ObjServiceDispatcher(IConnection repository) {
		this();
		setRepository(repository);
	}
	
	/**
	 * Runs the full default setup first, then replaces the default name.
	 */
	public  ObjServiceDispatcher(String name) {
		this();
		setName(name);
	}
	
	public  ObjServiceDispatcher(String name, IConnection r) {
		this(name);
		setRepository(r);
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitServiceDispatcher(this);
		
	}
	
}
