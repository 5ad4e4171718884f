package com.zendenia.core.dispatcher;

import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;

import java.util.Set;

public interface IDispatcherMgr {

	/**
	 * Returns the least used started agent that can run the task, or null when none can.
	 */
	public ObjAgent findAgentForTask(ObjTaskDefinition<?> task, ExecutionContext context) throws AgileException;

	/**
	 * Dispatches the top groups of the dispatcher's repository.
	 * @return true if some groups reached a final status
	 */
	public boolean dispatchTopGroups(ObjAgent dispatcher) throws AgileException;

	/**
	 * Dispatches the sub groups waiting to be dispatched.
	 * @return true if some groups reached a final status
	 */
	public boolean dispatchSubGroups(ObjAgent dispatcher) throws AgileException;

	/**
	 * Dispatches the tasks waiting to be dispatched.
	 * @return the agents on which tasks were dispatched
	 */
	public Set<ObjAgent> dispatchTasks(ObjAgent dispatcher) throws AgileException;

}
