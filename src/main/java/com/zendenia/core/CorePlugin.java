/*
 * Eclipse plug-in activator that keeps a static reference to the running instance and hands out
 * five process-wide registries. The constructor publishes the instance and stop clears it. Each
 * registry getter creates its registry on the first call and returns that same object afterwards.
 */
package com.zendenia.core;

import com.zendenia.core.base.dao.DaoRegistry;
import com.zendenia.core.processor.AWFRegistry;
import com.zendenia.core.registry.IJobInstanceRegistry;
import com.zendenia.core.registry.JobInstanceRegistry;
import com.zendenia.core.runtime.AgileEntityRegistry;
import com.zendenia.util.Assert;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class.
 */
public class CorePlugin extends Plugin {
	public static final String PLUGIN_ID = "com.zendenia.core";
	//The shared instance.
	private static CorePlugin plugin;
	/**
	 * These registries are static and stop does not reset them, so they outlive a stop and restart
	 * of the plug-in within the same class loader.
	 */
	private static DaoRegistry daoRegistry;
	private static ManagerRegistry managerRegistry;
	private static AgileEntityRegistry agileEntityRegistry;
	private static IJobInstanceRegistry jobInstanceRegistry;
	private static AWFRegistry awfRegistry;
	/**
	 * The constructor.
	 */
	public CorePlugin() {
		super();
		// Set here rather than in start, so getDefault returns non-null as soon as the activator
		// object exists, before start has run.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		Assert.isNotNull(context);
		super.stop(context);
		// From here on getDefault returns null until another instance is constructed.
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static CorePlugin getDefault() {
		return plugin;
	}

	public static ManagerRegistry getManagerRegistry(){
		if(managerRegistry==null)
			managerRegistry = new ManagerRegistry();
		return managerRegistry;
	}
	
	public static AgileEntityRegistry getAgileEntityRegistry(){
		if (agileEntityRegistry==null)
			agileEntityRegistry=new AgileEntityRegistry();
		return agileEntityRegistry;
	}
	public static DaoRegistry getDaoRegistry(){
		if (daoRegistry==null)
			daoRegistry=new DaoRegistry();
		return daoRegistry;
	}
	public static IJobInstanceRegistry getJobInstanceRegistry(){
		
		if (jobInstanceRegistry==null)
			jobInstanceRegistry=new JobInstanceRegistry();
		return jobInstanceRegistry;
	}
	public static AWFRegistry getAwfRegistry(){
		if (awfRegistry==null)
			awfRegistry=new AWFRegistry();
		return awfRegistry;
	}
}
