/*
 * Models a role: a named, dated set of users with six flags for what it may create, kept as an Obj
 * of type ROLE. Membership is two-sided. addUser and removeUser update both this role's user set
 * and the user's role set, but only this side is written to XML, as a list of user IDs. diff
 * compares the creation date, the six flags and the user set against another role. patch copies
 * back exactly the properties whose names appear as keys in the diff result.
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

import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;

public class Role extends Obj {

	private Date creationDate;

	@ExposedProperty(order=1)
	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Not null after construction, because the no-argument constructor, which the others chain
	 * into, creates an empty HashSet. setUsers can replace it with any set or with null.
	 */
	private Set<User> users;

	public void setUsers(Set<User> users) {
		this.users = users;
	}

	/**
	 * XmlList with XmlIDREF writes the users as one whitespace-separated list of their XML IDs,
	 * not as nested user elements. User.getRoles is transient, so this is the only side of the
	 * link that reaches XML.
	 */
	@XmlList
	@XmlIDREF
	public Set<User> getUsers() {
		return users;
	}

	/**
	 * Chains to the no-argument constructor first, so the user set and object type are in place
	 * before the name and the current time are set.
	 */
	public Role(String name) {
		this();
		this.setName(name);
		this.creationDate = new Date();
	}

	public Role(IConnection repository, String name) {
		this(name);
		this.setRepository(repository);
	}

	/**
	 * The user must be non-null and have a non-null role set. Both sides are sets, so adding an
	 * existing member again changes neither side.
	 */
	public void addUser(User user) {
		users.add(user);
		user.getRoles().add(this);
	}

	/**
	 * Removing a user who is not a member leaves both sets unchanged.
	 */
	public void removeUser(User user) {
		users.remove(user);
		user.getRoles().remove(this);
	}

	public Role() {
		super();
		users = new HashSet<>();
		this.setObjType(Enms.ROLE);
	}

	/**
	 * All six creation flags start false and are changed only through their setters or patch.
	 */
	private boolean permissionCreateAgent = false;

	@ExposedProperty(order=2)
	public boolean isPermissionCreateAgent() {
		return permissionCreateAgent;
	}

	public void setPermissionCreateAgent(boolean permissionCreateAgent) {
		this.permissionCreateAgent = permissionCreateAgent;
	}

	private boolean permissionCreateTopGroup = false;

	@ExposedProperty(order=3)
	public boolean isPermissionCreateTopGroup() {
		return permissionCreateTopGroup;
	}

	public void setPermissionCreateTopGroup(boolean permissionCreateTopGroup) {
		this.permissionCreateTopGroup = permissionCreateTopGroup;
	}

	private boolean permissionCreateEntry = false;

	@ExposedProperty(order=4)
	public boolean isPermissionCreateEntry() {
		return permissionCreateEntry;
	}

	public void setPermissionCreateEntry(boolean permissionCreateEntry) {
		this.permissionCreateEntry = permissionCreateEntry;
	}

	private boolean permissionCreateConfig = false;

	@ExposedProperty(order=5)
	public boolean isPermissionCreateConfig() {
		return permissionCreateConfig;
	}

	public void setPermissionCreateConfig(boolean permissionCreateConfig) {
		this.permissionCreateConfig = permissionCreateConfig;
	}

	private boolean permissionCreateList = false;

	@ExposedProperty(order=6)
	public boolean isPermissionCreateList() {
		return permissionCreateList;
	}

	public void setPermissionCreateList(boolean permissionCreateList) {
		this.permissionCreateList = permissionCreateList;
	}

	private boolean permissionCreateTopEvent = false;

	@ExposedProperty(order=7)
	public boolean isPermissionCreateTopEvent() {
		return permissionCreateTopEvent;
	}

	public void setPermissionCreateTopEvent(boolean permissionCreateTopEvent) {
		this.permissionCreateTopEvent = permissionCreateTopEvent;
	}

	@Override
	public void dissociate() {
	}

	@Override
	public void accept(IVisitor visitor) throws AgileException {
		visitor.visitRole(this);
	}
	
	@Override
	public void initializeAll() {
		super.initializeAll();
		// touch the lazy collections so they get loaded
		getUsers().size();
		getPermissions().size();
	}
	
	/**
	 * Property keys shared by diff and patch; a key must match in both methods for a detected
	 * change to be copied back.
	 */
	private static final String CREATION_DATE = "creationDate";
	private static final String PERMISSION_CREATE_ENTRY = "permissionCreateEntry";
	private static final String PERMISSION_CREATE_TOP_EVENT = "permissionCreateTopEvent";
	private static final String PERMISSION_CREATE_CONFIG = "permissionCreateConfig";
	private static final String PERMISSION_CREATE_TOP_GROUP = "permissionCreateTopGroup";
	private static final String PERMISSION_CREATE_AGENT = "permissionCreateAgent";
	private static final String PERMISSION_CREATE_LIST = "permissionCreateList";
	private static final String USERS = "users";	

	@Override
	public void diff(AgileEntity obj, Set<String> selectedProperties, Map<String, Diff> result) {
		super.diff(obj, selectedProperties, result);
		Role p2 = (Role) obj;
		CoreDiffUtil.diff(CREATION_DATE, selectedProperties, result, p2.getCreationDate(), getCreationDate());
		CoreDiffUtil.diff(PERMISSION_CREATE_CONFIG, selectedProperties, result, p2.isPermissionCreateConfig(), isPermissionCreateConfig());
		CoreDiffUtil.diff(PERMISSION_CREATE_LIST, selectedProperties, result, p2.isPermissionCreateList(), isPermissionCreateList());
		CoreDiffUtil.diff(PERMISSION_CREATE_TOP_EVENT, selectedProperties, result, p2.isPermissionCreateTopEvent(), isPermissionCreateTopEvent());
		CoreDiffUtil.diff(PERMISSION_CREATE_AGENT, selectedProperties, result, p2.isPermissionCreateAgent(), isPermissionCreateAgent());
		CoreDiffUtil.diff(PERMISSION_CREATE_TOP_GROUP, selectedProperties, result, p2.isPermissionCreateTopGroup(), isPermissionCreateTopGroup());
		CoreDiffUtil.diff(PERMISSION_CREATE_ENTRY, selectedProperties, result, p2.isPermissionCreateEntry(), isPermissionCreateEntry());
		// Compares the user sets as wholes; patch then copies the other role's set reference.
		CoreDiffUtil.diff(USERS, selectedProperties, result, p2.getUsers(), getUsers());
	}

	@Override
	public void patch(AgileEntity agileEntity, Map<String, Diff> result) {
		super.patch(agileEntity, result);
		Role p2 = (Role) agileEntity;
		if (result.containsKey(CREATION_DATE))
			setCreationDate(p2.getCreationDate());
		if (result.containsKey(PERMISSION_CREATE_CONFIG))
			setPermissionCreateConfig(p2.isPermissionCreateConfig());
		if (result.containsKey(PERMISSION_CREATE_LIST))
			setPermissionCreateList(p2.isPermissionCreateList());
		if (result.containsKey(PERMISSION_CREATE_TOP_EVENT))
			setPermissionCreateTopEvent(p2.isPermissionCreateTopEvent());
		if (result.containsKey(PERMISSION_CREATE_AGENT))
			setPermissionCreateAgent(p2.isPermissionCreateAgent());
		if (result.containsKey(PERMISSION_CREATE_TOP_GROUP))
			setPermissionCreateTopGroup(p2.isPermissionCreateTopGroup());
		if (result.containsKey(PERMISSION_CREATE_ENTRY))
			setPermissionCreateEntry(p2.isPermissionCreateEntry());
		// setUsers stores the other role's set object itself, so both roles then share one set.
		// Unlike addUser, this leaves the users' own role sets as they were.
		if (result.containsKey(USERS))
			setUsers(p2.getUsers());
	}
	
	/**
	 * For PropertyWrapper, a new wrapper over this role is built on each call; every other adapter
	 * type is left to the superclass.
	 */
	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == PropertyWrapper.class) {
			return DefaultEntityProperties.newPropertyWrapper(this);
		}
		return super.getAdapter(adapter);
	}


}
