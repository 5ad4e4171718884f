package com.zendenia.core.resource.dao;

import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.resource.bo.ObjResource;

import java.util.Collection;

/**
 * Persistence layer for resource-related operations
 * 
 */
public interface IResourceDao extends IBaseDao {

	/**
	 * Retrieves the usage of the resources used by dispatched or running tasks
	 * 
	 * @throws AgileException
	 */
	public abstract Collection<Object[]> getCurrentResourceUsage() throws AgileException;

	/**
	 * Returns task definitions that have a DISPATCHED or RUNNING instance on the given resource.
	 */
	public Collection<ObjTaskDefinition<?>> getTasksDispatchedRunningOnResource(ObjResource resource)
			throws AgileException;
}
