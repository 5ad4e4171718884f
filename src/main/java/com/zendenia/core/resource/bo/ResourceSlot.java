/*
 * Joins one task definition to one resource and carries a percentage for that pairing. The
 * addResource and addTask methods set the reference here and also add this slot to the other
 * object's slot collection, so both sides agree. The plain setters change only this side. Resource
 * and task are written to XML as ID references to the referenced entity's uuid.
 */
package com.zendenia.core.resource.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.DiffReference;
import com.zendenia.util.ExposedProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;

/**
 * Entity that associates a {@link ObjTaskDefinition} with an {@link ObjResource}
 * 
 */
public class ResourceSlot extends AgileEntity {

	/**
	 * Defaults to 0 until set; no range is enforced here.
	 */
	private int percentage;
	private ObjResource resource;
	private ObjTaskDefinition task;

	public ResourceSlot() {
		super();
	}

	public ResourceSlot(IConnection session) {
		super(session);
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	@ExposedProperty(order = 1)
	@XmlAttribute
	public int getPercentage() {
		return this.percentage;
	}

	/**
	 * The field is set before the add, so a null argument stores null and then throws
	 * NullPointerException. Adding the same slot twice leaves one entry, because equality is by
	 * uuid.
	 */
	public void addResource(ObjResource resource) {
		this.setResource(resource);
		resource.getSlots().add(this);
	}

	/**
	 * Same two-sided link as addResource, made for the task definition's slot collection.
	 */
	public void addTask(ObjTaskDefinition task) {
		this.setTask(task);
		task.getSlots().add(this);
	}

	public void setResource(ObjResource resource) {
		this.resource = resource;
	}

	/**
	 * With XmlIDREF only the resource's uuid (its XmlID) is written, not a nested copy of the
	 * resource.
	 */
	@XmlAttribute
	@XmlIDREF
	@DiffReference
	public ObjResource getResource() {
		return this.resource;
	}

	public void setTask(ObjTaskDefinition task) {
		this.task = task;
	}

	@XmlAttribute
	@XmlIDREF
	@DiffReference
	public ObjTaskDefinition getTask() {
		return this.task;
	}

	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitResourceSlot(this);
	}

}
