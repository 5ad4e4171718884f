/*
 * Turns the inherited pointcuts into before advice: merge and delete get write checks, persist
 * gets create checks, and forced runs and reruns of units or events get execute checks. An
 * exception thrown by any check stops the intercepted call before it runs.
 */
package com.zendenia.core.aspects.auth;

import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.runtime.AgileEntity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

@Aspect
public class AuthorizationAspect extends AbstractAuthorizationAspect
{
  /**
   * The pointcut is named with its parameter type only, and the check reads the entity from the
   * join point's arguments.
   */
  @Before("authorizeForMergeDelete(AgileEntity)")
  public void authorizeMergeDelete(JoinPoint jp) throws AgileException {
    authorizeMergeDeleteJP(jp);
  }

  @Before("authorizeForPersist(AgileEntity)")
  public void authorizePersist(JoinPoint jp) throws AgileException {
    authorizePersistJP(jp);
  }

  @Before("authorizeForce(ObjExecutionUnit, String)")
  public void authorizeExecuteExecutionUnitForce(JoinPoint jp) throws AgileException {
    authorizeExecutionJP(jp);
  }

  @Before("authorizeRerunExecutionUnit(ObjExecutionUnit)")
  public void authorizeExecuteExecutionUnitRerun(JoinPoint jp) throws AgileException {
    authorizeExecutionJP(jp);
  }

  @Before("authorizeRerunEvent(ObjEvent)")
  public void authorizeExecuteEventRerun(JoinPoint jp) throws AgileException {
    authorizeExecutionJP(jp);
  }
}
