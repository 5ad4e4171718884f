/*
 * Declares named pointcuts with argument bindings for concrete messaging aspects to use in their
 * own advice; it defines no advice itself. Each BusinessLogic pointcut names an exact parameter
 * list, so only that overload matches. Its args(...) clause exposes the parameters to the advice
 * under the listed names. The dispatcher-group pointcuts also match only calls made while
 * BusinessLogic.dispatch(ObjAgent) is running.
 */
package com.zendenia.core.aspects.messaging;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.enumeration.EnmInstanceStatus;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExternal;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;

import java.util.Date;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Abstract aspect holding the pointcuts shared by the messaging aspects.
 * 
 */
@Aspect
public abstract class AbstractMessagingAspect {

	/**
	 * Binds the event and the receiving agent of InstanceMgr.sendMessageToDispatcher. An advice
	 * using this pointcut must declare parameters named event and agent.
	 */
	@Pointcut("execution (* com.zendenia.core.instance.InstanceMgr.sendMessageToDispatcher (com.zendenia.core.event.bo.ObjEvent, com.zendenia.core.agent.bo.ObjAgent))"
			+ "&& args(event, agent)")
	public void isSendMessageToDispatcherExecution(ObjEvent event,
			ObjAgent agent) {
	};
	/**
	 * Matches every join point during the execution of dispatch(ObjAgent), that execution
	 * included. It serves as a filter for the two pointcuts below.
	 */
	@Pointcut("cflow(execution (* com.zendenia.core.businesslogic.BusinessLogic.dispatch (com.zendenia.core.agent.bo.ObjAgent)))")
	public void flowBusinessLogicDispatch() {
	}

	/**
	 * A call to dispatchTopGroups from outside BusinessLogic.dispatch does not match. Inside it,
	 * the agent argument is bound as dispatcher.
	 */
	@Pointcut("execution (* com.zendenia.core.dispatcher.DispatcherMgr.dispatchTopGroups (com.zendenia.core.agent.bo.ObjAgent)) && flowBusinessLogicDispatch()"
			+ " && args(dispatcher)")
	public void isDispatchTopGroups(ObjAgent dispatcher) {
	};

	/**
	 * dispatchSubGroups follows the same rule as the top groups: it matches only within
	 * BusinessLogic.dispatch, with its agent bound as dispatcher.
	 */
	@Pointcut("execution (* com.zendenia.core.dispatcher.DispatcherMgr.dispatchSubGroups (com.zendenia.core.agent.bo.ObjAgent)) && flowBusinessLogicDispatch()"
			+ " && args(dispatcher)")
	public void isDispatchSubGroups(ObjAgent dispatcher) {
	};

	/**
	 * 
	 * Include args.
	 * 
	 * @param event
	 * @param status
	 * @param timestamp
	 */

	// aop
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.setStatus(com.zendenia.core.event.bo.ObjEvent, com.zendenia.core.enumeration.EnmInstanceStatus, java.util.Date)) && args(event, status, timestamp)")
	public void messageForSetStatusEvent(ObjEvent event, EnmInstanceStatus status,
			Date timestamp) {
	};

	/**
	 * 
	 * Include args.
	 * 
	 * @param task
	 * @param status
	 * @param retry
	 */
	// aop
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.updateUnitStatus(com.zendenia.core.executionUnit.bo.ObjTaskDefinition, com.zendenia.core.enumeration.EnmInstanceStatus, int))"
			+ "&& args(task, status, retry)")
	public void messageForUpdateUnitStatus(ObjTaskDefinition task,
			EnmInstanceStatus status, int retry) {
	};

	
	
	/**
	 * 
	 * Include args.
	 * 
	 * @param dispatcher
	 */


	// aop
	@Pointcut("execution (* com.zendenia.core.businesslogic.BusinessLogic.dispatch (com.zendenia.core.agent.bo.ObjAgent))"
			+ "&& args(dispatcher)")
	public void messageForDispatch(ObjAgent dispatcher) {
	};

	/**
	 * 
	 * Include args.
	 * 
	 * @param eventLogic
	 */
	// aop
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.updateStatus(com.zendenia.core.event.bo.ObjEventLogic)) && args(eventLogic)")
	public void messageForUpdateEventLogic(ObjEventLogic eventLogic) {
	};

	/**
	 * 
	 * Include args.
	 * 
	 * @param event
	 * @param status
	 * @param forceNewInstance
	 */

	// aop
	@Pointcut("execution(* com.zendenia.core.businesslogic.BusinessLogic.updateStatus(com.zendenia.core.event.bo.ObjEventExternal, com.zendenia.core.enumeration.EnmInstanceStatus, boolean))"
			+ "&& args(event, status, forceNewInstance)")
	public void messageForUpdateStatusEventExternal(ObjEventExternal event,
			EnmInstanceStatus status, boolean forceNewInstance) {
	};

	/**
	 * 
	 * @param unit
	 * @param method
	 */

	// aop
	@Pointcut("execution (* com.zendenia.core.businesslogic.BusinessLogic.forceExecutionUnit(com.zendenia.core.executionUnit.bo.ObjExecutionUnit, java.lang.String))"
			+ "&& args(unit, method)")
	public void messageDispatcherFromForce(ObjExecutionUnit unit,
			String method) {
	}

}
