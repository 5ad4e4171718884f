/*
 * Models a resource on which actions run, holding the set of ResourceSlot links that tie it to
 * task definitions. Both constructors mark the object as a resource type, and the named one also
 * sets its name and connection. The slot set is filled from either side: addSlot changes only this
 * set, while ResourceSlot.addResource also points the slot back here.
 */
package com.zendenia.core.resource.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.properties.DefaultEntityProperties;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.util.DiffExcluded;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Facet of a Resource; this class should be inherited by entities that
 * represent resources on which actions are executed.
 * 
 */
public class ObjResource extends Obj {

	private Set<ResourceSlot> slots = new HashSet<ResourceSlot>();

	public ObjResource() {
		super();
		// The two-argument constructor reaches this line through this(), so every ObjResource gets
		// the resource type.
		setObjType(Enms.RESOURCE);
	}

	public ObjResource(String name, IConnection session) {
		this();
		this.setName(name);
		this.setRepository(session);
	}

	@Override
	public void dissociate() {

	}

	@Override
	public void initialize() {
		super.initialize();
		// Calling size() makes the slot set read its contents now, which fills a lazily loaded
		// persistent collection before the caller goes on.
		getSlots().size();
	}

	public void setSlots(Set<ResourceSlot> slots) {
		this.slots = slots;
	}

	/**
	 * Only this side of the link is updated; the slot's own resource field is left as is.
	 */
	public void addSlot(ResourceSlot slot) {
		slots.add(slot);
	}

	@XmlTransient
	@DiffExcluded
	public Set<ResourceSlot> getSlots() {
		return slots;
	}

	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitResource(this);
	}

	/**
	 * PropertyWrapper requests get a wrapper from buildPropertyWrapper; every other adapter type
	 * goes to the superclass.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter == PropertyWrapper.class) {
			return DefaultEntityProperties.buildPropertyWrapper(this);
		}

		return super.getAdapter(adapter);
	}

}
