/*
 * Declares AspectJ pointcuts for entity persist, merge and delete in BaseMgr, for forced execution
 * of an execution unit, and for reruns of units and events. It also provides helpers that concrete
 * advice calls with the join point: each casts the first argument to AgileEntity and hands it to
 * authorizeJP with a mode constant. authorizeJP finds the entity's connection, that connection's
 * subject, the first user principal and the matching User. It lets admins and a user editing their
 * own User record through, and otherwise checks creation flags via AuthUtil.authorizePersist or
 * role permissions via authorize. A refusal surfaces as an AgileSecurityException.
 */
package com.zendenia.core.aspects.auth;

import com.zendenia.core.App;
import com.zendenia.core.ApplicationContext;
import com.zendenia.core.Visitor;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.bo.Role;
import com.zendenia.core.base.bo.User;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileSecurityException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.Assert;

import java.security.Principal;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.Subject;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public abstract class AbstractAuthorizationAspect
{
  /**
   * cflow matches every join point reached while createDefaultUser is running, so the negation in
   * the three pointcuts below leaves persist, merge and delete done during default-user creation
   * unchecked.
   */
  @Pointcut("cflow(execution (* com.zendenia.core.repository.ConnectionMgr.createDefaultUser (com.zendenia.core.repository.bo.IConnection, String, String)))")
  public void flowCreateDefaultUserExecution() {}

  @Pointcut("execution(* com.zendenia.core.base.BaseMgr.persist(com.zendenia.core.runtime.AgileEntity))  && !flowCreateDefaultUserExecution() && args(entity)")
  public void authorizeForPersist(AgileEntity entity) {
  }

  @Pointcut("execution(* com.zendenia.core.base.BaseMgr.merge(com.zendenia.core.runtime.AgileEntity))  && !flowCreateDefaultUserExecution() && args(entity)")
  public void authorizeForMerge(AgileEntity entity)
  {
  }

  @Pointcut("execution(* com.zendenia.core.base.BaseMgr.delete(com.zendenia.core.runtime.AgileEntity))  && !flowCreateDefaultUserExecution() && args(entity)")
  public void authorizeForDelete(AgileEntity entity)
  {
  }

  /**
   * Matches either merge or delete, so one piece of advice can cover both.
   */
  @Pointcut("(authorizeForMerge(com.zendenia.core.runtime.AgileEntity) || authorizeForDelete(com.zendenia.core.runtime.AgileEntity)) && args(entity)")
  public void authorizeForMergeDelete(AgileEntity entity)
  {
  }

  @Pointcut("execution(* com.zendenia.core.executionUnit.ExecutionUnitMgr.forceExecutionUnitExecution (com.zendenia.core.executionUnit.bo.ObjExecutionUnit, String))  && args(unit, forceMethod)")
  public void authorizeForce(ObjExecutionUnit unit, String forceMethod)
  {
  }

  @Pointcut("execution(* com.zendenia.core.instance.InstanceMgr.rerunExecutionUnit (com.zendenia.core.executionUnit.bo.ObjExecutionUnit))  && args(unit)")
  public void authorizeRerunExecutionUnit(ObjExecutionUnit unit)
  {
  }

  @Pointcut("execution(* com.zendenia.core.instance.InstanceMgr.rerunEvent (com.zendenia.core.event.bo.ObjEvent))  && args(event)")
  public void authorizeRerunEvent(ObjEvent event)
  {
  }

  /**
   * Values for authorizeJP's authorizeWhat; they are not AuthUtil's codes (here read is 4, there
   * READ is 1), so the two sets cannot be swapped.
   */
  protected static final int AUTHORIZE_PERSIST = 1;
  protected static final int AUTHORIZE_MERGE_DELETE = 2;
  protected static final int AUTHORIZE_EXECUTE = 3;
  protected static final int AUTHORIZE_READ = 4;

  protected void authorizePersistJP(JoinPoint jp)
    throws AgileException
  {
    // Assumes the intercepted method's first argument is the entity; any other type throws
    // ClassCastException.
    AgileEntity entity = (AgileEntity)jp.getArgs()[0];
    authorizeJP(entity, AUTHORIZE_PERSIST);
  }

  protected void authorizeMergeDeleteJP(JoinPoint jp) throws AgileException
  {
    AgileEntity entity = (AgileEntity)jp.getArgs()[0];
    authorizeJP(entity, AUTHORIZE_MERGE_DELETE);
  }

  protected void authorizeExecutionJP(JoinPoint jp)
    throws AgileException
  {
    AgileEntity entity = (AgileEntity)jp.getArgs()[0];
    authorizeJP(entity, AUTHORIZE_EXECUTE);
  }

  protected void authorizeReadJP(JoinPoint jp) throws AgileException
  {
    AgileEntity entity = (AgileEntity)jp.getArgs()[0];
    authorizeJP(entity, AUTHORIZE_READ);
  }

  protected void authorizeJP(AgileEntity entity, Integer authorizeWhat)
    throws AgileException
  {
    // A null entity, a connection without a subject, or a subject without a UserPrincipal all pass
    // without any check.
    if (entity == null)
    {
      return;
    }

    IConnection connection = App.getConnectionMgr().getConnection(entity);
    if (connection == null) {
      throw new AgileSecurityException("Cannot authorize operation for object without associated repository");
    }

    Subject subj = ApplicationContext.getInstance().getSubject(connection);
    if (subj == null) {
      return;
    }

    if (subj.getPrincipals(UserPrincipal.class).size() == 0) {
      return;
    }

    UserPrincipal userPrincipal = subj.getPrincipals(UserPrincipal.class).iterator().next();

    List<User> users = App.getBaseMgr().findByName(userPrincipal.getName(), User.class, connection);

    Assert.isTrue(users.size() <= 1, "A User name is unique in a repository");

    // Needs at least one match, so the principal's name must exist as a User in this connection's
    // repository.
    User user = users.get(0);

    // The subject is non-null here, so this is true only when it holds exactly one AdminPrincipal.
    if (AuthUtil.checkAdminPermission(connection)) {
      return;
    }

    // For a User entity this either throws (another user's record) or returns true (the caller's
    // own record). In the latter case the mode is not checked at all, so even deleting one's own
    // User passes.
    boolean isUser = authorizeUpdateUserProperties(entity, userPrincipal);
    if (isUser) {
      return;
    }

    switch (authorizeWhat) {
    case AUTHORIZE_PERSIST:
      AuthUtil.authorizePersist(entity, user);
      break;
    case AUTHORIZE_MERGE_DELETE:
      authorize(entity, user, AuthUtil.WRITE);
      break;
    case AUTHORIZE_EXECUTE:
      authorize(entity, user, AuthUtil.EXECUTE);
      break;
    case AUTHORIZE_READ:
      authorize(entity, user, AuthUtil.READ);
      break;
    default:
      throw new AgileException("Unknown Authorization request");
    }
  }

  /**
   * Runs the check from visitObj, so it applies only when the entity's accept calls visitObj.
   * Permissions are looked up on AuthUtil.getObjToCheck's result, which substitutes the top group
   * for events and execution units.
   */
  protected void authorize(final AgileEntity entity, final User user, final int forWhat)
    throws AgileException
  {
    entity.accept(new Visitor()
    {
      public void visitObj(Obj obj)
        throws AgileException
      {
        boolean allowed = false;
        String operation = "";
        Iterator roleIterator = user.getRoles().iterator();

        // Roles are scanned until one grants. Example: role A with one permission read=false, then
        // role B with read=true, gives false after A and true after B, so the read is allowed.
        while (!allowed && roleIterator.hasNext()) {
          Role role = (Role)roleIterator.next();

          Obj objToCheck = AuthUtil.getObjToCheck(obj);
          List<Permission> permissions = App.getAuthMgr().getPermissionsByObjAndRole(objToCheck, role);

          Iterator permissionIterator = permissions.iterator();
          // Each permission overwrites allowed, and the inner loop breaks on the first true; an
          // unknown forWhat leaves allowed false and operation empty.
          while (permissionIterator.hasNext()) {
            Permission permission = (Permission)permissionIterator.next();
            switch (forWhat) {
            case AuthUtil.READ:
              allowed = permission.isPermsRead();
              operation = "read";
              break;
            case AuthUtil.WRITE:
              allowed = permission.isPermsWrite();
              operation = "write";
              break;
            case AuthUtil.EXECUTE:
              allowed = permission.isPermsExecute();
              operation = "execute";
            }

            if (allowed)
            {
              break;
            }
          }
        }

        // If no role has any permission on the object, operation is still empty and the message
        // ends in "()".
        if (!allowed)
          throw new AgileSecurityException("Current user has no permissions for operations on object " + obj.getName() + 
            " (" + operation + ").");
      }
    });
  }

  private boolean authorizeUpdateUserProperties(AgileEntity entity, final Principal principal) throws AgileException
  {
    // A one-element array lets the anonymous visitor report back, since captured locals must be
    // effectively final.
    final Boolean[] isUserObj = { false };
    entity.accept(new Visitor()
    {
      public void visitUser(User user)
        throws AgileException
      {
        if (!principal.getName().equals(user.getName())) {
          throw new AgileSecurityException("Current user is not allowed to change the properties of user " + 
            user.getName());
        }
        isUserObj[0] = true;
      }
    });
    return isUserObj[0];
  }
}
