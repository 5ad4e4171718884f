/*
 * Manages resources and their slots: save, persist and delete calls check their argument and then
 * pass it to the injected base manager, while the queries get a resource DAO from DAOFactory for a
 * given connection. getCurrentResourceUsage first loads every resource through getAllResources and
 * then overlays the usage rows from the DAO. hasEnoughResources decides whether a task fits by
 * comparing each slot's percentage with the usage recorded in an execution context. Both managers
 * are injected through setters and must be set before any method that uses them is called.
 */
package com.zendenia.core.resource;

import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.dispatcher.ExecutionContext;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.executionUnit.bo.TaskImplementation;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.bo.ObjResource;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.resource.dao.IResourceDao;
import com.zendenia.util.Assert;
import com.zendenia.util.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ResourceMgr implements IResourceMgr {

    /**
     * Null until setBaseMgr is called; merge, persist and delete all dereference it.
     */
    private IBaseMgr baseMgr;
    /**
     * Only getTasksDispatchedRunningOnForResource uses this, to find the connection a resource
     * belongs to.
     */
    private IConnectionMgr connectionMgr;
    
    /**
     * @{inheritDoc}.
     */
    public ObjResource merge(ObjResource resource) throws AgileException {
        Assert.isNotNull(resource, "Cannot have a null Obj as parameter");

        return getBaseMgr().merge(resource);
    }

    /**
     * @{inheritDoc}.
     */
    public ResourceSlot merge(ResourceSlot slot) throws AgileException {
        Assert.isNotNull(slot, "Cannot have a null Obj as parameter");

        return getBaseMgr().merge(slot);
    }

    /**
     * @{inheritDoc}.
     */
    public void persist(ObjResource resource) throws AgileException {
        Assert.isNotNull(resource, "Cannot have a null Obj as parameter");
        // An object that checkPersisted reports as already stored is rejected here, so
        // already-stored objects have to go through merge instead.
        Assert.isTrue(!resource.checkPersisted(),
            "Cannot persist a calendar that is already persisted: " + resource);
        getBaseMgr().persist(resource);
    }

    /**
     * @{inheritDoc}.
     */
    public void persist(ResourceSlot slot) throws AgileException {
        Assert.isNotNull(slot, "Cannot have a null Obj as parameter");
        Assert.isTrue(!slot.checkPersisted(),
            "Cannot persist a calendar that is already persisted: " + slot);
        getBaseMgr().persist(slot);
    }

    
    
    /**
     * @{inheritDoc}.
     */
    public void delete(ObjResource resource) throws AgileException {
        Assert.isNotNull(resource, "Cannot have a null Obj as parameter");
        getBaseMgr().delete(resource);
    }

    /**
     * @{inheritDoc}.
     */
    public void delete(ResourceSlot slot) throws AgileException {
        Assert.isNotNull(slot, "Cannot have a null Obj as parameter");
        getBaseMgr().delete(slot);
    }    

    @Override
    public Collection<ObjResource> getResourcesUsedByTask(
            ObjTaskDefinition<? extends TaskImplementation> task) throws AgileException {
        // Adds one entry per slot, so a resource referenced by two slots appears twice, and a task
        // with no slots gives an empty collection.
        Collection<ObjResource> resources=new ArrayList<>();
        for (ResourceSlot slot:task.getSlots()) {
            resources.add(slot.getResource());
        }
        return resources;
    }
    
    @Override
    public Map<ObjResource,Integer> getCurrentResourceUsage(IConnection connection) throws AgileException {
        fetchLogProvider().logBeginMethod(connection);    
        Collection<ObjResource> resources=getAllResources(connection);
        // Keyed by uuid because the DAO rows identify resources by a String id, not by the object.
        Map<String, ObjResource> resourceMap=new HashMap<>();
        HashMap<ObjResource,Integer> usage=new HashMap<>();
        for (ObjResource resource:resources) {
            resourceMap.put(resource.getUuid(), resource);
            // Every resource starts at 0, so a resource with no usage row from the DAO still
            // appears in the result with 0.
            usage.put(resource, 0);
        }
        
        IResourceDao dao=DAOFactory.getDAOFactory(connection).getResourceDao();
        // Each row is read as [resource uuid as String, percentage as Long]; rows of any other
        // shape fail with a ClassCastException on the casts below.
        Collection<Object[]> results=dao.getCurrentResourceUsage();
        for (Object[] obj:results) {
            String resourceId=(String) obj[0];
            Long percentage=(Long) obj[1];
            fetchLogProvider().trace("resource id",resourceId);
            fetchLogProvider().trace("percentage",percentage);
            ObjResource resource=resourceMap.get(resourceId);
            // Replaces the zero default; for example, a row ["r1", 40L] maps the resource whose
            // uuid is r1 to 40.
            usage.put(resource, percentage.intValue());
        }
        fetchLogProvider().logEndMethod();
        return usage;
    }

    @Override
    public Collection<ObjResource> getAllResources(IConnection connection) throws AgileException {
        IResourceDao dao=DAOFactory.getDAOFactory(connection).getResourceDao();
        Collection<ObjResource> resources=dao.findAll(ObjResource.class);
        return resources;
    }

    @Override
    public boolean hasEnoughResources(ObjTaskDefinition<? extends TaskImplementation> task, ExecutionContext context)
            throws AgileException {
        fetchLogProvider().logBeginMethod(task,context);    
        
        for (ResourceSlot slot:task.getSlots()) {
            // A slot fits while its own percentage plus the context's usage stays at or below 100.
            // For example, 30 + 80 = 110 fails, but 30 + 70 = 100 passes. The method returns on
            // the first slot that does not fit, and a task with no slots is always accepted.
            if (slot.getPercentage()+context.getPercentageUsedByResource(slot.getResource())>100) {
                fetchLogProvider().trace("not enough resources for",slot.getResource());
                return false;
            }
        }
        
        fetchLogProvider().trace("has enough resources");

        return true;
    }

    
    @Override
    public Collection<ResourceSlot> getSlots(ObjResource resource) throws AgileException {
        resource.getSlots().size(); // touches the collection to force its initialization
        return resource.getSlots();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Collection<ObjTaskDefinition<? extends TaskImplementation>>  getTasksDispatchedRunningOnForResource(ObjResource resource) throws AgileException {
        // The connection comes from the resource itself, so connectionMgr must be set before this
        // call.
        IConnection connection=getConnectionMgr().getConnection(resource);
        IResourceDao dao=DAOFactory.getDAOFactory(connection).getResourceDao();
        // The DAO's result is cast through a raw Collection to get the wildcard element type; this
        // cast is unchecked, so the elements are not checked here.
        Collection<ObjTaskDefinition<? extends TaskImplementation>> tasks=(Collection<ObjTaskDefinition<? extends TaskImplementation>>) (Collection) dao.getTasksDispatchedRunningOnResource(resource);
        return tasks;
    }    
    
    /**
     * @param baseMgr to set.
     */
    public void setBaseMgr(IBaseMgr baseMgr) {
        this.baseMgr = baseMgr;
    }

    /**
     * @return baseMgr to use.
     */
    public IBaseMgr getBaseMgr() {
        return baseMgr;
    }

    /**
     * @param connectionMgr to set.
     */
    public void setConnectionMgr(IConnectionMgr connectionMgr) {
        this.connectionMgr = connectionMgr;
    }

    /**
     * @return connectionMgr to use.
     */
    public IConnectionMgr getConnectionMgr() {
        return connectionMgr;
    }

    public ILogProvider fetchLogProvider() {
        // Looks up the provider on every call instead of keeping it in a field.
        return LogUtil.getLogProvider(ResourceMgr.class);
    }    
}
