/*
 * Wraps a call to InstanceMgr.sendMessageToDispatcherBody as an AspectJ around closure so advice
 * can proceed into it.
 */
package com.zendenia.core.instance;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.event.bo.ObjEvent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InstanceMgr$AjcClosure1 extends AroundClosure {
	public InstanceMgr$AjcClosure1(Object[] args) {
		super(args);
	}

	/**
	 * The state array holds the manager, event, agent and join point in that order; the boolean
	 * result is boxed because run returns Object.
	 */
	public Object run(Object[] args) {
		Object[] state = super.state;
		return Conversions.booleanObject(InstanceMgr.sendMessageToDispatcherBody((InstanceMgr) state[0],
				(ObjEvent) state[1], (ObjAgent) state[2], (JoinPoint) state[3]));
	}
}
