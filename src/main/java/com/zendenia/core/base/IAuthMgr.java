/*
 * Declares permission lookups by object, by role or by both, creation of permissions for an
 * object's roles or for a role's top objects, and saving an object's permissions, which BaseMgr
 * calls when syncing categories.
 */
package com.zendenia.core.base;

import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.exceptions.AgileException;

import java.util.Collection;
import java.util.List;

public interface IAuthMgr {

    List<Permission> getPermissionsByObj(Obj obj) throws AgileException;
    List<Permission> getPermissionsByRole(Role role) throws AgileException;
    List<Permission> getPermissionsByObjAndRole(Obj obj,Role role) throws AgileException;
    Collection<Permission> createPermissionsForAllRoles(Obj obj) throws AgileDaoException;
    Collection<Permission> createPermissionsForTopObjs(Role role) throws AgileException;
    void savePermissions(Obj auth) throws AgileException;
}
