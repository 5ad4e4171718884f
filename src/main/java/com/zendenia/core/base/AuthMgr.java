/*
 * Builds, looks up and saves Permission records that pair a Role with an Obj. The lookups return
 * an empty list when an input is not persisted; otherwise they query the core DAO of the
 * repository connection resolved for that input. The two create methods only build Permission
 * objects in memory and store nothing, so their results must later be written through
 * savePermissions. The four managers are injected through setters and must be set before any
 * method runs.
 */
package com.zendenia.core.base;

import com.zendenia.core.App;
import com.zendenia.core.Visitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.configuration.bo.AbstractConfiguration;
import com.zendenia.core.event.IEventMgr;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.IExecutionUnitMgr;
import com.zendenia.core.executionUnit.list.ListGenerator;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.util.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AuthMgr implements IAuthMgr {

	/**
	 * Injected collaborators, each null until its setter is called; every method below reads them
	 * through the getters.
	 */
	private IConnectionMgr connectionMgr;
	private IExecutionUnitMgr executionUnitMgr;
	private IEventMgr eventMgr;
	private IBaseMgr baseMgr;

	@Override
	public List<Permission> getPermissionsByObj(Obj obj) throws AgileException {
		Assert.isNotNull(obj, "Cannot have a null Obj as parameter");

		// An unpersisted object cannot have stored permissions, so the DAO query is skipped.
		if (!obj.checkPersisted()) {
			return new ArrayList<Permission>();
		}

		IConnection connection = App.getConnectionMgr().getConnection(obj);

		// The role argument is passed as null, so only the object is given to the DAO as a filter.
		return getConnectionMgr().getCoreDAO(connection).getPermissions(obj, null);
	}

	@Override
	public List<Permission> getPermissionsByRole(Role role) throws AgileException {
		Assert.isNotNull(role, "Cannot have a null Obj as parameter");
		if (!role.checkPersisted()) {
			return new ArrayList<Permission>();
		}

		IConnection connection = App.getConnectionMgr().getConnection(role);

		return getConnectionMgr().getCoreDAO(connection).getPermissions(null, role);
	}

	@Override
	public List<Permission> getPermissionsByObjAndRole(Obj obj, Role role) throws AgileException {
		Assert.isNotNull(obj, "Cannot have a null Obj as parameter");
		Assert.isNotNull(role, "Cannot have a null Obj as parameter");

		// When either side is not persisted no stored permission can pair them, so the result
		// is empty.
		if (!obj.checkPersisted() || !role.checkPersisted()) {
			return new ArrayList<Permission>();
		}

		// The connection is resolved from the role, while obj is passed only as a filter value.
		IConnection connection = App.getConnectionMgr().getConnection(role);

		return getConnectionMgr().getCoreDAO(connection).getPermissions(obj, role);
	}

	@Override
	public Collection<Permission> createPermissionsForAllRoles(Obj obj) throws AgileDaoException {

		Assert.isNotNull(obj, "Cannot have a null Obj as parameter");

		IConnection connection = getConnectionMgr().getConnection(obj);
		Assert.isNotNull(connection, "Cannot have a null Repository for object parameter");
		IBaseDao dao = getConnectionMgr().getDAOService(connection, IBaseDao.class);

		Collection<Permission> allPermissions = new ArrayList<Permission>();
		// Builds one Permission per Role in the repository, so three roles give three permissions;
		// with no roles the result is empty.
		Collection<Role> allRoles = dao.findAll(Role.class);

		for (Role role : allRoles) {
			Permission permission = new Permission(connection);
			// The id is made of the role uuid and the obj uuid, matching the pair set on the
			// permission.
			permission.setId(new Permission.Id(role.getUuid(), obj.getUuid()));
			permission.setRole(role);
			permission.setObj(obj);
			allPermissions.add(permission);
		}

		return allPermissions;
	}

	@Override
	public Collection<Permission> createPermissionsForTopObjs(Role role) throws AgileException {

		Assert.isNotNull(role, "Cannot have a null Obj as parameter");

		IConnection connection = getConnectionMgr().getConnection(role);
		Assert.isNotNull(connection, "Cannot have a null Repository for object parameter");

		// Top groups, top events, entries, configurations and list generators of the connection
		// are gathered into one list, and each gets a permission for the role; nothing removes
		// duplicates.
		Collection<Obj> allObjs = new ArrayList<Obj>(getExecutionUnitMgr().getAllTopGroups(connection));
		allObjs.addAll(getEventMgr().getAllTopEvents(connection));
		allObjs.addAll(getBaseMgr().findByClass(connection, Entry.class));
		allObjs.addAll(getBaseMgr().findByClass(connection, AbstractConfiguration.class));
		allObjs.addAll(getBaseMgr().findByClass(connection, ListGenerator.class));

		Collection<Permission> permissions = new ArrayList<Permission>();

		for (Obj obj : allObjs) {
			Permission permission = new Permission(connection);
			permission.setId(new Permission.Id(role.getUuid(), obj.getUuid()));
			permission.setRole(role);
			permission.setObj(obj);
			permissions.add(permission);
		}

		return permissions;
	}

	@Override
	public void savePermissions(Obj obj) throws AgileException {

		// Before saving, every instantiable the visitor reaches that belongs to a group has its
		// stored permissions deleted and its list cleared.
		obj.accept(new Visitor() {

			@Override
			public void visitInstantiable(ObjInstantiable instantiable) throws AgileException {
				super.visitInstantiable(instantiable);

				if (instantiable.getGroup() != null) {

					for (Permission permission : instantiable.getPermissions()) {
						if (permission.checkPersisted()) {
							getBaseMgr().delete(permission);
						}
					}
					// The list is only cleared when it holds something.
					if (instantiable.getPermissions().size() > 0) {
						instantiable.removePermissions();
					}
					// If obj itself is reached here, its list is already empty when the loop below
					// runs, so nothing is saved for it.
					return;
				}
			}

		});

		// checkPersisted decides between merging an existing record and inserting a new one.
		for (Permission permission : obj.getPermissions()) {
			if (permission.checkPersisted()) {
				getBaseMgr().merge(permission);
			} else {
				getBaseMgr().persist(permission);
			}
		}

	}

	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}

	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}

	public IExecutionUnitMgr getExecutionUnitMgr() {
		return executionUnitMgr;
	}

	public void setExecutionUnitMgr(IExecutionUnitMgr executionUnitMgr) {
		this.executionUnitMgr = executionUnitMgr;
	}

	public IEventMgr getEventMgr() {
		return eventMgr;
	}

	public void setEventMgr(IEventMgr eventMgr) {
		this.eventMgr = eventMgr;
	}

	public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

}
