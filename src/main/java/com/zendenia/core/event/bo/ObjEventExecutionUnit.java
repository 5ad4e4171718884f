/*
 * Extends the base event with a list of EnmInstanceStatus values and one ObjExecutionUnit, and
 * keeps that unit's generated-event registration in step. fixReferences registers this event with
 * the resolved unit, and dissociate unregisters it and notifies the unit's group. diff and patch
 * compare and copy the unit and the statuses under the keys "executionUnit" and
 * "executionUnitStatuses", which must match between the two methods. dissociate, initializeAll,
 * createName and fixReferences dereference the unit, so they need it set.
 */
package com.zendenia.core.event.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.DiffReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlIDREF;

/** 
 * Event bound to the status changes of an execution unit. More than one status can be selected. 
 */ 
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjEventExecutionUnit extends ObjEvent {
	/**
	 * An ArrayList, so addExecutionUnitStatus keeps insertion order and allows the same status
	 * twice.
	 */
	private Collection<EnmInstanceStatus> executionUnitStatuses = new ArrayList<EnmInstanceStatus>();
	private ObjExecutionUnit executionUnit;

	public ObjEventExecutionUnit() {		
		// Every constructor chains here, so each instance is typed as Enms.EVENT_EXECUTION.
		setObjType(Enms.EVENT_EXECUTION);
	}
	
	public ObjEventExecutionUnit(IConnection repository) {
		this();
		setRepository(repository);			
	}

	public ObjEventExecutionUnit(EnmInstanceStatus... statuses) {
		this();
		for (EnmInstanceStatus status: statuses) {
			addExecutionUnitStatus(status);
		}
	}

	public ObjEventExecutionUnit(IConnection repository, EnmInstanceStatus... statuses) {
		this(statuses);
		setRepository(repository);			
	}

	public ObjEventExecutionUnit(String name, IConnection repository) {
		this();
		setName(name);
		setRepository(repository);			
	}

	/**
	 * Written as a wrapper element with one "status" child per entry.
	 */
	@XmlElementWrapper @XmlElement(name="status") 
	public Collection<EnmInstanceStatus> getExecutionUnitStatuses() {
		return executionUnitStatuses;
	}

	public void setExecutionUnitStatuses(
			Collection<EnmInstanceStatus> executionUnitStatuses) {
		this.executionUnitStatuses = executionUnitStatuses;
	}
	
	public void addExecutionUnitStatus(EnmInstanceStatus executionUnitStatus) {
		executionUnitStatuses.add(executionUnitStatus);
	}
	
	/**
	 * Written as an attribute holding the unit's XML ID, not the unit itself.
	 */
	@XmlAttribute @DiffReference @XmlIDREF
	public ObjExecutionUnit getExecutionUnit() {
		return executionUnit;
	}

	public void setExecutionUnit(ObjExecutionUnit executionUnit) {
		this.executionUnit = executionUnit;
	}

	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public void dissociate() {
		super.dissociate();
		// The group is read before removeGeneratedEvent runs, and it then gets a "remove object"
		// structure change when present.
		final ObjGroup group = getExecutionUnit().getGroup();
		executionUnit.removeGeneratedEvent(this);
		if (group != null) {
			group.fireStructureChange("remove object", null);			
		}
	}
	
	@Override
	public void initialize() {
		super.initialize();
		getExecutionUnitStatuses().size();
	}
	
	@Override
	public void initializeAll() {
		super.initializeAll();
		getExecutionUnit().getName();
	}
	
	/**
	 * Statuses are joined with commas, the trailing comma is cut, then " - " and the unit name are
	 * added: statuses A and B on unit U give "A,B - U", and no statuses give " - U".
	 */
	public String createName() {
		String executionUnitStatusesName = ""; 
		for (EnmInstanceStatus executionUnitStatus : getExecutionUnitStatuses()) {
			executionUnitStatusesName += executionUnitStatus + ",";
		}
		
		if (executionUnitStatusesName.length() > 0) {
			executionUnitStatusesName = executionUnitStatusesName.substring(0, executionUnitStatusesName.length()-1);
		}
		
		return executionUnitStatusesName + " - " + this.executionUnit.getName();
	}

	@Override
	public void fixDependenciesIssuesDuringExport(AgileEntity obj) {
		super.fixDependenciesIssuesDuringExport(obj);

		final ObjEventExecutionUnit event = (ObjEventExecutionUnit)obj;
		
		// A fresh list receives obj's statuses, so this entity ends up with its own list rather
		// than sharing obj's.
		setExecutionUnitStatuses(new ArrayList<EnmInstanceStatus>());
		for (EnmInstanceStatus status : event.getExecutionUnitStatuses()) {
			addExecutionUnitStatus(status);
		}
	}

	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitEventExecutionUnit(this);
	}
	
	@Override
	public void diff(AgileEntity source, Set<String> refProps, Map<String, Diff> diffMap) {
		super.diff(source, refProps, diffMap);
		ObjEventExecutionUnit xsource = (ObjEventExecutionUnit)source;

		CoreDiffUtil.diff("executionUnit", refProps, diffMap, xsource.getExecutionUnit(), getExecutionUnit());
		CoreDiffUtil.diff("executionUnitStatuses", refProps, diffMap, xsource.getExecutionUnitStatuses(), getExecutionUnitStatuses());
	}

	@Override
	public void patch(AgileEntity source, Map<String, Diff> diffMap) {
		super.patch(source, diffMap);
		ObjEventExecutionUnit xsource = (ObjEventExecutionUnit)source;
		
		// Only properties that diff recorded are copied; the statuses collection is assigned as
		// is, so source and target then share it.
		if (diffMap.containsKey("executionUnit")) {
			setExecutionUnit(xsource.getExecutionUnit());
		}
		if (diffMap.containsKey("executionUnitStatuses")) {
			setExecutionUnitStatuses(xsource.getExecutionUnitStatuses());
		}
	}

	@Override
	public void fixReferences(Map<String, AgileEntity> refMap) {
		super.fixReferences(refMap);
		
		// Unlike the base class, there is no containsKey check here: refMap must hold the unit's
		// uuid.
		final ObjExecutionUnit auProxy = (ObjExecutionUnit)refMap.get(getExecutionUnit().getUuid());				
		auProxy.addGeneratedEvent(this);
	}
	
	/**
	 * An overload, not an override, of the base duplicateFrom; statuses are appended after the
	 * base fields, while the execution unit itself is not copied.
	 */
	public void duplicateFrom(ObjEventExecutionUnit sourceObj) throws AgileException {
		super.duplicateFrom(sourceObj);
		
		Collection<EnmInstanceStatus> executionUnitStatuses = sourceObj.getExecutionUnitStatuses();
		if ((executionUnitStatuses != null) && (!executionUnitStatuses.isEmpty())) {
			for (EnmInstanceStatus executionUnitStatus : sourceObj.getExecutionUnitStatuses()) {
				this.addExecutionUnitStatus(executionUnitStatus);
			}			
		}
		
	}

	@Override
	public ObjInstantiable duplicate() throws AgileException {
		ObjEventExecutionUnit dupEvent = new ObjEventExecutionUnit();
		dupEvent.duplicateFrom(this);
		// Same +50/+75 shift as the base duplicate; duplicateCascade below keeps the position and
		// ignores duplicationTracker.
		dupEvent.setPositionX(dupEvent.getPositionX() + 50);
		dupEvent.setPositionY(dupEvent.getPositionY() + 75);
		return dupEvent;
	}
	
	@Override
	public ObjInstantiable duplicateCascade(Map<String, ObjInstantiable> duplicationTracker) throws AgileException {
		ObjEventExecutionUnit dupEvent = new ObjEventExecutionUnit();
		dupEvent.duplicateFrom(this);
		return dupEvent;
	}
}
