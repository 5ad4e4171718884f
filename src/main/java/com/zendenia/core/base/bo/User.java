/*
 * Models a user: a named Obj of type USER with a hash string, a creation date and the set of roles
 * it belongs to. The role set is kept out of XML because Role writes the membership from its side.
 * diff and patch cover description, hash, name and roles on top of the superclass properties.
 */
package com.zendenia.core.base.bo;

import com.zendenia.core.IVisitor;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.properties.DefaultEntityProperties;
import com.zendenia.core.properties.PropertyWrapper;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.transfer.CoreDiffUtil;
import com.zendenia.core.transfer.Diff;
import com.zendenia.util.ExposedProperty;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlTransient;

public class User extends Obj {

	private String hash;

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	private Date creationDate;

	@ExposedProperty(order=1)
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	private Set<Role> roles;

	public void setRoles(Set<Role> roles) {
		this.roles = roles;
	}

	/**
	 * Transient, so the user-role link is serialized once, through Role.getUsers.
	 */
	@XmlTransient
	public Set<Role> getRoles() {
		return roles;
	}

	/**
	 * Chains to the no-argument constructor, which creates the empty role set and sets the object
	 * type, before the name, hash and current time are set.
	 */
	public User(String userName, String hash) {
		this();
		this.setName(userName);
		this.setHash(hash);
		this.creationDate = new Date();
	}

	public User(IConnection repository, String userName, String hash) {
		this(userName, hash);
		this.setRepository(repository);
	}

	public User() {
		super();
		roles = new HashSet<Role>();
		this.setObjType(Enms.USER);
	}

	@Override
	public void dissociate() {
	}
	
	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitUser(this);
	}
	
	/**
	 * Touches the role set, then initializes each role, which in turn touches that role's users
	 * and permissions. Role.initializeAll does not go back into its users, so this does not loop
	 * between users and roles.
	 */
	@Override
	public void initializeAll() {
		super.initializeAll();
		getRoles().size();
		for (Role role : getRoles()) {
			role.initializeAll();
		}
	}
	
	
	private static final String HASH = "hash";
	private static final String ROLES = "roles";
	private static final String DESCRIPTION = "description";
	private static final String NAME = "name";
	@Override
	public void diff(AgileEntity obj, Set<String> selectedProperties, Map<String, Diff> result) {
		super.diff(obj, selectedProperties, result);
		User p2 = (User) obj;
		CoreDiffUtil.diff(DESCRIPTION, selectedProperties, result, p2.getDescription(), getDescription());
		CoreDiffUtil.diff(HASH, selectedProperties, result, p2.getHash(), getHash());
		CoreDiffUtil.diff(NAME, selectedProperties, result, p2.getName(), getName());
		CoreDiffUtil.diff(ROLES, selectedProperties, result, p2.getRoles(), getRoles());
	}

	@Override
	public void patch(AgileEntity agileEntity, Map<String, Diff> result) {
		super.patch(agileEntity, result);
		User p2 = (User) agileEntity;
		if (result.containsKey(DESCRIPTION))
			setDescription(p2.getDescription());
		if (result.containsKey(HASH))
			setHash(p2.getHash());
		if (result.containsKey(NAME))
			setName(p2.getName());
		// As Role.patch does for users, this stores the other user's set object itself and leaves
		// each role's user set untouched.
		if (result.containsKey(ROLES))
			setRoles(p2.getRoles());
	}
	
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == PropertyWrapper.class) {
			return DefaultEntityProperties.newPropertyWrapper(this);
		}
		return super.getAdapter(adapter);
	}
	

}
