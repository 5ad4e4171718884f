/*
 * Turns AgileException failures of two CoreDAO methods into a false result, but only while they
 * run inside TransferMgr.importEHistory(IConnection, File). Elsewhere the exception propagates
 * normally.
 */
package com.zendenia.core.aspects.exceptionDelay;

import com.zendenia.core.exceptions.AgileException;

import java.util.Collection;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class ExceptionDelayAspect {

	/**
	 * cflow matches every join point reached while importEHistory runs, nested calls included, so
	 * the DAO pointcuts apply only during an import.
	 */
	@Pointcut("cflow(execution (* com.zendenia.core.transfer.TransferMgr.importEHistory (com.zendenia.core.repository.bo.IConnection, java.io.File)))")
	public void flowImportEHistory() {
	}
	@Pointcut("execution(* com.zendenia.core.base.dao.CoreDAO.replicateEntities(java.util.Collection))&& args(objects)")
	public void exceptionDelay_replicateEntities(Collection<?> objects) {
	}
	
	@Pointcut("execution(* com.zendenia.core.base.dao.CoreDAO.linkEHistory())&& args()")
	public void exceptionDelay_linkEHistory() {
	}

	// During an e-history import, an AgileException is swallowed and reported as false.
	@Around("flowImportEHistory()"
			+ " && (exceptionDelay_replicateEntities(Collection) || exceptionDelay_linkEHistory())")
	public Object addDelayToTransactionWhenLockException(ProceedingJoinPoint pjp) throws Throwable {
		try {
			return pjp.proceed();
		} catch (AgileException e) {
			// Exception types other than AgileException pass through this advice unchanged.
			return false;
		}
	}
}
