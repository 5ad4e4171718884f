/*
 * Contract for a task instance: schedule it, wait for it with join, read its task definition and
 * set its configuration.
 */
package com.zendenia.core.executionUnit.runtime;

import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;

public interface ITaskInstance {

	void schedule();

	void join() throws InterruptedException;

	ObjTaskDefinition getTask() throws AgileException;

	void setConfiguration(Object configuration);

}
