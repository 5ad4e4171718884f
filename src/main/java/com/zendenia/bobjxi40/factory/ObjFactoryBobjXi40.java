package com.zendenia.bobjxi40.factory;

import com.zendenia.bobjxi40.bo.TaskBobjXi40;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.factory.ObjFactory;
import com.zendenia.core.repository.bo.IConnection;

/**
 * Factory SAP Business Objects xi 4.0 components.
 * 
 */
public class ObjFactoryBobjXi40 extends ObjFactory {

	/**
	 * Creates the BobjXi40 task.
	 * 
	 * @param name
	 *            Name of the task.
	 * @param configuration
	 *            Configuration to use in the task.
	 * 
	 * @return The task.
	 */
	public static ObjTaskDefinition<TaskBobjXi40> createTaskBobjXi40(String name, IConnection configuration) {

		// The task implementation is built from the same configuration that is then given to the
		// generic task definition, so both share one connection.
		TaskBobjXi40 taskImplementation = new TaskBobjXi40(configuration);

		// Generic wiring of name, configuration and implementation is left to the base factory.
		return createTask(name, configuration, taskImplementation);
	}
}
