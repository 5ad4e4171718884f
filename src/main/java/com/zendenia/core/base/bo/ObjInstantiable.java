/*
 * Models a definition that can be instantiated, holding links to an agent, a group and the last
 * instance made from it, and extending the parent's diff, patch, marshalling and reference-repair
 * steps for those links. Before marshalling, preMarshall records the agent and group UUIDs. After
 * unmarshalling, postUnmarshall turns a recorded UUID with no matching object into a proxy agent
 * or group, feeds visited events, tasks or execution units to it, and returns the proxies.
 * fixReferences then swaps agent and group for entities found by UUID. Both duplication methods
 * throw AgileNotImplemented at this level.
 */
package com.zendenia.core.base.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.Visitor;
import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileNotImplemented;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.DiffReference;
import com.zendenia.util.ExposedProperty;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.PROPERTY)
public class ObjInstantiable extends ObjDE {

	@XmlTransient
	@DiffExcluded
	public Instance getLastInstanceRef() {
		return lastInstanceRef;
	}

	/**
	 * Adds this definition to the instance's lastDefinitions before storing the reference, keeping
	 * both sides linked; a null argument just clears the reference, whereas setLastInstanceRef
	 * alone never touches the instance's side.
	 */
	public void addLastInstance(Instance instanceRef) {
		if (instanceRef != null){
			instanceRef.getLastDefinitions().add(this);
		}

		setLastInstanceRef(instanceRef);
	}
	

	public void setLastInstanceRef(Instance instanceRef) {
		this.lastInstanceRef = instanceRef;
	}

	/**
	 * Always returns false here, so at this level no instance counts as expired, whatever the
	 * date.
	 */
	public boolean isInstanceExpired(Instance instance, Date now) {
		return false;
	}


	@XmlAttribute
	@XmlIDREF
	@DiffReference
	public AbstractAgent getAbstractAgent() {
		return abstractAgent;
	}

	private Instance lastInstanceRef;
	private AbstractAgent abstractAgent;
	private ObjGroup group;

	public void setAbstractAgent(AbstractAgent abstractAgent) {
		this.abstractAgent = abstractAgent;
	}

	

	/**
	 * Duplicates this instance of ObjInstantiable so all references to other instances will remain untouched.
	 * 
	 * @return result Clone of this instance.
	 * @throws AgileException 
	 */
	public ObjInstantiable duplicate() throws AgileException {
		throw new AgileNotImplemented();
	}

	/**
	 * Duplicates this instance of ObjInstantiable and all objects contained in this.
	 * 
	 * @param result Map of all Obj which are contained in this: key is the UUID of the original Obj, value is the duplicate.
	 * 
	 * @return result Clone of this instance without over references. 
	 * @throws AgileException 
	 */
	public ObjInstantiable duplicateCascade(Map<String, ObjInstantiable> result) throws AgileException {
		throw new AgileNotImplemented();
	}

	/**
	 * Dissociate all references to objects if any.
	 */
	public void dissociate() {

	}

	@ExposedProperty(order=0)
	@XmlAttribute
	@XmlIDREF
	@DiffReference
	public ObjGroup getGroup() {
		return group;
	}

	public void setGroup(ObjGroup group) {
		this.group = group;
	}
	
	/**
	 * Runs the parent's initialization, then calls getName on the agent and the group when each is
	 * present.
	 */
	@Override
	public void initializeAll() {
		super.initializeAll();
		if (getAbstractAgent() != null) {
			getAbstractAgent().getName();
		}
		if (getGroup() != null) {
			getGroup().getName();
		}
	}
	
	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitInstantiable(this);
	}
		
	
	
	/**
	 * These keys name the same link in diff entries, patch checks and the recorded reference
	 * UUIDs, so all four methods must use the same strings.
	 */
	private static final String GROUP = "group";
	private static final String ABSTRACT_AGENT = "abstractAgent";

	@Override
	public void diff(AgileEntity obj, Set<String> selectedProperties, Map<String, Diff> result) {
		super.diff(obj, selectedProperties, result);
		// The cast assumes obj is an ObjInstantiable; any other entity type throws
		// ClassCastException.
		ObjInstantiable p2 = (ObjInstantiable) obj;
		
		// Each link is compared under its own key, so the diff entries carry the keys that patch
		// later looks for.
		CoreDiffUtil.diff(ABSTRACT_AGENT, selectedProperties, result, p2.getAbstractAgent(), getAbstractAgent());
		CoreDiffUtil.diff(GROUP, selectedProperties, result, p2.getGroup(), getGroup());
	}

	@Override
	public void patch(AgileEntity agileEntity, Map<String, Diff> result) {
		super.patch(agileEntity, result);
		ObjInstantiable p2 = (ObjInstantiable) agileEntity;
		// Only links whose key appears in result are copied, and the new value comes from
		// agileEntity itself rather than from the Diff entry.
		if (result.containsKey(ABSTRACT_AGENT)) {
			setAbstractAgent(p2.getAbstractAgent());
		}
		if (result.containsKey(GROUP)) {
			setGroup(p2.getGroup());
		}
	}
	
	@Override
	public void preMarshall() {
		super.preMarshall();
		// A UUID is recorded only for a non-null link, so after unmarshalling an absent link has
		// no key and no proxy is made for it.
		if (getAbstractAgent() != null)
			addRefUuid(ABSTRACT_AGENT, getAbstractAgent().getUuid());
		if (getGroup() != null) 
			addRefUuid(GROUP, getGroup().getUuid());
	}
	
	public static final String DUPLICATE_SUFFIX = " (duplicated)";
	
	@Override
	public List<AgileEntity> postUnmarshall(IConnection repository) {
		List<AgileEntity> returnValue = super.postUnmarshall(repository);
		
		// A proxy is built only when the link is missing but a UUID was recorded; if the agent is
		// already set, or no UUID exists, this block is skipped.
		if (getAbstractAgent() == null && getRefUuids().get(ABSTRACT_AGENT) != null) {
			final String uuid = getRefUuids().get(ABSTRACT_AGENT);
			// The proxy is created from the UUID and repository and flagged as a proxy so later
			// steps can tell it from a fully loaded agent.
			ObjAgent agent = new ObjAgent(uuid, repository);
			agent.setUuid(uuid);
			agent.setProxy(true);
			try {
				accept(new Visitor(){
					@Override
					public void visitEvent(ObjEvent event) throws AgileException {
						super.visitEvent(event);
						agent.addManagedEvent(event);
					}
					
					@Override
					public void visitTask(ObjTaskDefinition<? extends TaskImplementation> task) throws AgileException {
						super.visitTask(task);
						agent.addManagedTask(task);
					}
					
					
				});
			} catch (AgileException e) {
				// The checked AgileException from the visit is turned into an unchecked one naming
				// the proxy's type and this object's name.
				throw new AgileRuntimeException("Could not reattach object during unmarshall: " + agent.getObjType() + " for " + getName());
			}
			// Returning the proxy lets the caller collect it alongside the entities from the
			// parent's postUnmarshall.
			returnValue.add(agent);
		}
		
		if (getGroup() == null && getRefUuids().get(GROUP) != null) {
			final String uuid = getRefUuids().get(GROUP);
			ObjGroup group = new ObjGroup(uuid, repository);
			group.setUuid(uuid);
			group.setProxy(true);
			try {
				// The group is set before visiting, so this object already points to the proxy
				// when the callbacks add events and execution units to it.
				setGroup(group);
				accept(new Visitor(){
					@Override
					public void visitEvent(ObjEvent event) throws AgileException {
						super.visitEvent(event);
						group.addEvent(event);
					}
					
					@Override
					public void visitExecutionUnit(ObjExecutionUnit executionUnit) throws AgileException {
						super.visitExecutionUnit(executionUnit);
						group.addExecutionUnit(executionUnit);
					}
					
				});
			} catch (AgileException e) {
				throw new AgileRuntimeException("Could not reattach object during unmarshall: " + group.getObjType() + " for " + getName());
			}
			returnValue.add(group);
		}
				
		return returnValue;
	}
	
	@Override
	public void fixReferences(Map<String, AgileEntity> relations) {
		super.fixReferences(relations);
		if (getGroup() != null && relations.containsKey(getGroup().getUuid()) ) {
			setGroup((ObjGroup) relations.get(getGroup().getUuid()));
		}

		if (getAbstractAgent() != null && relations.containsKey(getAbstractAgent().getUuid()) ) {
			setAbstractAgent((AbstractAgent) relations.get(getAbstractAgent().getUuid()));
		}
	}
}
