/*
 * Retries selected BusinessLogic methods that fail with a Hibernate lock-acquisition error. Each
 * named pointcut below matches one method name with any parameter list, and all of them feed a
 * single around advice. The advice runs the join point. If it gets a LockAcquisitionException,
 * thrown directly or as the immediate cause of an AgileDaoException, it waits through
 * TimeUtil.sleepRandom, logs an error and calls itself again with the same join point. Any other
 * exception leaves the advice unchanged. The aspect keeps no state between calls.
 */
package com.zendenia.core.aspects.deadlockreexecute;

import com.zendenia.core.exceptions.AgileDaoException;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.util.LogUtil;
import com.zendenia.util.TimeUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.hibernate.exception.LockAcquisitionException;

/**
 * Recover from {@link LockAcquisitionException} by reexecuting the selected BusinessLogic methods after a random
 * delay.
 *
 */
@Aspect
public class DeadlockExceptionReexecuteAspect {

	/**
	 * The (..) pattern matches every overload of updateUnitStatus, so each pointcut here covers
	 * all signatures of its method name.
	 */
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.updateUnitStatus(..))")
	public void deadlockException_updateUnitStatus() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.updateStatus(..))")
	public void deadlockException_updateStatus() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.dispatch(..))")
	public void deadlockException_dispatch() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.getStatus(..))")
	public void deadlockException_getStatus() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.getFireDates(..))")
	public void deadlockException_getFireDates() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.fillTimeHoles(..))")
	public void deadlockException_fillTimeHoles() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.setStatus(..))")
	public void deadlockException_setStatus() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.getExecutionUnitInstancesToCancel(..))")
	public void deadlockException_getExecutionUnitInstancesToCancel() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.getNextStatus(..))")
	public void deadlockException_getNextStatus() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.getEventNonLogicInstancesReadyToExecute(..))")
	public void deadlockException_getEventNonLogicInstancesReadyToExecute() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.getEventLogicInstancesReadyToExecute(..))")
	public void deadlockException_getEventLogicInstancesReadyToExecute() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.sendMessageToService(..))")
	public void deadlockException_sendMessageToService() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.sendMessageToServiceAdHoc(..))")
	public void deadlockException_sendMessageToServiceAdHoc() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.getAgentFromLastInstance(..))")
	public void deadlockException_getAgentFromLastInstance() {
	}
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.initialize(..))")
	public void deadlockException_initialize() {
	}

	/**
	 * Combines all fifteen pointcuts with OR, so a method is retried only if it has a pointcut
	 * above and that pointcut is listed in this expression.
	 */
	@Around("deadlockException_updateUnitStatus()" //
			+ " || deadlockException_updateStatus()" //
			+ " || deadlockException_dispatch()" //
			+ " || deadlockException_getStatus()" //
			+ " || deadlockException_getFireDates()" //
			+ " || deadlockException_fillTimeHoles()" //
			+ " || deadlockException_setStatus()" //
			+ " || deadlockException_getExecutionUnitInstancesToCancel()" //
			+ " || deadlockException_getNextStatus()" //
			+ " || deadlockException_getEventNonLogicInstancesReadyToExecute()" //
			+ " || deadlockException_getEventLogicInstancesReadyToExecute()" //
			+ " || deadlockException_sendMessageToService()" //
			+ " || deadlockException_sendMessageToServiceAdHoc()" //
			+ " || deadlockException_getAgentFromLastInstance()" //
			+ " || deadlockException_initialize()" //
			)
	public Object reexecuteWithDelay(final ProceedingJoinPoint pjp)
			throws Throwable {
		try {
			// On success the original return value passes through unchanged. Each retry calls
			// proceed again on the same join point, so the method reruns with the arguments it
			// first received.
			return pjp.proceed();
		} catch (LockAcquisitionException lae) {
			TimeUtil.sleepRandom(3000);
			fetchLogProvider().logError(
					"Will reexecute method " + pjp.toLongString()
							+ " because deadlock occured");
			// Because of the recursion, retries repeat for as long as each attempt ends in a
			// lock-acquisition error. Every attempt adds a stack frame and another wait.
			return reexecuteWithDelay(pjp);
		} catch (AgileDaoException ade) {
			// Only the immediate cause is checked, and only by exact class. An AgileDaoException
			// wrapping a LockAcquisitionException is retried. One wrapping a subclass of it, or
			// wrapping it two levels deep, is rethrown like any other DAO error.
			if (ade.getCause() != null && LockAcquisitionException.class.equals(ade.getCause().getClass())) {
				TimeUtil.sleepRandom(3000);
				fetchLogProvider().logError(
						"Will reexecute method " + pjp.toLongString()
								+ " because deadlock occured");
				return reexecuteWithDelay(pjp);
			} else
				throw ade;
		}
	}

	private ILogProvider fetchLogProvider() {
		// The provider is looked up on each retry instead of being held in a field.
		return LogUtil.getLogProvider(DeadlockExceptionReexecuteAspect.class);
	}
}
