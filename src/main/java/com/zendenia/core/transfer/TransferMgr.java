/*
 * Moves workflow entities between repositories and XML files, compares sets of objects, and merges
 * a computed diff into a repository. Full export loads every entity from a connection into a
 * Workflow and passes it to the XML manager; import parses a Workflow and persists its categories
 * one after another in a fixed order. mergeWorkflow indexes the target's entities by UUID, patches
 * and adds entities, sorts them with AgileEntityMergeSorter, then resolves references before
 * merging or persisting. exportEHistory and importEHistory move instances, histories and log
 * entries through chunked "ehistory_" XML files, and static helpers build, zip and unzip an
 * archive directory. Collaborating managers are read through getters and must be set through their
 * setters before the methods that use them run.
 */
package com.zendenia.core.transfer;

import com.zendenia.core.CorePlugin;
import com.zendenia.core.Visitor;
import com.zendenia.core.base.IBaseMgr;
import com.zendenia.core.base.bo.Info;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.base.bo.Permission;
import com.zendenia.core.base.dao.DAOFactory;
import com.zendenia.core.base.dao.IBaseDao;
import com.zendenia.core.enumeration.Enms;
import com.zendenia.core.enumeration.EnmType;
import com.zendenia.core.event.IEventMgr;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileImportExportException;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.executionUnit.IExecutionUnitMgr;
import com.zendenia.core.history.IHistoryMgr;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.IInstanceMgr;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.log.ILogMgr;
import com.zendenia.core.log.bo.ObjLogEntry;
import com.zendenia.core.log.provider.ILogProvider;
import com.zendenia.core.repository.IConnectionMgr;
import com.zendenia.core.repository.bo.IConnection;
import com.zendenia.core.resource.bo.ResourceSlot;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.core.validation.IValidationMgr;
import com.zendenia.core.xml.IXMLImportExportMgr;
import com.zendenia.util.Assert;
import com.zendenia.util.ClassUtil;
import com.zendenia.util.ExceptionUtil;
import com.zendenia.util.FileUtil;
import com.zendenia.util.LogUtil;
import com.zendenia.util.MemUtil;
import com.zendenia.util.ZipUtil;
import com.zendenia.util.reflectdiff.CompareObjs;
import com.zendenia.util.reflectdiff.IObjectsDiffs;
import com.zendenia.util.reflectdiff.ObjectDiff;
import com.zendenia.util.reflectdiff.ObjectDiffOperation;
import com.zendenia.util.reflectdiff.ObjectsDiffs;
import com.zendenia.util.reflectdiff.Property;
import com.zendenia.util.reflectdiff.ReflectHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class TransferMgr implements ITransferMgr {

	/**
	 * Collaborators injected through the setters below; nothing in this class creates them, so
	 * each stays null until its setter is called.
	 */
	private IBaseMgr baseMgr;
	private IInstanceMgr instanceMgr;
	private IConnectionMgr connectionMgr;
	private IValidationMgr validationMgr;
	private IExecutionUnitMgr executionUnitMgr;
	private IEventMgr eventMgr;
	private ILogMgr logMgr;
	private IHistoryMgr historyMgr;
    private IXMLImportExportMgr xmlImportExportMgr;

	/**
	 * Orders entities for the reference-fixing and saving passes of mergeWorkflow. Null sorts
	 * first and non-Obj entities come before Obj entities. Among Obj entities: a null type key
	 * comes first, then categories, then static variables, and within the event type range event
	 * logic comes first. Entities not yet persisted come before persisted ones, and ties fall back
	 * to the entities' own compareTo.
	 */
	class AgileEntityMergeSorter implements Comparator<AgileEntity> {

		@Override
        public int compare(AgileEntity o1, AgileEntity o2) {
			if (o1 == o2) {
				return 0;
			} else if (o1 == null) {
				return -1;
			} else if (o2 == null) {
				return 1;
			}
			// Holds two flags, one per argument, telling whether that entity dispatched to
			// visitObj.
			Boolean[] isObj = checkForObj(o1, o2);
			if (!isObj[0] && !isObj[1]) {
				return o1.compareTo(o2);
			} else if (!isObj[0]) {
				return -1;
			} else if (!isObj[1]) {
				return 1;
			}
			// Only reached when both are Obj. With one key null, that entity sorts first: o1 key
			// null and o2 key 5 gives -1. With both keys null, no type rule applies and the
			// persisted check decides.
			if (o1.getObjType().getKey() == null || o2.getObjType().getKey() == null) {
				if (o1.getObjType().getKey() != null) {
					return 1;
				} else if (o2.getObjType().getKey() != null) {
					return -1;
				}
			} else if (Enms.CATEGORY.getKey().equals(o1.getObjType().getKey()) && !Enms.CATEGORY.getKey().equals(o2.getObjType().getKey())) {
				return -1;
			} else if (Enms.CATEGORY.getKey().equals(o2.getObjType().getKey()) && !Enms.CATEGORY.getKey().equals(o1.getObjType().getKey())) {
				return 1;
			} else if (Enms.VARIABLE_STATIC.getKey().equals(o1.getObjType().getKey()) && !Enms.VARIABLE_STATIC.getKey().equals(o2.getObjType().getKey())) {
				return -1;
			} else if (Enms.VARIABLE_STATIC.getKey().equals(o2.getObjType().getKey()) && !Enms.VARIABLE_STATIC.getKey().equals(o1.getObjType().getKey())) {
				return 1;
			} else if (o1.getObjType().getKey() > EnmType.EVENT_BASE && o1.getObjType().getKey() < EnmType.CONFIG_BASE && o2.getObjType().getKey() > EnmType.EVENT_BASE && o2.getObjType().getKey() < EnmType.CONFIG_BASE) {
				if (!Enms.EVENT_LOGIC.getKey().equals(o1.getObjType().getKey()) && Enms.EVENT_LOGIC.getKey().equals(o2.getObjType().getKey())) {
					return 1;
				} else if (Enms.EVENT_LOGIC.getKey().equals(o1.getObjType().getKey()) && Enms.EVENT_LOGIC.getKey().equals(o2.getObjType().getKey())) {
					return 0;
				} else if (Enms.EVENT_LOGIC.getKey().equals(o1.getObjType().getKey()) && !Enms.EVENT_LOGIC.getKey().equals(o2.getObjType().getKey())) {
					return -1;
				}
			}
			// Two unpersisted entities compare equal. Collections.sort is stable, so such entities
			// keep the order they had in the list being sorted.
			boolean o1Persisted = o1.checkPersisted();
			boolean o2Persisted = o2.checkPersisted();
			if (!o1Persisted && !o2Persisted) {
			    return 0;
			} else if (!o1Persisted && o2Persisted) {
				return -1;
			} else if (o1Persisted && !o2Persisted) {
				return 1;
			}
			return o1.compareTo(o2);
		}

		/**
		 * A flag becomes true only when the entity's accept calls visitObj on the supplied
		 * visitor. Comparator.compare cannot throw checked exceptions, so an AgileException from
		 * accept is rethrown as AgileRuntimeException.
		 */
		private Boolean[] checkForObj(AgileEntity o1, AgileEntity o2) {
			// Uses a final array so that the anonymous visitors can write their results back to
			// this method.
			final Boolean[] isObj = new Boolean[2];
			isObj[0] = false;
			isObj[1] = false;
			try {
    			o1.accept(new Visitor() {

    				@Override
                    public void visitObj(Obj obj) throws AgileException {
    					isObj[0] = true;
    				}
    
    			});
    			o2.accept(new Visitor() {
    
    				@Override
                    public void visitObj(Obj obj) throws AgileException {
    					isObj[1] = true;
    				}
    
    			});
            } catch (AgileException e) {
                throw new AgileRuntimeException("Error sorting object for import");
            }
			return isObj;
		}
	}

	@Override
    public Set<Obj> findAllWorkflowObjects(IConnection repository) throws AgileException {
		fetchLogProvider().logBeginMethod(repository);
		Assert.isNotNull(repository);
		Set<Obj> allWorkflowObjects = new HashSet<Obj>();
        Iterator<Class<? extends AgileEntity>> classIterator = CorePlugin.getAgileEntityRegistry().getConcreteAgileEntitySet().iterator();
		while (classIterator.hasNext()) {
			Class<? extends AgileEntity> clazz = classIterator.next();
			if (Obj.class.isAssignableFrom(clazz)) {
				allWorkflowObjects.addAll(DAOFactory.getDAOFactory(repository).getBaseDao().findAll((Class<? extends Obj>) clazz));
			}
		}
		fetchLogProvider().logReturnValue(allWorkflowObjects);
		return allWorkflowObjects;
	}

	@SuppressWarnings("rawtypes")
    @Override
    public Workflow loadBaseWorkflow(IConnection connection) throws AgileException {
		Collection<Class<? extends AgileEntity>> classes = new ArrayList<Class<? extends AgileEntity>>();
		classes.add(Obj.class);
		classes.add(ResourceSlot.class);
		classes.add(Info.class);
		return loadWorkflow(connection, classes);
	}

	@SuppressWarnings("rawtypes")
    @Override
    public Workflow loadFullWorkflow(IConnection connection) throws AgileException {
		Collection<Class<? extends AgileEntity>> classes = new ArrayList<Class<? extends AgileEntity>>();
		classes.add(AgileEntity.class);
		return loadWorkflow(connection, classes);
	}

	@SuppressWarnings("rawtypes")
    private Workflow loadWorkflow(IConnection connection, Collection<Class<? extends AgileEntity>> classes) throws AgileException {
		fetchLogProvider().logBeginMethod(connection);
		Assert.isNotNull(connection);
		Workflow workflow = new Workflow();
		IBaseDao dao = DAOFactory.getDAOFactory(connection).getDAOService(IBaseDao.class);
		for (Class clazz : classes) {
			for (AgileEntity entity : (Collection<AgileEntity>) dao.findAll(clazz)) {
				// Unwraps to the queried class, not to the entity's runtime class as
				// addAllToWorkflow does.
				entity = ClassUtil.deproxy(entity, clazz);
				// Initialization happens before the entity is added, so callers of the returned
				// Workflow get entities whose lazy state is already loaded.
				entity.initializeAll();
				workflow.add(entity);
			}
		}
		return workflow;
	}

	@SuppressWarnings("rawtypes")
    @Override
    public Workflow addAllToWorkflow(Collection<AgileEntity> entities, IProgressMonitor monitor) {
		fetchLogProvider().logBeginMethod(entities);
		Assert.isNotNull(entities);
		if (monitor == null) {
		    monitor = new NullProgressMonitor();
		}
		monitor.beginTask("Adding entities to workflow", entities.size());
		Workflow workflow = new Workflow();
		Iterator<AgileEntity> iterator = entities.iterator();
		while (iterator.hasNext()) {
			AgileEntity entity = iterator.next();
			// Unwraps each entity to its own runtime class before initializing it.
			entity = ClassUtil.deproxy(entity, entity.getClass());
			entity.initializeAll();
			workflow.add(entity);
			monitor.worked(1);
		}
		monitor.done();
		return workflow;
	}

	@Override
    public void exportToXML(IConnection source, String output, IProgressMonitor monitor) throws AgileException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
    	// Splits 100 units: 50 once the full workflow is loaded, and 50 given to the XML writer
    	// through a sub-monitor.
    	monitor.beginTask("Exporting to XML", 100);
    	Workflow workflow = loadFullWorkflow(source);
    	monitor.worked(50);
    	getXMLImportExportMgr().exportWorkflowToXML(workflow, output, new SubProgressMonitor(monitor, 50));
    	monitor.done();
	}

    @Override
    public void importFromXML(String input, IConnection target, IProgressMonitor monitor) throws AgileException {
        fetchLogProvider().logBeginMethod(input, target);
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask("Importing from XML", 100);
        Workflow workflow = getXMLImportExportMgr().importWorkflowFromXML(input);
        monitor.worked(20);
        // Categories are persisted in this order, so later ones (for example permissions, after
        // roles and users) find the earlier ones already in the target.
        transfer(workflow.getAgents(), target);
        monitor.worked(5);
        transfer(workflow.getCalendars(), target);
        monitor.worked(5);
        transfer(workflow.getClusters(), target);
        monitor.worked(5);
        transfer(workflow.getConfigurations(), target);
        monitor.worked(5);
        transfer(workflow.getListGenerators(), target);
        monitor.worked(5);
        transfer(workflow.getEntries(), target);
        monitor.worked(5);
        transfer(workflow.getExecutionUnits(), target);
        monitor.worked(5);
        transfer(workflow.getEvents(), target);
        monitor.worked(5);
        transfer(workflow.getInstances(), target);
        monitor.worked(5);
        transfer(workflow.getHistories(), target);
        monitor.worked(5);
        transfer(workflow.getLogs(), target);
        monitor.worked(5);
        transfer(workflow.getResources(), target);
        monitor.worked(5);
        transfer(workflow.getSlots(), target);
        monitor.worked(5);
        transfer(workflow.getRoles(), target);
        monitor.worked(5);
        transfer(workflow.getUsers(), target);
        monitor.worked(5);
        transfer(workflow.getPermissions(), target);
        monitor.worked(5);

        monitor.done();
        fetchLogProvider().logEndMethod();
    }

	@SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public void mergeWorkflow(WorkflowDiff wd, IConnection connection, IProgressMonitor monitor) throws AgileImportExportException {
    	fetchLogProvider().logBeginMethod(wd, connection);
    	if (monitor == null) {
    	    monitor = new NullProgressMonitor();
    	}
    	monitor.beginTask("Merging workflow", 6 * 100);
    	// haveError and errorMessage build up across all phases; the exception is only thrown
    	// after the last phase.
    	boolean haveError = false;
    	StringBuffer errorMessage = new StringBuffer();
    	Map<String, AgileEntity> entities = new HashMap<String, AgileEntity>();
    	Collection<AgileEntity> dbEntities = new ArrayList<AgileEntity>();
    	try {
    		// If loading fails, the error is recorded and the merge continues with only the diff's
    		// new entities.
    		dbEntities.addAll(getBaseMgr().findByClass(connection, AgileEntity.class));
    	} catch (Throwable e) {
    		haveError = true;
    		ExceptionUtil.addToErrorMessage(errorMessage, e);
    	}
    	monitor.worked(100);
    	Iterator entityIterator = dbEntities.iterator();
    	while (entityIterator.hasNext()) {
    		AgileEntity entity = (AgileEntity) entityIterator.next();
    		// Fully initializes only the entities that the diff patches or has a source entity
    		// for. All others stay as loaded but are still indexed, so references can resolve to
    		// them.
    		if (wd.hasDiff(entity.getUuid()) || wd.getSourceEntity(entity.getUuid()) != null) {
    		    entity.initializeAll();
            }
    		// Indexed by UUID. A new entity added later with the same UUID replaces the database
    		// one in this map.
    		entities.put(entity.getUuid(), entity);
    	}
    	monitor.worked(100);
    	for (Iterator iterator = entities.values().iterator(); iterator.hasNext();) {
            AgileEntity entity = (AgileEntity) iterator.next();
            if (!wd.hasDiff(entity.getUuid())) {
                continue;
            }
    		// Applies the diff's stored changes for this UUID to the loaded entity in place.
    		wd.patch(entity);
			fetchLogProvider().debug("patched object: " + entity);
    	}
    	monitor.worked(100);
    	Iterator newEntityIterator = wd.getNewEntities().iterator();
    	while (newEntityIterator.hasNext()) {
    		AgileEntity entity = (AgileEntity) newEntityIterator.next();
    		// New entities are bound to the target connection. A null version marks them for the
    		// persist branch of the final pass.
    		entity.setRepository(connection);
    		entity.setVersion(null);
    		entities.put(entity.getUuid(), entity);
    		fetchLogProvider().debug("added object: " + entity);
    	}
    	monitor.worked(100);
    	// refEntities begins as a copy of all entities and also receives database lookups for
    	// unresolved references. Those lookups are therefore not merged or persisted, because
    	// sortedEntities is taken from entities, not from refEntities.
    	Map<String, AgileEntity> refEntities = new HashMap<String, AgileEntity>();
    	refEntities.putAll(entities);
    	List<AgileEntity> sortedEntities = new ArrayList<AgileEntity>(entities.values());
    	Collections.sort(sortedEntities, new AgileEntityMergeSorter());
    	Set<AgileEntity> fakeReferences = new HashSet<AgileEntity>();
    	for (AgileEntity entity : sortedEntities) {
    		// postUnmarshall returns placeholder references that this entity needs resolved. The
    		// shared set is cleared at the end of each iteration, so each entity handles only its
    		// own placeholders.
    		fakeReferences.addAll(entity.postUnmarshall(connection));
			// The name used in error messages is the Obj name when the entity is an Obj, and its
			// toString otherwise.
			final String[] currentObjectName = new String[1];
			currentObjectName[0] = entity.toString();
			try {
    			entity.accept(new Visitor() {
	
    				@Override
                    public void visitObj(Obj obj) throws AgileException {
    					currentObjectName[0] = obj.getName();
    				}
	
    			});
			} catch (AgileException e) {
			}
    		for (AgileEntity fake : fakeReferences) {
    			// A placeholder needs no lookup when a non-proxy entity with its UUID is already
    			// known. If only a proxy or nothing is known, the database copy is fetched and
    			// replaces it under that UUID.
    			if (refEntities.keySet().contains(fake.getUuid()) && !refEntities.get(fake.getUuid()).isProxy()) {
    				continue;
    			}
    			try {
        			AgileEntity dbObject = getBaseMgr().findByUuid(fake);
        			refEntities.put(dbObject.getUuid(), dbObject);
    			} catch (Throwable e) {
    				haveError = true;
    				// A failed lookup names both the referring object and the type of the missing
    				// target.
    				errorMessage.append("\n" + currentObjectName[0] + " references a missing " + fake.getObjType() + ": \n");
    				ExceptionUtil.addToErrorMessage(errorMessage, e);
    			}
    		}
    		try {
	    		// Only a NullPointerException is caught here; any other exception from
	    		// fixReferences leaves mergeWorkflow at once.
	    		entity.fixReferences(refEntities);
    		} catch (NullPointerException e) {
    			haveError = true;
    			errorMessage.append("\n" + currentObjectName[0] + " references a null pointer: \n");
    			ExceptionUtil.addToErrorMessage(errorMessage, e);
    		}
    		fakeReferences.clear();
    	}
    	monitor.worked(100);
    	// Entities with a diff are merged, and entities with no version (the new ones) are
    	// persisted; references are fixed again just before each save. Proxies are never saved.
    	// The continue in the merge branch means cleanRefUuids runs only for persisted and
    	// untouched entities.
    	for (AgileEntity entity : sortedEntities) {
    		if (wd.hasDiff(entity.getUuid()) && !entity.isProxy()) {
        		try {
    	    		entity.fixReferences(refEntities);
        			getBaseMgr().merge(entity);
        		} catch (Throwable e) {
        			haveError = true;
        			errorMessage.append("\n Fixing references and merging " + entity + "\n");
        			ExceptionUtil.addToErrorMessage(errorMessage, e);
        		}
        		continue;
    		} else if (entity.getVersion() == null && !entity.isProxy()) {
        		try {
    	    		entity.fixReferences(refEntities);
        			getBaseMgr().persist(entity);
        		} catch (Throwable e) {
        			haveError = true;
        			errorMessage.append("\n Fixing references and persisting " + entity + "\n");
        			ExceptionUtil.addToErrorMessage(errorMessage, e);
        		}
    		}
    		entity.cleanRefUuids();
    	}
    	monitor.worked(100);
    	monitor.done();
    	// The exception is thrown after monitor.done, so logEndMethod is only reached when no
    	// error was recorded.
    	if (haveError) {
    		throw new AgileImportExportException("Error merging workflow: " + errorMessage.toString());
    	}
    	fetchLogProvider().logEndMethod();
    	
    }

    @SuppressWarnings("rawtypes")
    private <T extends AgileEntity> void transfer(List<T> entities, IConnection target) throws AgileException {
		fetchLogProvider().logBeginMethod(entities, target);
		for (AgileEntity entity : entities) {
			fetchLogProvider().debug("transfering object:", entity);
			entity.setRepository(target);
			getBaseMgr().persist(entity);
		}
		fetchLogProvider().logEndMethod();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
    private IObjectsDiffs generateDifferences(Set sourceWorkflowObjects, Set targetWorkflowObjects) throws AgileException {
		Set sourceRelationships = new HashSet();
		Set targetRelationships = new HashSet();
		IObjectsDiffs objDiffs = generateObjectsDifferences(sourceWorkflowObjects, targetWorkflowObjects, sourceRelationships, targetRelationships);
		return objDiffs;
	}

    @SuppressWarnings("rawtypes")
    @Override
    public IObjectsDiffs generateDifferences(Obj source, Obj target) throws AgileException {
        Set<Obj> sourceSet = new HashSet<Obj>(1);
        sourceSet.add(source);
        Set<Obj> targetSet = new HashSet<Obj>(1);
        targetSet.add(target);
        return generateDifferences(sourceSet, targetSet);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private IObjectsDiffs generateObjectsDifferences(Set sourceWorkflowObjects, Set targetWorkflowObjects, Set sourceRelationships, Set targetRelationships) throws AgileException {
        IObjectsDiffs objDiffs = new ObjectsDiffs();
        Map sourceWorkflowObjectsMap = createMapFromSet(sourceWorkflowObjects);
        Map targetWorkflowObjectsMap = createMapFromSet(targetWorkflowObjects);
        for (Iterator allWorkflowObjects = union(sourceWorkflowObjects, targetWorkflowObjects).iterator(); allWorkflowObjects.hasNext();) {
            Obj workflowObject = (Obj) allWorkflowObjects.next();
            ObjectDiffOperation operation = new ObjectDiffOperation("unknown");
            List propertyDiffs = generatePropertyDiffs(workflowObject, sourceWorkflowObjectsMap, targetWorkflowObjectsMap, operation);
            
            if (propertyDiffs.size() > 0) {
                objDiffs.add(new ObjectDiff(workflowObject, propertyDiffs, operation));
            }
        }
        return objDiffs;
    }

    @SuppressWarnings("rawtypes")
    private List generatePropertyDiffs(Obj workflowObject, Map sourceWorkflowObjectsMap, Map targetWorkflowObjectsMap, ObjectDiffOperation operation) throws AgileException {
        List propertyDiffs;
        // Each map sends an element to itself, so these lookups return that set's own instance
        // equal to workflowObject, or null. The element came from the union, so at least one
        // lookup returns a value, as the assertion requires.
        Obj sourceWorkflowObject = (Obj) sourceWorkflowObjectsMap.get(workflowObject);
        Obj targetWorkflowObject = (Obj) targetWorkflowObjectsMap.get(workflowObject);
        Assert.isTrue(sourceWorkflowObject != null || targetWorkflowObject != null);
        // Present in both sets gives "update", only in source gives "new" with all properties as
        // added, and only in target gives "delete" with all properties as removed.
        if (sourceWorkflowObject != null && targetWorkflowObject != null) {
            propertyDiffs = CompareObjs.compareObjProperties(sourceWorkflowObject, targetWorkflowObject, false);
            operation.setOperation("update");
        } else if (sourceWorkflowObject != null) {
            propertyDiffs = CompareObjs.generateAddedDiffs(sourceWorkflowObject, false);
            operation.setOperation("new");
        } else {
            propertyDiffs = CompareObjs.generateDeletedDiffs(targetWorkflowObject, false);
            operation.setOperation("delete");
        }
        return propertyDiffs;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Map createMapFromSet(Set set) {
        Assert.isNotNull(set);
        Map map = new HashMap(set.size());
        for (Iterator i = set.iterator(); i.hasNext();) {
            Object o = i.next();
            Assert.isNotNull(o);
            map.put(o, o);
        }
        return map;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Set union(Set sourceWorkflowObjects, Set targetWorkflowObjects) {
        Assert.isNotNull(sourceWorkflowObjects);
        Assert.isNotNull(targetWorkflowObjects);
        Set resultSet = new HashSet(sourceWorkflowObjects);
        resultSet.addAll(targetWorkflowObjects);
        return resultSet;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void applySingleChangeSingleObject(Property selectedChange, AgileEntity entity) throws AgileException {
        fetchLogProvider().trace("changing property:", selectedChange.getName(), "value:", selectedChange.getReturnValue());
        ReflectHelper.setObjToMatchMethodProperties(selectedChange, entity);
    }

    @Override
    public void importEHistory(IConnection connection, File dir, IProgressMonitor monitor) throws AgileException {
        fetchLogProvider().logBeginMethod(connection, dir);
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        Collection<File> filesInDirectory = FileUtils.listFiles(dir, FileFilterUtils.prefixFileFilter("ehistory_"), null);
        monitor.beginTask("Importing history and instances", filesInDirectory.size() * 45);
        // The error text goes through every replicate and link call; each call returns the
        // accumulated text. Any non-empty result at the end becomes one
        // AgileImportExportException.
        String errorMessage = "";
        for (Iterator<File> iterator = filesInDirectory.iterator(); iterator.hasNext();) {
            File next = iterator.next();
            MemUtil.printMem();
            System.out.println("Importing from file " + next.getName() + " from " + filesInDirectory.size());
            Workflow workflow = getXMLImportExportMgr().importWorkflowFromXML(next.getAbsolutePath());
            monitor.worked(6);
            errorMessage = getConnectionMgr().getCoreDAO(connection).replicateEntities(workflow.getInstances(), errorMessage);
            monitor.worked(2);
            errorMessage = getConnectionMgr().getCoreDAO(connection).replicateEntities(workflow.getHistories(), errorMessage);
            monitor.worked(2);
            errorMessage = getConnectionMgr().getCoreDAO(connection).replicateEntities(workflow.getLogs(), errorMessage);
            monitor.worked(2);
            List<AgileEntity> all = workflow.getWorklowObjects();
            for (AgileEntity entity : all) {
            }
            // Drops the reference to the parsed workflow and asks for garbage collection before
            // the next file is parsed.
            workflow = null;
            monitor.worked(1);
            System.gc();
            monitor.worked(2);
        }
        // Runs after all files are replicated and is given 30 units per file through a
        // sub-monitor.
        errorMessage = getConnectionMgr().getCoreDAO(connection).linkEHistory(errorMessage, new SubProgressMonitor(monitor, filesInDirectory.size() * 30));
        monitor.done();
        fetchLogProvider().logEndMethod();
        if (errorMessage.length() > 0) {
            throw new AgileImportExportException(errorMessage);
        }
    }

    /**
     * One breadth-first step of exportEHistory. It keeps the instances of an instantiable that
     * start inside [parentEarliestInstanceDate, endDate), and records the earliest start among
     * them. For example, with a window of 10 to 50 and starts of 5, 20, 40 and 60, it keeps 20 and
     * 40 with an earliest of 20. If nothing is kept, earliestInstanceDate stays null, and that
     * stops descent into children.
     */
    private class ObjInstantiableWithFilteredInstances {
        public ObjInstantiable objInstantiable;
        public List<Instance> instances;
        public Date earliestInstanceDate;
        public Date endDate;

        public ObjInstantiableWithFilteredInstances(ObjInstantiable objInstantiable, List<Instance> instances, Date parentEarliestInstanceDate, Date endDate) {
            this.objInstantiable = objInstantiable;
            this.instances = new ArrayList<Instance>();
            this.endDate = endDate;
            for (Instance instance : instances) {
                Date currentInstanceDate = instance.getStartDateTime();
                if (currentInstanceDate.compareTo(parentEarliestInstanceDate) >= 0 && currentInstanceDate.compareTo(endDate) < 0) {
                    this.instances.add(instance);
                }
            }
            for (Instance instance : this.instances) {
                Date currentInstanceDate = instance.getStartDateTime();
                // Finds the minimum: the first kept instance sets the value, and later ones
                // replace it only when they start strictly earlier.
                if (this.earliestInstanceDate != null && currentInstanceDate.compareTo(this.earliestInstanceDate) >= 0) {
                    continue;
                }
                this.earliestInstanceDate = currentInstanceDate;
            }
        }
        
    }

    @Override
    public void exportEHistory(IConnection connection, final File dir, Date filterStartDate, Date filterEndDate, IProgressMonitor monitor) throws AgileException {
        fetchLogProvider().logBeginMethod(connection, dir);
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        IBaseDao dao = getConnectionMgr().getDAOService(connection, IBaseDao.class);
        // The first Info returned is attached as metadata to every exported file.
        final Info info = (Info) dao.findAll(Info.class).iterator().next();
        Assert.isNotNull(info);
        boolean haveError = false;
        StringBuffer errorMessage = new StringBuffer();
        // Ten units: five for the queries, then one after each grouping step, after seeding the
        // queue, after the traversal, and after writing.
        monitor.beginTask("Exporting history and instances", 10);
        Collection<ObjInstantiable> topInstantiables = new ArrayList<ObjInstantiable>();
        // Rows are [child, parent group]; a null parent marks a top-level item. Execution units
        // and events go into one combined list.
        Collection<Object[]> excUnitsWithGroup = getExecutionUnitMgr().getExecutionUnitsWithGroup(connection);
        monitor.worked(1);
        Collection<Object[]> eventsWithGroup = getEventMgr().getEventsWithGroup(connection);
        monitor.worked(1);
        // Rows are [Instance, ObjInstantiable]; they are grouped per instantiable below.
        Collection<Object[]> instancesSinceDate = getInstanceMgr().getInstancesSinceDate(connection, filterStartDate);
        monitor.worked(1);
        Collection<ObjLogEntry> logEntryBetweenDates = getLogMgr().getLogEntryBetweenDates(connection, filterStartDate, filterEndDate);
        monitor.worked(1);
        // Rows are [History, Instance]; they are grouped per instance below.
        Collection<Object[]> historyWithInstance = getHistoryMgr().getHistoryWithInstance(connection, filterStartDate);
        monitor.worked(1);
        Collection<Object[]> instantiablesWithGroup = new ArrayList<Object[]>(excUnitsWithGroup.size() + eventsWithGroup.size());
        instantiablesWithGroup.addAll(excUnitsWithGroup);
        instantiablesWithGroup.addAll(eventsWithGroup);

        Map<ObjInstantiable, List<Instance>> instancesSinceDateMap = new HashMap<ObjInstantiable, List<Instance>>();
        for (Object[] row : instancesSinceDate) {
            Instance instance = (Instance) row[0];
            ObjInstantiable objInstantiable = (ObjInstantiable) row[1];
            List<Instance> instances = instancesSinceDateMap.get(objInstantiable);
            if (instances == null) {
                instances = new ArrayList<Instance>();
                instancesSinceDateMap.put(objInstantiable, instances);
            }
            instances.add(instance);
        }
        monitor.worked(1);
        Map<ObjInstantiable, List<ObjInstantiable>> decendance = new HashMap<ObjInstantiable, List<ObjInstantiable>>();
        for (Object[] excUnitWithGroup : instantiablesWithGroup) {
            ObjInstantiable child = (ObjInstantiable) excUnitWithGroup[0];
            ObjInstantiable parent = (ObjInstantiable) excUnitWithGroup[1];
            if (parent == null) {
                topInstantiables.add(child);
            } else {
                List<ObjInstantiable> children = decendance.get(parent);
                if (children == null) {
                    children = new ArrayList<ObjInstantiable>();
                    decendance.put(parent, children);
                }
                children.add(child);
            }
        }
        monitor.worked(1);
        Map<Instance, List<History>> historyMap = new HashMap<Instance, List<History>>();
        for (Object[] historyWithInstanceEntry : historyWithInstance) {
            History history = (History) historyWithInstanceEntry[0];
            Instance instance = (Instance) historyWithInstanceEntry[1];
            List<History> histories = historyMap.get(instance);
            if (histories == null) {
                histories = new ArrayList<History>();
                historyMap.put(instance, histories);
            }
            histories.add(history);
        }
        // Used as a FIFO queue through add and remove, so the hierarchy is visited breadth-first
        // from the top-level items.
        Deque<ObjInstantiableWithFilteredInstances> toVisit = new ArrayDeque<ObjInstantiableWithFilteredInstances>();
        for (ObjInstantiable topInstantiable : topInstantiables) {
            List<Instance> currentInstancesSinceDate = instancesSinceDateMap.get(topInstantiable);
            // A top-level item with no instances since the start date is not queued, and none of
            // its descendants are visited.
            if (currentInstancesSinceDate != null) {
                // start from the last millisecond of year 9999 and look for the earliest start after the filter end
                Date earliestStartDateTime = new Date(COMMON_SQL_HIGHEST_MILLIS_VALUE);
                // The window end is the earliest start strictly after filterEndDate. For example,
                // with filterEndDate 100 and starts 50, 120 and 150, the end is 120 and only
                // instances starting before 120 are kept. If no start is after the filter end, the
                // end stays at the initial value.
                for (Instance currentInstance : currentInstancesSinceDate) {
                    Date currentStartDateTime = currentInstance.getStartDateTime();
                    if (currentStartDateTime.after(filterEndDate) && currentStartDateTime.before(earliestStartDateTime)) {
                        earliestStartDateTime = currentStartDateTime;
                    }
                }
                // Top-level items have no lower bound apart from the epoch.
                ObjInstantiableWithFilteredInstances toVisitEntry = new ObjInstantiableWithFilteredInstances(topInstantiable, currentInstancesSinceDate, new Date(0l), earliestStartDateTime);
                toVisit.add(toVisitEntry);
            }

        }
        monitor.worked(1);
        // Log entries come straight from the date-range query and are not filtered by the
        // hierarchy.
        List<AgileEntity> logFullSet = new ArrayList<AgileEntity>(logEntryBetweenDates);
        List<AgileEntity> instanceFullSet = new ArrayList<AgileEntity>();
        List<AgileEntity> historyFullSet = new ArrayList<AgileEntity>();
        // Each visited item adds its kept instances and their histories. Children inherit the
        // window [parent's earliest kept start, parent's end), so a child's instances must start
        // no earlier than its parent's first kept instance.
        while (!toVisit.isEmpty()) {
            ObjInstantiableWithFilteredInstances current = toVisit.remove();
            for (Instance instance : current.instances) {
                instanceFullSet.add(instance);
                List<History> histories = historyMap.get(instance);
                if (histories != null) {
                    historyFullSet.addAll(histories);
                }
            }
            List<ObjInstantiable> children = decendance.get(current.objInstantiable);
            if (children != null) {
                for (ObjInstantiable child : children) {
                    List<Instance> currentInstancesSinceDate = instancesSinceDateMap.get(child);
                    // Children are skipped when the parent kept no instances, because then there
                    // is no lower bound to pass on.
                    if (currentInstancesSinceDate != null && current.earliestInstanceDate != null) {
                        ObjInstantiableWithFilteredInstances toVisitEntry = new ObjInstantiableWithFilteredInstances(child, currentInstancesSinceDate, current.earliestInstanceDate, current.endDate);
                        toVisit.add(toVisitEntry);
                    }

                }
            }
        }
        monitor.worked(1);
        int fileCounter = 0;
        // Writes instances, then histories, then logs, in slices of 10000. The file number keeps
        // counting across all three lists. For example, 25000 instances become files 0, 1 and 2
        // (the last with 5000 entries), and histories start at 3. The "ehistory_" prefix is what
        // importEHistory filters on.
        for (List<AgileEntity> fullSet : new List[] { instanceFullSet, historyFullSet, logFullSet }) {
            for (int offset = 0; offset < fullSet.size(); offset += 10000) {
                int upperIndex = fullSet.size() < offset + 10000 ? fullSet.size() : offset + 10000;
                List<AgileEntity> subset = fullSet.subList(offset, upperIndex);
                try {
                    Workflow workflow = new Workflow();
                    workflow.getMetadata().add(info);
                    prepareObjectsForExport(workflow, subset);
                    // fileCounter only increases after a successful write, so the chunk after a
                    // failed one takes the same file number.
                    getXMLImportExportMgr().exportWorkflowToXML(workflow, String.format("%s/ehistory_%d.xml", dir.getAbsolutePath(), fileCounter), new NullProgressMonitor());
                    fileCounter++;
                } catch (Throwable e) {
                    haveError = true;
                    ExceptionUtil.addToErrorMessage(errorMessage, e);
                }
            }
        }
        monitor.worked(1);
        // Throws before monitor.done and logEndMethod when any chunk failed.
        if (haveError) {
            throw new AgileImportExportException(errorMessage.toString());
        }
        monitor.done();
        fetchLogProvider().logEndMethod();
    }

    /**
     * Detaches each entity from its object graph so it can be written on its own. Instances, log
     * entries and histories are added to the given workflow's lists, and other types are only
     * stripped. The changes are made on the passed objects themselves. Errors are collected for
     * all entities and thrown together at the end.
     */
    private <T extends AgileEntity> void prepareObjectsForExport(final Workflow workflow, Collection<T> objects) throws AgileImportExportException {
        boolean haveError = false;
        StringBuffer errorMessage = new StringBuffer();
        for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
            AgileEntity entity = (AgileEntity) iterator.next();
            try {
                entity.accept(new Visitor() {

                    @Override
                    public void visitInstance(Instance instance) throws AgileException {
                        super.visitInstance(instance);
                        instance.setAgent(null);
                        instance.setLastHistoryEntry(null);
                        instance.setObjectDefinition(null);
                        // Clears the instance's own list of last definitions, which also changes
                        // it for any other holder of the same entity object.
                        instance.getLastDefinitions().clear();
                        workflow.getInstances().add(instance);
                    }

                    @Override
                    public void visitEventInstance(EventInstance ei) throws AgileException {
                        super.visitEventInstance(ei);
                        ei.setContainedBy(null);
                        ei.setGeneratedBy(null);
                        ei.getParticipatesIn().clear();
                        ei.getParticipants().clear();
                    }

                    @Override
                    public void visitExecutionUnitInstance(ExecutionUnitInstance eui) throws AgileException {
                        super.visitExecutionUnitInstance(eui);
                        eui.setContainedBy(null);
                        eui.setTriggeredBy(null);
                    }

                    @Override
                    public void visitLogEntry(ObjLogEntry entry) throws AgileException {
                        super.visitLogEntry(entry);
                        entry.setInstanceReference(null);
                        entry.setObjReference(null);
                        workflow.getLogs().add(entry);
                    }

                    @Override
                    public void visit(History history) throws AgileException {
                        super.visit(history);
                        history.setInstance(null);
                        workflow.getHistories().add(history);
                    }

                    @Override
                    public void visitObj(Obj obj) throws AgileException {
                        super.visitObj(obj);
                        // Obj entities keep no permissions in the export, and visitPermission
                        // strips both sides of the link.
                        obj.getPermissions().clear();
                    }

                    @Override
                    public void visitPermission(Permission permission) throws AgileException {
                        super.visitPermission(permission);
                        permission.setObj(null);
                        permission.setRole(null);
                    }

                });
            } catch (Throwable e) {
                haveError = true;
                ExceptionUtil.addToErrorMessage(errorMessage, e);
            }
        }
        if (haveError) {
            throw new AgileImportExportException(errorMessage.toString());
        }
    }

    /**
     * Unzips into a fresh "archive_temp" directory and expects exactly one top-level entry named
     * "archive", which is the layout createArchiveDir builds. An IOException is wrapped with its
     * class name, message and the zip path.
     */
    public static File unzipArchive(String zipPath) throws AgileException {
        File source = new File(zipPath);
        try {
            File tmp = FileUtil.newDirectory("archive_temp");
            ZipUtil.unzip(source, tmp);
            Assert.isTrue(tmp.listFiles().length == 1);
            File archive = tmp.listFiles()[0];
            Assert.isTrue("archive".equals(archive.getName()));
            return archive;
        } catch (IOException e) {
            throw new AgileException(e.getClass().getName() + ": " + e.getMessage() + " with file " + zipPath, e);
        }
    }

    /**
     * Packs dir into a zip file at zipPath and returns that file; an IOException is wrapped in
     * AgileException.
     */
    public static File zipArchive(File dir, String zipPath) throws AgileException {
        File target = new File(zipPath);
        try {
            ZipUtil.zip(dir, target);
            return target;
        } catch (IOException e) {
            throw new AgileException(e);
        }
    }

    /**
     * Creates a temporary directory with an "archive" subdirectory and returns that subdirectory,
     * matching the name unzipArchive checks for.
     */
    public static File createArchiveDir() throws AgileException {
        try {
            File tmp = FileUtil.newDirectory("archive_temp");
            tmp.mkdir();
            File archive = new File(tmp, "archive");
            archive.mkdir();
            return archive;
        } catch (IOException e) {
            throw new AgileException(e);
        }
    }
    

    /**
     * Accessors for the injected collaborators. The methods above read collaborators only through
     * these getters, so a manager replaced with a setter is used from the next call on.
     */
    public IBaseMgr getBaseMgr() {
		return baseMgr;
	}

	public void setBaseMgr(IBaseMgr baseMgr) {
		this.baseMgr = baseMgr;
	}

	public IConnectionMgr getConnectionMgr() {
		return connectionMgr;
	}

	public void setConnectionMgr(IConnectionMgr connectionMgr) {
		this.connectionMgr = connectionMgr;
	}

    public IValidationMgr getValidationMgr() {
        return validationMgr;
    }

    public void setValidationMgr(IValidationMgr validationMgr) {
        this.validationMgr = validationMgr;
    }

    public IInstanceMgr getInstanceMgr() {
        return instanceMgr;
    }

    public void setInstanceMgr(IInstanceMgr instanceMgr) {
        this.instanceMgr = instanceMgr;
    }

    public IExecutionUnitMgr getExecutionUnitMgr() {
        return executionUnitMgr;
    }

    public void setExecutionUnitMgr(IExecutionUnitMgr executionUnitMgr) {
        this.executionUnitMgr = executionUnitMgr;
    }

    public IEventMgr getEventMgr() {
        return eventMgr;
    }

    public void setEventMgr(IEventMgr eventMgr) {
        this.eventMgr = eventMgr;
    }

    public ILogMgr getLogMgr() {
        return logMgr;
    }

    public void setLogMgr(ILogMgr logMgr) {
        this.logMgr = logMgr;
    }

    public IHistoryMgr getHistoryMgr() {
        return historyMgr;
    }

    public void setHistoryMgr(IHistoryMgr historyMgr) {
        this.historyMgr = historyMgr;
    }

    public IXMLImportExportMgr getXMLImportExportMgr() {
        return xmlImportExportMgr;
    }

    public void setXMLImportExportMgr(IXMLImportExportMgr xmlImportExportMgr) {
        this.xmlImportExportMgr = xmlImportExportMgr;
    }

	/**
	 * Looked up from LogUtil on every call instead of being kept in a field.
	 */
	public ILogProvider fetchLogProvider() {
		return LogUtil.getLogProvider(TransferMgr.class);
	}

}
