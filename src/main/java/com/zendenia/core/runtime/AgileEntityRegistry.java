/*
 * Builds the set of entity classes the application knows about. It merges three sources: a fixed
 * list of abstract base classes, a fixed list of concrete classes, and classes declared by plugins
 * under the extension point com.zendenia.core.AgileEntity. Results are gathered in HashSets, so a
 * class listed in more than one source appears once. The concrete variant leaves out the fixed
 * abstract list. It keeps an extension class only if it can be instantiated. The extension
 * registry is read again on each call.
 */
package com.zendenia.core.runtime;

import com.zendenia.core.agent.bo.AbstractAgent;
import com.zendenia.core.agent.bo.ObjAgent;
import com.zendenia.core.agent.bo.ObjAgentCluster;
import com.zendenia.core.base.bo.Obj;
import com.zendenia.core.base.bo.ObjInstantiable;
import com.zendenia.core.configuration.bo.AbstractConfiguration;
import com.zendenia.core.event.bo.ObjEvent;
import com.zendenia.core.event.bo.ObjEventExecutionUnit;
import com.zendenia.core.event.bo.ObjEventLogic;
import com.zendenia.core.event.bo.ObjEventTime;
import com.zendenia.core.exceptions.AgileException;
import com.zendenia.core.executionUnit.bo.ObjExecutionUnit;
import com.zendenia.core.executionUnit.bo.ObjGroup;
import com.zendenia.core.executionUnit.bo.ObjTaskDefinition;
import com.zendenia.core.history.bo.History;
import com.zendenia.core.instance.bo.EventInstance;
import com.zendenia.core.instance.bo.ExecutionUnitInstance;
import com.zendenia.core.instance.bo.Instance;
import com.zendenia.core.service.bo.ObjService;
import com.zendenia.core.service.bo.ObjServiceDispatcher;
import com.zendenia.core.service.bo.ObjServiceEvent;
import com.zendenia.core.service.bo.ObjServiceExecution;
import com.zendenia.core.service.bo.ObjServiceReport;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Simple registry that allows AgileSuite to identify all entities that exist in the
 * application and also update the list dynamically through extension points. Only
 * workflow entities can be registered through extensions.
 * 
 */
public class AgileEntityRegistry {
	/**
	 * The extension lookup runs inside this call, so a bad extension makes the whole method throw
	 * AgileException rather than returning the fixed classes alone.
	 */
	public Set<Class<?>> getAgileEntitySet() throws AgileException {
		Set<Class<?>> agileEntitySet = new HashSet<Class<?>>();
		agileEntitySet.addAll(getFundamentalAbstractClasses());
		agileEntitySet.addAll(getFundamentalConcreteClasses());
		agileEntitySet.addAll(getWorkflowClassesFromExtensions());

		return agileEntitySet;
	}

	/**
	 * Fixed concrete classes are trusted as they are, while extension classes are tested by
	 * instantiation. For example, an extension that declares an abstract class ends up in
	 * getAgileEntitySet but not in this set.
	 */
	public Set<Class<? extends AgileEntity>> getConcreteAgileEntitySet() throws AgileException {
		Set<Class<? extends AgileEntity>> agileEntitySet = new HashSet<Class<? extends AgileEntity>>();
		agileEntitySet.addAll(getFundamentalConcreteClasses());
		agileEntitySet.addAll(filterAbstract(getWorkflowClassesFromExtensions()));

		return agileEntitySet;
	}

	/**
	 * Relies on newInstance: a class that cannot be built with a public no-argument constructor
	 * throws InstantiationException or IllegalAccessException and is dropped without notice. An
	 * exception thrown by the constructor itself is not caught here.
	 */
	private Collection<Class<? extends AgileEntity>> filterAbstract(Set<Class<? extends AgileEntity>> workflowClassesFromExtensions) {
		Iterator<Class<? extends AgileEntity>> iterator = workflowClassesFromExtensions.iterator();

		Set<Class<? extends AgileEntity>> returnSet = new HashSet<Class<? extends AgileEntity>>();

		while (iterator.hasNext()) {
			Class<? extends AgileEntity> clazz = iterator.next();
			try {
				// The instance is thrown away; it exists only to prove the class can be built, so
				// the constructor runs once per class on every call.
				clazz.newInstance();
				returnSet.add(clazz);
			} catch (InstantiationException e) {
				// clazz was abstract.
			} catch (IllegalAccessException e) {
				// Safe to ignore
			}

		}

		return returnSet;
	}

	/**
	 * Suppresses an unchecked warning; these classes are kept only by getAgileEntitySet.
	 */
	@SuppressWarnings("unchecked")
	private Set<Class<? extends AgileEntity>> getFundamentalAbstractClasses() {
		Set<Class<? extends AgileEntity>> fundamentalSet = new HashSet<Class<? extends AgileEntity>>();
		fundamentalSet.add(Obj.class);
		fundamentalSet.add(ObjEvent.class);
		fundamentalSet.add(ObjExecutionUnit.class);
		fundamentalSet.add(ObjTaskDefinition.class);
		fundamentalSet.add(AbstractAgent.class);
		fundamentalSet.add(Instance.class);
		fundamentalSet.add(ObjService.class);
		fundamentalSet.add(ObjInstantiable.class);
		fundamentalSet.add(AbstractConfiguration.class);

		return fundamentalSet;
	}

	/**
	 * Adding a built-in concrete entity means listing it here; it is never tested by
	 * instantiation.
	 */
	@SuppressWarnings("unchecked")
	private Set<Class<? extends AgileEntity>> getFundamentalConcreteClasses() {
		Set<Class<? extends AgileEntity>> fundamentalSet = new HashSet<Class<? extends AgileEntity>>();

		fundamentalSet.add(ExecutionUnitInstance.class);
		fundamentalSet.add(EventInstance.class);
		fundamentalSet.add(ObjGroup.class);

		// Agent
		fundamentalSet.add(ObjAgent.class);
		fundamentalSet.add(ObjAgentCluster.class);

		// Services
		fundamentalSet.add(ObjServiceEvent.class);
		fundamentalSet.add(ObjServiceDispatcher.class);
		fundamentalSet.add(ObjServiceExecution.class);
		fundamentalSet.add(ObjServiceReport.class);

		fundamentalSet.add(ObjEventTime.class);
		fundamentalSet.add(ObjEventExecutionUnit.class);
		fundamentalSet.add(ObjEventLogic.class);

		fundamentalSet.add(History.class);

		return fundamentalSet;
	}

	/**
	 * Check the plugin registry and add all the entities registered for
	 * extensions
	 * 
	 * @throws AgileException
	 */
	private Set<Class<? extends AgileEntity>> getWorkflowClassesFromExtensions() throws AgileException {
		Set<Class<? extends AgileEntity>> returnSet = new HashSet<Class<? extends AgileEntity>>();

		// Returns an empty array when no plugin contributes, which gives an empty set.
		IConfigurationElement[] configElements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"com.zendenia.core.AgileEntity");
		for (IConfigurationElement element : configElements) {
			String fqName = null;
			try {
				// fqName is assigned first so that both error messages can name the class; it
				// stays null if getAttribute itself throws.
				fqName = element.getAttribute("class");

				// The class is loaded through the contributing bundle, found by the element's
				// namespace identifier, so classes private to that plugin are reachable.
				Bundle owningBundle = Platform.getBundle(element.getNamespaceIdentifier());

				// Because of erasure the cast is unchecked, and the loaded class is not
				// type-checked at this point.
				@SuppressWarnings("unchecked")
				Class<? extends AgileEntity> itemClass = (Class<? extends AgileEntity>) owningBundle.loadClass(fqName);

				returnSet.add(itemClass);
			} catch (InvalidRegistryObjectException e) {
				// The first bad element stops the loop, and no partial set is returned.
				throw new AgileException("Could not find Class specified by extension: " + fqName, e);
			} catch (ClassNotFoundException e) {
				throw new AgileException("Could not find Class specified by extension: " + fqName, e);
			}
		}

		return returnSet;
	}

}
