/*
 * Base business object for a background service: it holds status, an enabled flag, a sleep period
 * and the start and last alive dates, and derives liveness from them. Constructors default to
 * STOPPED, enabled, and MINIMAL_SLEEP_TIME; subclasses change the name, type, sleep time and
 * enabled flag. ServiceMgr writes the status and dates, and isAlive combines them with the sleep
 * time.
 */
package com.zendenia.core.service.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.enumeration.EnmServiceStatus;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.ExposedProperty;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.PROPERTY)

public class ObjService extends Obj {

	/**
	 * Number of sleep periods a started service may go without a heartbeat before isAlive reports
	 * false; with the default 5000 ms sleep, that allows 500000 ms.
	 */
	private static final long ALIVE_MULTIPLIER = 100;
	public static final int DEFAULT_EVENT_SLEEP_TIME = 15000;
	public static final int DEFAULT_EXECUTION_SLEEP_TIME = 20000;
	public static final int DEFAULT_DISPATCHER_SLEEP_TIME = 30000;
	public static final int MINIMAL_SLEEP_TIME = 5000;
	public static final int MAX_SLEEP_TIME = 1000*60*60; // 1h
	private EnmServiceStatus status = EnmServiceStatus.STOPPED;
	private int sleepTime = MINIMAL_SLEEP_TIME;
	private boolean enabled;
	private Date lastAliveDate;
	private Date startDate;
	
	public  ObjService() {
		super();
		setStatus(EnmServiceStatus.STOPPED);
		setEnabled(true);
		
	}
	
	public  ObjService(IConnection repository) {
		this();
		setRepository(repository);
	}
	
	public  ObjService(String name) {
		this();
		setName(name);
	}
	
	public  ObjService(String name, IConnection r) {
		this(name);
		setRepository(r);
	}

	public void setStatus(EnmServiceStatus status) {
		this.status = status;
	}
	
	@XmlTransient
	@DiffExcluded
	@ExposedProperty(order =2 )
	public EnmServiceStatus getStatus() {
		return status;
	}

	/**
	 * @return the sleepTime
	 */
	@ExposedProperty(order =6 )
	public int getSleepTime() {
		return sleepTime;
	}

	/**
	 * @param sleepTime the sleepTime to set
	 */
	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}
	
	@ExposedProperty(order = 3)
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return getName() + "[" + getUuid() + ", " + getStatus() + ", enabled: " + isEnabled() + "]";
	}

	@Override
	public void dissociate() {
		
		
	}

	public void setLastAliveDate(Date lastAliveDate) {
		this.lastAliveDate = lastAliveDate;
	}

	@DiffExcluded
	@ExposedProperty(order = 7)
	public Date getLastAliveDate() {
		return lastAliveDate;
	}

	/**
	 * @return the startDate
	 */
	@DiffExcluded
	@ExposedProperty(order = 5)
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitService(this);
		
	}

	/**
	 * A started service counts as alive while its last alive date is no older
	 * than ALIVE_MULTIPLIER sleep periods.
	 */
	@DiffExcluded
	@ExposedProperty(order = 4)
	public boolean isAlive(){
		// Only a STARTED status with a non-null last alive date can be alive; a null status, any
		// other status or a missing date gives false. Example: with a 15000 ms sleep the window is
		// 1500000 ms (25 minutes), so a service last seen 20 minutes ago is alive and one last
		// seen 30 minutes ago is not.
		if(getStatus() != null && getStatus().equals(EnmServiceStatus.STARTED)){
			if(getLastAliveDate()!=null){
				long lastAlive = System.currentTimeMillis() - getLastAliveDate().getTime();
				// Strictly greater, so a gap exactly equal to the window still counts as alive.
				if(lastAlive > ALIVE_MULTIPLIER * getSleepTime()){
					return false;
				} else {
					return true;
				}
			}
		}
		return false;
	}
	
}
