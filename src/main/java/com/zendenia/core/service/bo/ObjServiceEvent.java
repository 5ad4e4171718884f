/*
 * Event service variant: it takes the event name and type and a 15000 ms sleep, giving a 1500000
 * ms alive window in isAlive. It stays enabled by the inherited default, and visitors reach it
 * through visitServiceEvent.
 */
package com.zendenia.core.service.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjServiceEvent extends ObjService{

	public static final String SERVICE_EVENT_NAME = "Service Event";
	
	
	public  ObjServiceEvent() {
		super(SERVICE_EVENT_NAME);
		setObjType(Enms.SERVICE_EVENT);
		setSleepTime(DEFAULT_EVENT_SLEEP_TIME);
	}
	
	public  ObjServiceEvent(IConnection repository) {
		this();
		setRepository(repository);
	}
	
	public  ObjServiceEvent(String name) {
		this();
		setName(name);
	}
	
	public  ObjServiceEvent(String name, IConnection r) {
		this(name);
		setRepository(r);
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitServiceEvent(this);
		
	}
	
}
