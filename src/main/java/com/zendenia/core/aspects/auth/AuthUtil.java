/*
 * Static permission checks shared by the authorization aspect and other callers. Creation rights
 * come from boolean flags on the user's roles. They are checked through authorizePersist, either
 * for an entity instance walked by a visitor or for an entity class before any instance exists.
 * Read, write and execute rights come from Permission records fetched per role and per object,
 * where getObjToCheck redirects events and execution units to their top group. The public check
 * methods first resolve the connection's subject, its first user principal and the matching User,
 * and let an admin subject through before any role is looked at.
 */
package com.zendenia.core.aspects.auth;

import com.zendenia.core.App;
import com.zendenia.core.ApplicationContext;
import com.zendenia.core.Visitor;
import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.configuration.bo.AbstractConfiguration;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileSecurityException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.list.ListGenerator;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.variable.bo.Entry;
import com.zendenia.util.Assert;

import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

public class AuthUtil
{
  /**
   * Codes for checkPermission's checkFor and the aspect's forWhat; PERSIST switches
   * checkPermission to the role-flag path.
   */
  public static final int PERSIST = 0;
  public static final int READ = 1;
  public static final int WRITE = 2;
  public static final int EXECUTE = 3;

  public static boolean checkAdminPermission(IConnection connection)
  {
    return checkAdminPermission(connection, false);
  }

  /**
   * With no subject the result is the inverse of checkForNullSub: the one-argument form returns
   * true, so a connection without a subject counts as admin there.
   */
  public static boolean checkAdminPermission(IConnection connection, boolean checkForNullSub)
  {
    Subject sub = ApplicationContext.getInstance().getSubject(connection);
    if (sub == null) {
      if (!checkForNullSub) {
        return true;
      }
      return false;
    }

    // Exactly one AdminPrincipal is required; a subject with none or with two gives false.
    if (sub.getPrincipals(AdminPrincipal.class).size() == 1) {
      return true;
    }
    return false;
  }

  /**
   * Unlike checkPermission, a missing subject or a missing user principal yields false here, and a
   * refusal from authorizePersist becomes false instead of propagating.
   */
  public static boolean checkPermissionPersist(Class<? extends AgileEntity> entityClass, IConnection connection)
    throws AgileException
  {
    Assert.isNotNull(entityClass, "Cannot have a null Class as parameter");
    Assert.isNotNull(connection, "Cannot use a null connection parameter");

    Subject subject = ApplicationContext.getInstance().getSubject(connection);
    if (subject == null) {
      return false;
    }

    if (subject.getPrincipals(UserPrincipal.class).size() == 0) {
      return false;
    }

    UserPrincipal userPrincipal = subject.getPrincipals(UserPrincipal.class).iterator().next();

    List<User> users = App.getBaseMgr().findByName(userPrincipal.getName(), User.class, connection);

    Assert.isTrue(users.size() <= 1, "A User name is unique in a repository");

    // Needs at least one matching User; initializeAll is called on it before its roles are read.
    User user = users.get(0);
    user.initializeAll();

    // The subject is non-null here, so only the AdminPrincipal count decides.
    if (checkAdminPermission(connection)) {
      return true;
    }

    try
    {
      authorizePersist(entityClass, user);
    } catch (AgileSecurityException e) {
      return false;
    }

    return true;
  }

  public static boolean checkPermission(Obj obj, int checkFor)
    throws AgileException
  {
    IConnection connection = App.getConnectionMgr().getConnection(obj);
    Assert.isNotNull(connection, "Cannot use a null connection parameter");

    Subject subject = ApplicationContext.getInstance().getSubject(connection);
    // No subject or no user principal means allowed, the reverse of checkPermissionPersist.
    if (subject == null) {
      return true;
    }

    if (subject.getPrincipals(UserPrincipal.class).size() == 0) {
      return true;
    }

    UserPrincipal userPrincipal = subject.getPrincipals(UserPrincipal.class).iterator().next();

    List<User> users = App.getBaseMgr().findByName(userPrincipal.getName(), User.class, connection);

    Assert.isTrue(users.size() <= 1, "A User name is unique in a repository");

    User user = users.get(0);
    user.initializeAll();

    if (checkAdminPermission(connection)) {
      return true;
    }

    Obj objToCheck = getObjToCheck(obj);

    // Creation is judged by role flags on the redirected object, not by Permission records.
    if (checkFor == PERSIST) {
      try {
        authorizePersist(objToCheck, user);
      } catch (AgileSecurityException e) {
        return false;
      }
      return true;
    }

    // the first permission found for any of the user's roles decides
    Iterator roleIterator = user.getRoles().iterator();
    while (roleIterator.hasNext()) {
      Role role = (Role)roleIterator.next();
      // Permissions are fetched for the redirected object, so for an execution unit they are its
      // top group's.
      List<Permission> permissions = App.getAuthMgr().getPermissionsByObjAndRole(objToCheck, role);

      Iterator permissionIterator = permissions.iterator();
      while (permissionIterator.hasNext()) {
        Permission permission = (Permission)permissionIterator.next();
        // Example: if role A is iterated first and its first permission has read=false, the result
        // is false even when role B has read=true, because the method returns on that first
        // permission.
        switch (checkFor) {
        case READ:
          if (permission.isPermsRead()) {
            return true;
          }
          return false;
        case WRITE:
          if (permission.isPermsWrite()) {
            return true;
          }
          return false;
        case EXECUTE:
          if (permission.isPermsExecute()) {
            return true;
          }
          return false;
        }

        // Reached only when checkFor is none of the known codes and the role has at least one
        // permission; with no permissions at all, such a code falls through to false.
        throw new AgileException("Wrong permission to check for");
      }

    }

    // No role has any permission record on the object.
    return false;
  }

  /**
   * An event is redirected to its top group when it has one and otherwise kept. An execution unit
   * is always replaced by getTopGroup's result, with no fallback to the unit. Every other kind is
   * returned unchanged.
   */
  public static Obj getObjToCheck(Obj obj)
    throws AgileException
  {
    // Holder so the anonymous visitor can replace the result.
    final Obj[] objToCheck = { obj };
    obj.accept(
      new Visitor()
      {
        public void visitEvent(ObjEvent event)
          throws AgileException  {
          super.visitEvent(event);

          ObjGroup parent = App.getBaseMgr().getTopGroup(event);
          if (parent != null) {
            objToCheck[0] = parent;
          } else {
            objToCheck[0] = event;
          }
        } 

        public void visitExecutionUnit(ObjExecutionUnit executionUnit)
          throws AgileException {
          super.visitExecutionUnit(executionUnit);
          objToCheck[0] = App.getBaseMgr().getTopGroup(executionUnit);
        }
      });
    return objToCheck[0];
  }

  /**
   * Events and groups need a create-top flag only when they have no parent group. Configurations,
   * entries, list generators and agents always need their flag. Kinds handled by none of these
   * overrides are not checked.
   */
  public static void authorizePersist(AgileEntity entity, final User user)
    throws AgileException
  {
    entity.accept(new Visitor()
    {
      public void visitEvent(ObjEvent event)
        throws AgileException
      {
        super.visitEvent(event);

        if (event.getGroup() == null)
          AuthUtil.authorizeEvent(user, event.getName());
      }

      public void visitGroup(ObjGroup group)
        throws AgileException
      {
        super.visitGroup(group);

        if (group.getGroup() == null)
          AuthUtil.authorizeGroup(user, group.getName());
      }

      public void visitConfiguration(AbstractConfiguration configuration)
        throws AgileException
      {
        super.visitConfiguration(configuration);

        AuthUtil.authorizeConfiguration(user, configuration.getName());
      }

      public void visitEntry(Entry entry)
        throws AgileException
      {
        super.visitEntry(entry);

        AuthUtil.authorizeEntry(user, entry.getName());
      }

      public void visitListGenerator(ListGenerator listGenerator)
        throws AgileException
      {
        super.visitListGenerator(listGenerator);

        AuthUtil.authorizeListGenerator(user, listGenerator.getName());
      }

      public void visitAbstractAgent(AbstractAgent agent)
        throws AgileException
      {
        super.visitAbstractAgent(agent);

        AuthUtil.authorizeAbstractAgent(user, agent.getName());
      }
    });
  }

  /**
   * Each isAssignableFrom test runs on its own, so a class matching several types must pass every
   * matching check; execution units are judged by the create-top-group flag.
   */
  public static void authorizePersist(Class<? extends AgileEntity> entityClass, User user
    )
    throws AgileException
  {
    if (ObjEvent.class.isAssignableFrom(entityClass)) {
      authorizeEvent(user, entityClass.getCanonicalName());
    }
    if (ObjGroup.class.isAssignableFrom(entityClass)) {
      authorizeGroup(user, entityClass.getCanonicalName());
    }
    if (ObjTaskDefinition.class.isAssignableFrom(entityClass)) {
      // Any subclass of ObjTaskDefinition is refused here regardless of roles.
      throw new AgileSecurityException("Current user is not allowed to create Task");
    }
    if (ObjExecutionUnit.class.isAssignableFrom(entityClass)) {
      authorizeGroup(user, entityClass.getCanonicalName());
    }
    if (AbstractConfiguration.class.isAssignableFrom(entityClass)) {
      authorizeConfiguration(user, entityClass.getCanonicalName());
    }
    if (Entry.class.isAssignableFrom(entityClass)) {
      authorizeEntry(user, entityClass.getCanonicalName());
    }
    if (ListGenerator.class.isAssignableFrom(entityClass)) {
      authorizeListGenerator(user, entityClass.getName());
    }
    if (AbstractAgent.class.isAssignableFrom(entityClass))
      authorizeAbstractAgent(user, entityClass.getName());
  }

  /**
   * Same pattern as the five methods below, each with its own role flag: any single role with the
   * flag allows creation. A user with no roles, or with none carrying the flag, gets an
   * AgileSecurityException naming the object or class.
   */
  private static void authorizeEvent(User user, String name)
    throws AgileSecurityException
  {
    boolean allowedToCreate = false;
    Iterator roleIterator = user.getRoles().iterator();
    while (roleIterator.hasNext()) {
      Role role = (Role)roleIterator.next();
      if (role.isPermissionCreateTopEvent()) {
        allowedToCreate = true;
        break;
      }
    }

    if (!allowedToCreate)
      throw new AgileSecurityException("Current user is not allowed to create " + name);
  }

  /**
   * Also guards execution-unit creation through the class form of authorizePersist.
   */
  private static void authorizeGroup(User user, String name) throws AgileSecurityException
  {
    boolean allowedToCreate = false;
    Iterator roleIterator = user.getRoles().iterator();
    while (roleIterator.hasNext()) {
      Role role = (Role)roleIterator.next();
      if (role.isPermissionCreateTopGroup()) {
        allowedToCreate = true;
        break;
      }
    }
    if (!allowedToCreate)
      throw new AgileSecurityException("Current user is not allowed to create " + name);
  }

  private static void authorizeConfiguration(User user, String name)
    throws AgileSecurityException
  {
    boolean allowedToCreate = false;
    Iterator roleIterator = user.getRoles().iterator();
    while (roleIterator.hasNext()) {
      Role role = (Role)roleIterator.next();
      if (role.isPermissionCreateConfig()) {
        allowedToCreate = true;
        break;
      }
    }
    if (!allowedToCreate)
      throw new AgileSecurityException("Current user is not allowed to create " + name);
  }

  private static void authorizeEntry(User user, String name)
    throws AgileSecurityException
  {
    boolean allowedToCreate = false;
    Iterator roleIterator = user.getRoles().iterator();
    while (roleIterator.hasNext()) {
      Role role = (Role)roleIterator.next();
      if (role.isPermissionCreateEntry()) {
        allowedToCreate = true;
        break;
      }
    }
    if (!allowedToCreate)
      throw new AgileSecurityException("Current user is not allowed to create " + name);
  }

  private static void authorizeListGenerator(User user, String name)
    throws AgileSecurityException
  {
    boolean allowedToCreate = false;
    Iterator roleIterator = user.getRoles().iterator();
    while (roleIterator.hasNext()) {
      Role role = (Role)roleIterator.next();
      if (role.isPermissionCreateList()) {
        allowedToCreate = true;
        break;
      }
    }

    if (!allowedToCreate)
      throw new AgileSecurityException("Current user is not allowed to create " + name);
  }

  private static void authorizeAbstractAgent(User user, String name)
    throws AgileSecurityException
  {
    boolean allowedToCreate = false;
    Iterator roleIterator = user.getRoles().iterator();
    while (roleIterator.hasNext()) {
      Role role = (Role)roleIterator.next();
      if (role.isPermissionCreateAgent()) {
        allowedToCreate = true;
        break;
      }
    }

    if (!allowedToCreate)
      throw new AgileSecurityException("Current user is not allowed to create " + name);
  }
}
