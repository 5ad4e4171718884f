/*
 * A persistent, XML-mapped record of one status that an instance entered, with a start time, an
 * optional end time and a duration in seconds. Setting the instance also copies its uuid into
 * instanceId. With XmlAccessType.PROPERTY, JAXB binds the getters and setters rather than the
 * fields.
 */
package com.zendenia.core.history.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.CalendarUtil;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(name="history")
public class History extends AgileEntity{

	private EnmInstanceStatus status;
	private Date historyStartDateTime;
	private Date historyEndDateTime;

	/**
	 * Duration in seconds. It stays 0 until HistoryMgr closes this entry when the next status is
	 * recorded.
	 */
	private long duration;

	private Instance instance;
	private String instanceId;

	public History() {}

	public History(IConnection repository) {
		super(repository);

		// The start time is fixed when the entry is created, not when it is persisted.
		this.historyStartDateTime = CalendarUtil.getUniqueTimestamp();
	}

	public Date getHistoryStartDateTime() {
		return historyStartDateTime;
	}

	public void setHistoryStartDateTime(Date historyStartDateTime) {
		this.historyStartDateTime = historyStartDateTime;
	}

	public Date getHistoryEndDateTime() {
		return historyEndDateTime;
	}

	public void setHistoryEndDateTime(Date historyEndDateTime) {
		this.historyEndDateTime = historyEndDateTime;
	}

	@XmlAttribute
	@XmlIDREF
	public Instance getInstance() {
		return instance;
	}

	public void setInstance(Instance instance) {
		this.instance = instance;
		// Passing null clears the instance but leaves the previous instanceId in place.
		if(instance!=null){
			this.instanceId = instance.getUuid();
		}
	}

	public EnmInstanceStatus getStatus() {
		return status;
	}

	public void setStatus(EnmInstanceStatus status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// A time of -1 in the output marks an entry with no start time.
		long time = -1;
		if(historyStartDateTime !=null){
			time = historyStartDateTime.getTime();
		}

		Instance _instance = getInstance();

		String objectDefinitionString = null;

		if(_instance==null){
			objectDefinitionString = "null";
		}
		else{
			// This reaches through the instance to its object definition, which initializeAll
			// relies on to load both.
			objectDefinitionString = _instance.getObjectDefinition().toString();
		}

		return status +
				"[" + time + "]; Instance: " + _instance +
				"; Object: " + objectDefinitionString;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDuration() {
		return duration;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	@Override
	public void initializeAll() {
		super.initializeAll();

		//touches the instance and its object definition so they get loaded
		toString();
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visit(this);
	}
}
