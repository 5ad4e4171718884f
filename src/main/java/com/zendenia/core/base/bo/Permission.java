/*
 * Grants one role read, write and execute flags on one object, keyed by a composite of the role's
 * UUID and the object's UUID. The full constructor also registers the permission on the object,
 * and equality between permissions is decided by that key alone.
 */
package com.zendenia.core.base.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.DiffExcluded;
import com.zendenia.util.ExposedProperty;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

public class Permission extends AgileEntity {

	/**
	 * Composite key: equals needs both UUIDs to match, and hashCode adds their two hash codes.
	 * Example: Id("r","o") and Id("o","r") share a hash code but are not equal.
	 */
	public static class Id implements Serializable {

		private String roleId;
		private String objId;

		public Id() {
		}

		public Id(String roleId, String objId) {
			this.roleId = roleId;
			this.objId = objId;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || !(obj instanceof Id))
				return false;
			Id id2 = (Id) obj;
			if (this.roleId.equals(id2.roleId) && this.objId.equals(id2.objId))
				return true;
			else
				return false;

		}

		@Override
		public int hashCode() {
			return roleId.hashCode() + objId.hashCode();
		}
	}

	/**
	 * A fresh Permission starts with an Id whose two fields are null.
	 */
	private Id id = new Id();

	public Id getId() {
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	private Role role;

	@ExposedProperty(order=1)
	public Role getRole() {
		return role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	private Obj obj;

	/**
	 * Transient, so the object side of the grant is left out of the XML.
	 */
	@XmlTransient
	@DiffExcluded
	public Obj getObj() {
		return obj;
	}

	public void setObj(Obj obj) {
		this.obj = obj;
	}

	private boolean permsRead;
	private boolean permsWrite;
	private boolean permsExecute;

	@ExposedProperty(order=2)
	public boolean isPermsRead() {
		return permsRead;
	}

	public void setPermsRead(boolean read) {
		this.permsRead = read;
	}

	@ExposedProperty(order=3)
	public boolean isPermsWrite() {
		return permsWrite;
	}

	public void setPermsWrite(boolean write) {
		this.permsWrite = write;
	}

	@ExposedProperty(order=4)
	public boolean isPermsExecute() {
		return permsExecute;
	}

	public void setPermsExecute(boolean execute) {
		this.permsExecute = execute;
	}

	public Permission() {
		super();
	}

	public Permission(IConnection repository) {
		super(repository);

	}

	/**
	 * Role and obj must be non-null, since both are dereferenced. obj.addPermission runs before
	 * the flags and key are filled in, so the object receives this permission while its Id still
	 * holds nulls.
	 */
	public Permission(IConnection repository, Role role, Obj obj, boolean permsRead, boolean permsWrite, boolean permsExecute) {
		super(repository);
		this.role = role;
		this.obj = obj;
		obj.addPermission(this);
		this.permsRead = permsRead;
		this.permsWrite = permsWrite;
		this.permsExecute = permsExecute;
		this.id.roleId = role.getUuid();
		this.id.objId = obj.getUuid();
	}

	@Override
	public boolean equals(Object obj) {
		// isAssignableFrom lets a Permission subclass compare equal to this one when the keys
		// match. Two permissions with null Ids are equal.
		if (obj == null || !Permission.class.isAssignableFrom(obj.getClass()))
			return false;

		if (this == obj)
			return true;

		Permission p2 = (Permission) obj;
		if (this.getId() == null) {
			return p2.getId() == null;
		} else
			return this.getId().equals(p2.getId());
	}
	
	@Override
	public int hashCode() {
		if (role != null && obj != null) {
			return role.hashCode() + obj.hashCode();
		} else {
			return 0;
		}
	}

	@Override
	public String toString() {
		return this.getObj().getName() + "/" + this.getRole().getName();
	}
	
	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitPermission(this);
	}

}
