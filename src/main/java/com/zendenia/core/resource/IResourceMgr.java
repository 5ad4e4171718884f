package com.zendenia.core.resource;

import com.zendenia.core.dispatcher.ExecutionContext;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;

import java.util.Collection;
import java.util.Map;

public interface IResourceMgr {

    /**
     * @param resource resource (detached or otherwise) to save or persist.
     * @throws AgileException if the operation fails.
     */
    public ObjResource merge(ObjResource resource) throws AgileException;

    /**
     * @param resource resource (detached) to persist.
     * @throws AgileException if the operation fails.
     */
    public void persist(ObjResource resource) throws AgileException;

    /**
     * @param resource resource to delete.
     * @throws AgileException if the operation fails.
     */
    public void delete(ObjResource resource) throws AgileException;

    /**
     * @param slot slot (detached or otherwise) to save or persist.
     * @throws AgileException if the operation fails.
     */
    public ResourceSlot merge(ResourceSlot slot) throws AgileException;

    /**
     * @param slot slot (detached) to persist.
     * @throws AgileException if the operation fails.
     */
    public void persist(ResourceSlot slot) throws AgileException;

    /**
     * @param slot slot to delete.
     * @throws AgileException if the operation fails.
     */
    public void delete(ResourceSlot slot) throws AgileException;
        
    /**
     * Returns all resource needed by a task
     * @param task
     * @throws AgileException 
     */
    public Collection<ObjResource> getResourcesUsedByTask(ObjTaskDefinition<? extends TaskImplementation> task) throws AgileException;
    
    /**
     * Returns a Map containing all resource in the repository and their current usage percentage
     * This represents the global repository usage, ie all running agent
     * @param connection
     * @return Returns a Map containing all resource in the repository and their current usage percentage
     * @throws AgileException
     */
    public Map<ObjResource,Integer> getCurrentResourceUsage(IConnection connection) throws AgileException;
    
    /**
     * Returns all existing resources for a connection
     * @param connection
     * @throws AgileException
     */
    public Collection<ObjResource> getAllResources(IConnection connection) throws AgileException;
    
    /**
     * returns true if enough resources for task
     * @param task
     * @param context
     * @throws AgileException
     */
    public boolean hasEnoughResources(ObjTaskDefinition<? extends TaskImplementation> task, ExecutionContext context) throws AgileException;

    
    /**
     * Returns all slots for a given resource
     * @param resource
     * @throws AgileException 
     */
    public Collection<ResourceSlot> getSlots(ObjResource resource) throws AgileException;

    public Collection<ObjTaskDefinition<? extends TaskImplementation>>  getTasksDispatchedRunningOnForResource(ObjResource resource) throws AgileException; 
}
