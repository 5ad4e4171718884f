package com.zendenia.core.registry;

import com.zendenia.core.App;
import com.zendenia.core.base.bo.EntityVisitor;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.exceptions.AgileRuntimeException;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.job.AgileJob;
import com.zendenia.core.job.ProcessorJob;
import com.zendenia.core.runtime.AgileEntity;
import com.zendenia.util.Assert;
import com.zendenia.util.ClassUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;

/**
 * Associates Instances and Jobs 1 to 1.
 * 
 */
public class JobInstanceRegistry implements IJobInstanceRegistry {

	/**
	 * Keyed by the exact runtime class of the deproxied entity; a subclass of a registered class
	 * finds no entry.
	 */
	private final Map<Class<?>, Class<?>> instantiableClassToJobClass = new HashMap<Class<?>, Class<?>>();
	
	/**
	 * BidiMap holding the relationship between Instance and its Job.
	 * This way we can identify an Instance based on the Job and vice versa.
	 */
	private final BidiMap instancesAndJobs = new DualHashBidiMap();
	
	/**
	 * Never set to true in this class, so the check in loadMappings does not stop a second load.
	 */
	private boolean mappingsLoaded = false;
	
	public JobInstanceRegistry(){
		// Mappings come from the extension registry, so the platform registry must be available
		// when this registry is constructed.
		loadMappings();
	}
	
	/**
	 * @see com.zendenia.core.registry.IJobInstanceRegistry#getNewJobsForInstances(java.util.List)
	 */
	public Map<Instance,Job> getNewJobsForInstances(List<Instance> instances) throws AgileException{
			// Keyed by Instance, so a duplicate Instance in the list yields one entry, and the
			// later Job replaces the earlier one.
			Map<Instance,Job> jobs = new HashMap<Instance,Job>();
			for(Instance instance: instances){
			jobs.put(instance, getNewJobForInstance(instance));
		}
		return jobs;
	}
	
	/**
	 * @see com.zendenia.core.registry.IJobInstanceRegistry#getNewJobForInstance(com.zendenia.core.instance.bo.Instance)
	 */
	public Job getNewJobForInstance(Instance instance) throws AgileException{
		Assert.isNotNull(instance, "Cannot have a null Obj as parameter");
		Assert.isNotNull(instance.getObjectDefinition(), "Cannot have a null Obj as parameter");
		// A ProcessorJob the Instance can adapt to is reused; a new Job is built only when none is
		// offered.
		Job job = (ProcessorJob) instance.getAdapter(ProcessorJob.class);
		
		if (job == null) 
			 job = getNewJob((instance.getObjectDefinition()), instance);
			 
		/**
		 * Save relationship of Objd Instance and Job so we can identify later.
		 * Save to maps in atomic operation to guarantee that we don't get inconsistent states within same thread
		 */
		synchronized (this) {
			// The BidiMap keeps both sides unique, so putting an Instance or Job that is already
			// mapped drops its earlier pairing.
			instancesAndJobs.put(instance, job);
		}
		return job;
		
	}
	
	/**
	 * Creates the Job registered for the entity's class and sets the system state
	 * variables on the job immediately after instantiation.
	 */
	private Job getNewJob(AgileEntity entity, Instance instance) throws AgileException{
		Assert.isNotNull(entity, "Job instance registry requires non-null entity");
		Assert.isNotNull(instance, "Job instance registry requires non-null instance");
		
		// deproxy Task implementation if necessary
		EntityVisitor ev = new EntityVisitor(entity);
		if( ev.isTask() ){
			// A Task is mapped by its implementation, not by the Task itself.
			entity = ev.getTask().getTaskImplementation();
		}
		AgileEntity deproxied = ClassUtil.deproxy( entity, AgileEntity.class);
		
		Class<?> instantiableClass = deproxied.getClass(); 
		Class<?> jobClass = instantiableClassToJobClass.get(instantiableClass);
		// Fails when no extension registered the entity's concrete class.
		Assert.isNotNull(jobClass, instantiableClass.getName() + " does not have an associated Job");
		
		try{

			// The constructor is looked up by the Instance's exact runtime class; a Job
			// constructor declared for a supertype of it is not found.
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = { instance.getClass() };
			Object[] parameterValues = { instance };
			
			Constructor<?> jobClassConstructor = jobClass.getDeclaredConstructor(parameterTypes);
			AgileJob jobInstance = (AgileJob) jobClassConstructor.newInstance(parameterValues);
			
			// Inject system state into job
			App.setMgrInjections( jobInstance, 0 );
			
			return jobInstance;
		}catch(SecurityException e){
				throw new AgileException("JobInstance registry could not instantiate the Job", e);
		}catch(NoSuchMethodException e){
				throw new AgileException("JobInstance registry could not instantiate the Job", e);
		}catch(IllegalArgumentException e){
			throw new AgileException("JobInstance registry could not instantiate the Job", e);
		}catch(InstantiationException e){
			throw new AgileException("JobInstance registry could not instantiate the Job", e);
		}catch(IllegalAccessException e){
			throw new AgileException("JobInstance registry could not instantiate the Job", e);
		}catch(InvocationTargetException e){
			throw new AgileException("JobInstance registry could not instantiate the Job", e);
		}
	
	}
	
	/**
	 * @see com.zendenia.core.registry.IJobInstanceRegistry#getInstancesForJobs(java.util.List)
	 */
	public synchronized List<Instance> getInstancesForJobs(List<Job> jobs) {
		List<Job> theJobList = Collections.synchronizedList(jobs);
		List<Instance> instances = Collections.synchronizedList(new LinkedList<Instance>());
		for(Job j: theJobList){
			// Jobs that were never registered, or were already cleaned, are skipped.
			if(instancesAndJobs.containsValue(j)){
					instances.add((Instance)instancesAndJobs.getKey(j));
			}
		}
		return instances;
	}
	
	/**
	 * @see com.zendenia.core.registry.IJobInstanceRegistry#getJobsForInstances(java.util.List)
	 */
	public synchronized List<Job> getJobsForInstances(List<Instance> instances) {
		List<Instance> theInstances = Collections.synchronizedList(new LinkedList<Instance>(instances));
		List<Job> jobs = Collections.synchronizedList(new LinkedList<Job>());
		for(Instance i: theInstances){
			if(instancesAndJobs.containsKey(i)){
				jobs.add((Job)instancesAndJobs.get(i));
			}
		}
		return jobs;
	}
	
	/**
	 * Remove all Job mappings from map.
	 * @param job
	 */
	public void cleanMapsByJob(Job job) {
		Assert.isNotNull(job);
		
		synchronized (this) {
			// Drops the pairing for this Job; a Job that is not mapped leaves the map unchanged.
			instancesAndJobs.removeValue(job);
		}
	}
	
	/**
	 * Load all InstanceClass to JobClass mappings that users have supplied.
	 * This method should only be called at JobInstanceRegistry creation.
	 */
	private void loadMappings() {
		// Always false here, so this guard never returns early.
		if(mappingsLoaded == true) return;
		
		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(
                "com.zendenia.core.jobInstance");
		
		for (IConfigurationElement element : configurationElements) {
			String pluginId = element.getNamespaceIdentifier();
			Bundle bundle =  Platform.getBundle(pluginId);
			Class<?> instantiableClass = null;
			Class<?> jobClass = null;
			try{
				// Classes are loaded through the contributing bundle, so they resolve with that
				// plug-in's classloader.
				instantiableClass = bundle.loadClass(element.getAttribute("InstantiableClass"));
				jobClass = bundle.loadClass(element.getAttribute("JobClass"));
			}catch(InvalidRegistryObjectException e){
				throw new AgileRuntimeException("JobInstance registry could not initialize",e);
			}catch(ClassNotFoundException e){
				throw new AgileRuntimeException("JobInstance registry could not initialize",e);
			}
			// When two extensions register the same InstantiableClass, the later one wins.
			addMappingInstantiableClassToJobClass(instantiableClass,jobClass);
		}
	}
	
	
	/**
	 * Keep track of instantiable Java class vs. the Java class extending Job that handles 
	 * that instance.
	 * @param instantiableClass
	 * @param jobClass
	 */
	private void addMappingInstantiableClassToJobClass(Class<?> instantiableClass, Class<?> jobClass){
		Assert.isNotNull(instantiableClass);
		Assert.isNotNull(jobClass);
		// Rejects registrations whose classes are not an AgileEntity and an AgileJob, so the cast
		// in getNewJob holds.
		Assert.isTrue(AgileEntity.class.isAssignableFrom(instantiableClass));
		Assert.isTrue(AgileJob.class.isAssignableFrom(jobClass));
		instantiableClassToJobClass.put(instantiableClass, jobClass);	
	}
	
}
